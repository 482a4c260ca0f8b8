/*
 * Stand-in for the project's missing JNI library "nutils" (tiny/lib/natives/NativeUtils.java and
 * FileNativeUtils.java): each native the app calls is done for real with libc on this machine.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <sys/types.h>
#include <sys/stat.h>
#include <unistd.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <errno.h>
#include <limits.h>

#define NU(name) Java_tiny_lib_natives_NativeUtils_##name
#define FNU(name) Java_tiny_lib_natives_FileNativeUtils_##name

static const char *str(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void rel(JNIEnv *env, jstring s, const char *c) {
    if (s && c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void throwIo(JNIEnv *env, const char *what) {
    char msg[PATH_MAX + 64];
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    if (cls) (*env)->ThrowNew(env, cls, msg);
}

/* stat of the path; -1 when it can't be stat'ed */
static int statPath(JNIEnv *env, jstring path, struct stat *st) {
    const char *p = str(env, path);
    int r = p ? stat(p, st) : -1;
    rel(env, path, p);
    return r;
}

/* ---- NativeUtils ---- */

JNIEXPORT jint JNICALL NU(getUid)(JNIEnv *env, jclass c) { return (jint) getuid(); }

/* st_mode of the path, or -1 when it can't be stat'ed */
JNIEXPORT jint JNICALL NU(statMode)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jint) st.st_mode : -1;
}

JNIEXPORT jboolean JNICALL NU(chmodFile)(JNIEnv *env, jclass c, jstring path, jint mode) {
    const char *p = str(env, path);
    int r = p ? chmod(p, (mode_t) mode) : -1;
    rel(env, path, p);
    return r == 0;
}

JNIEXPORT jboolean JNICALL NU(chownFile)(JNIEnv *env, jclass c, jstring path, jint uid, jint gid) {
    const char *p = str(env, path);
    int r = p ? chown(p, (uid_t) uid, (gid_t) gid) : -1;
    rel(env, path, p);
    return r == 0;
}

JNIEXPORT jint JNICALL NU(getFileUserId)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jint) st.st_uid : -1;
}

/* 0 on success, else errno */
JNIEXPORT jint JNICALL NU(rename)(JNIEnv *env, jclass c, jstring from, jstring to) {
    const char *a = str(env, from), *b = str(env, to);
    int r = (a && b) ? rename(a, b) : -1;
    int err = r == 0 ? 0 : (errno ? errno : EINVAL);
    rel(env, from, a);
    rel(env, to, b);
    return err;
}

/* ---- FileNativeUtils ---- */

JNIEXPORT void JNICALL FNU(setOwner__Ljava_lang_String_2JJ)(JNIEnv *env, jclass c, jstring path, jlong uid, jlong gid) {
    const char *p = str(env, path);
    if (p && chown(p, (uid_t) uid, (gid_t) gid) != 0) throwIo(env, p);
    rel(env, path, p);
}

JNIEXPORT void JNICALL FNU(setMode__Ljava_lang_String_2I)(JNIEnv *env, jclass c, jstring path, jint mode) {
    const char *p = str(env, path);
    if (p && chmod(p, (mode_t) mode) != 0) throwIo(env, p);
    rel(env, path, p);
}

JNIEXPORT jint JNICALL FNU(open)(JNIEnv *env, jclass c, jstring path, jint flags) {
    const char *p = str(env, path);
    int fd = p ? open(p, flags, 0666) : -1;
    rel(env, path, p);
    return fd;
}

JNIEXPORT jlong JNICALL FNU(lseek64)(JNIEnv *env, jclass c, jint fd, jlong offs, jint whence) {
    return (jlong) lseek64(fd, (off64_t) offs, whence);
}

/* read(fd, data, offset, size): reads up to size bytes into data[offset..]; bytes read or -1. */
JNIEXPORT jint JNICALL FNU(read)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint size) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf;
    ssize_t n;
    if (offset < 0 || size < 0 || offset > len) return -1;
    if (size > len - offset) size = len - offset;
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    n = read(fd, buf + offset, (size_t) size);
    (*env)->ReleaseByteArrayElements(env, data, buf, n > 0 ? 0 : JNI_ABORT);
    return (jint) n;
}

JNIEXPORT jboolean JNICALL FNU(close)(JNIEnv *env, jclass c, jint fd) { return close(fd) == 0; }

/* Copies file in, from byte offs on, to file out (created or truncated). */
JNIEXPORT void JNICALL FNU(copyFile)(JNIEnv *env, jclass c, jstring in, jstring out, jint offs) {
    const char *a = str(env, in), *b = str(env, out);
    int src = -1, dst = -1;
    char buf[65536];
    ssize_t n;
    if (!a || !b) goto done;
    src = open(a, O_RDONLY);
    if (src < 0) { throwIo(env, a); goto done; }
    dst = open(b, O_WRONLY | O_CREAT | O_TRUNC, 0666);
    if (dst < 0) { throwIo(env, b); goto done; }
    if (offs > 0 && lseek(src, (off_t) offs, SEEK_SET) < 0) { throwIo(env, a); goto done; }
    while ((n = read(src, buf, sizeof buf)) > 0) {
        char *p = buf;
        while (n > 0) {
            ssize_t w = write(dst, p, (size_t) n);
            if (w < 0) { throwIo(env, b); goto done; }
            p += w;
            n -= w;
        }
    }
    if (n < 0) throwIo(env, a);
done:
    if (src >= 0) close(src);
    if (dst >= 0) close(dst);
    rel(env, in, a);
    rel(env, out, b);
}
