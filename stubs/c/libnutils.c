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
#include <stdlib.h>
#include <string.h>
#include <dirent.h>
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

/* ---- NativeUtils ---- */

JNIEXPORT jint JNICALL NU(getUid)(JNIEnv *env, jclass c) { return (jint) getuid(); }

/* st_mode of the path, or -1 when it can't be stat'ed */
JNIEXPORT jint JNICALL NU(statMode)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    const char *p = str(env, path);
    int r = p ? stat(p, &st) : -1;
    rel(env, path, p);
    return r == 0 ? (jint) st.st_mode : -1;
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
    const char *p = str(env, path);
    int r = p ? stat(p, &st) : -1;
    rel(env, path, p);
    return r == 0 ? (jint) st.st_uid : -1;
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

/* Reads the process name (first word of /proc/<pid>/cmdline) into buf; 0 when none. */
static int procName(const char *pid, char *buf, size_t len) {
    char path[64];
    FILE *f;
    size_t n;
    snprintf(path, sizeof path, "/proc/%s/cmdline", pid);
    f = fopen(path, "r");
    if (!f) return 0;
    n = fread(buf, 1, len - 1, f);
    fclose(f);
    buf[n] = 0;
    return n > 0;
}

static int isPid(const char *name) {
    if (!*name) return 0;
    for (; *name; name++) if (*name < '0' || *name > '9') return 0;
    return 1;
}

/* Calls visitor.onVisit(pid, name) for each process until it answers false; false if /proc can't be read. */
JNIEXPORT jboolean JNICALL NU(nativeVisitProcesses)(JNIEnv *env, jclass c, jobject visitor) {
    jclass vc;
    jmethodID onVisit;
    DIR *d;
    struct dirent *e;
    char name[4096];
    if (!visitor) return JNI_FALSE;
    vc = (*env)->GetObjectClass(env, visitor);
    onVisit = (*env)->GetMethodID(env, vc, "onVisit", "(ILjava/lang/String;)Z");
    if (!onVisit) return JNI_FALSE;
    d = opendir("/proc");
    if (!d) return JNI_FALSE;
    while ((e = readdir(d)) != NULL) {
        jstring js;
        jboolean more;
        if (!isPid(e->d_name) || !procName(e->d_name, name, sizeof name)) continue;
        js = (*env)->NewStringUTF(env, name);
        more = (*env)->CallBooleanMethod(env, visitor, onVisit, (jint) atoi(e->d_name), js);
        (*env)->DeleteLocalRef(env, js);
        if ((*env)->ExceptionCheck(env) || !more) break;
    }
    closedir(d);
    return JNI_TRUE;
}

/* ---- FileNativeUtils ---- */

static int statPath(JNIEnv *env, jstring path, struct stat *st) {
    const char *p = str(env, path);
    int r = p ? stat(p, st) : -1;
    rel(env, path, p);
    return r;
}

JNIEXPORT jlong JNICALL FNU(getUid)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jlong) st.st_uid : -1;
}

JNIEXPORT jlong JNICALL FNU(getGid)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jlong) st.st_gid : -1;
}

JNIEXPORT jint JNICALL FNU(getMode)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jint) st.st_mode : -1;
}

JNIEXPORT jlong JNICALL FNU(getBlocksCount)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return statPath(env, path, &st) == 0 ? (jlong) st.st_blocks : -1;
}

JNIEXPORT void JNICALL FNU(setOwner__Ljava_lang_String_2JJ)(JNIEnv *env, jclass c, jstring path, jlong uid, jlong gid) {
    const char *p = str(env, path);
    if (p && chown(p, (uid_t) uid, (gid_t) gid) != 0) throwIo(env, p);
    rel(env, path, p);
}

JNIEXPORT void JNICALL FNU(setOwner__IJJ)(JNIEnv *env, jclass c, jint fd, jlong uid, jlong gid) {
    if (fchown(fd, (uid_t) uid, (gid_t) gid) != 0) throwIo(env, "fchown");
}

JNIEXPORT void JNICALL FNU(setMode__Ljava_lang_String_2I)(JNIEnv *env, jclass c, jstring path, jint mode) {
    const char *p = str(env, path);
    if (p && chmod(p, (mode_t) mode) != 0) throwIo(env, p);
    rel(env, path, p);
}

JNIEXPORT void JNICALL FNU(setMode__II)(JNIEnv *env, jclass c, jint fd, jint mode) {
    if (fchmod(fd, (mode_t) mode) != 0) throwIo(env, "fchmod");
}

static jlong dirSize(const char *path) {
    struct stat st;
    DIR *d;
    struct dirent *e;
    jlong total = 0;
    char child[PATH_MAX];
    if (lstat(path, &st) != 0) return 0;
    if (!S_ISDIR(st.st_mode)) return (jlong) st.st_size;
    d = opendir(path);
    if (!d) return 0;
    while ((e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(child, sizeof child, "%s/%s", path, e->d_name);
        total += dirSize(child);
    }
    closedir(d);
    return total;
}

/* Total size in bytes of the files under sourceDir (appLibPrefix is not used here). */
JNIEXPORT jlong JNICALL FNU(getDirSize)(JNIEnv *env, jclass c, jstring sourceDir, jstring appLibPrefix) {
    const char *p = str(env, sourceDir);
    jlong r = p ? dirSize(p) : 0;
    rel(env, sourceDir, p);
    return r;
}

JNIEXPORT jint JNICALL FNU(open)(JNIEnv *env, jclass c, jstring path, jint flags) {
    const char *p = str(env, path);
    int fd = p ? open(p, flags, 0666) : -1;
    rel(env, path, p);
    return fd;
}

JNIEXPORT jint JNICALL FNU(lseek)(JNIEnv *env, jclass c, jint fd, jint offs, jint whence) {
    return (jint) lseek(fd, (off_t) offs, whence);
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

JNIEXPORT jint JNICALL FNU(write)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint size) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf;
    ssize_t n;
    if (offset < 0 || size < 0 || offset > len) return -1;
    if (size > len - offset) size = len - offset;
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    n = write(fd, buf + offset, (size_t) size);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return (jint) n;
}

/* pread(fd, data, offset, size, datalength): reads size bytes at file position offset into data[0..datalength). */
JNIEXPORT jint JNICALL FNU(pread)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint size, jint datalength) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf;
    ssize_t n;
    if (size < 0) return -1;
    if (datalength < len) len = datalength;
    if (size > len) size = len;
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    n = pread(fd, buf, (size_t) size, (off_t) offset);
    (*env)->ReleaseByteArrayElements(env, data, buf, n > 0 ? 0 : JNI_ABORT);
    return (jint) n;
}

JNIEXPORT jint JNICALL FNU(pwrite)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint size, jint datalength) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf;
    ssize_t n;
    if (size < 0) return -1;
    if (datalength < len) len = datalength;
    if (size > len) size = len;
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    n = pwrite(fd, buf, (size_t) size, (off_t) offset);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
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
