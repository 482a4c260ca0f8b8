/*
 * Stand-in for the native "diskio" library (JNI of storage/generic, ext, fat, f2): the block
 * device is a disk image file. Only regular files open, so this machine's own disks are never
 * read or listed. Blocks are 4096 bytes; the last block is zero-filled past the file's end.
 * The ext/fat journal scans find nothing; mount and unmount do nothing.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <sys/stat.h>

#define BLOCK_SIZE 4096

typedef struct {
    int fd;
    int writable;
    long long blocks;
} volume;

static int is_image(JNIEnv *env, jstring path, struct stat *st) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = p != NULL && stat(p, st) == 0 && S_ISREG(st->st_mode);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

static jlong vol_open(JNIEnv *env, jstring path) {
    struct stat st;
    if (!is_image(env, path, &st)) return 0;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int writable = 1;
    int fd = open(p, O_RDWR);
    if (fd < 0) { writable = 0; fd = open(p, O_RDONLY); }
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) return 0;
    volume *v = calloc(1, sizeof(volume));
    v->fd = fd;
    v->writable = writable;
    v->blocks = (st.st_size + BLOCK_SIZE - 1) / BLOCK_SIZE;
    return (jlong) (intptr_t) v;
}

static jlong vol_close(jlong h) {
    volume *v = (volume *) (intptr_t) h;
    if (v) { close(v->fd); free(v); }
    return 0;
}

/* bytes read (the buffer is filled, zeros past the end), or -1 */
static jlong vol_read(JNIEnv *env, jlong h, jlong block, jbyteArray data) {
    volume *v = (volume *) (intptr_t) h;
    if (!v || block < 0 || block >= v->blocks) return -1;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    ssize_t n = pread(v->fd, buf, len, (off_t) block * BLOCK_SIZE);
    if (n >= 0 && n < len) memset(buf + n, 0, len - n);
    (*env)->ReleaseByteArrayElements(env, data, buf, 0);
    return n < 0 ? -1 : len;
}

/* bytes written, or -1 */
static jlong vol_write(JNIEnv *env, jlong h, jlong block, jbyteArray data) {
    volume *v = (volume *) (intptr_t) h;
    if (!v || !v->writable || block < 0 || block >= v->blocks) return -1;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    ssize_t n = pwrite(v->fd, buf, len, (off_t) block * BLOCK_SIZE);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return n == len ? len : -1;
}

static jlong vol_blocks(jlong h) { return ((volume *) (intptr_t) h)->blocks; }
static jboolean vol_writable(jlong h) { return ((volume *) (intptr_t) h)->writable ? JNI_TRUE : JNI_FALSE; }

#define GEN(name) Java_fennevio_apps_undelete_storage_generic_GenericFileSystem_##name
#define EXT(name) Java_fennevio_apps_undelete_storage_ext_ExtFileSystem_##name
#define FAT(name) Java_fennevio_apps_undelete_storage_fat_FatFileSystem_##name
#define F2(name) Java_fennevio_apps_undelete_storage_f2_F2FileSystem_##name

/* generic: read succeeds when > 0 */
JNIEXPORT jlong JNICALL GEN(nativeOpen)(JNIEnv *env, jclass c, jstring path) { return vol_open(env, path); }
JNIEXPORT jlong JNICALL GEN(nativeClose)(JNIEnv *env, jobject o, jlong h) { return vol_close(h); }
JNIEXPORT jlong JNICALL GEN(nativeGetBlockSize)(JNIEnv *env, jobject o, jlong h) { return BLOCK_SIZE; }
JNIEXPORT jlong JNICALL GEN(nativeGetBlocksCount)(JNIEnv *env, jobject o, jlong h) { return vol_blocks(h); }
JNIEXPORT jlong JNICALL GEN(nativeReadBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_read(env, h, b, d); }
JNIEXPORT jboolean JNICALL GEN(nativeIsWriteable)(JNIEnv *env, jobject o, jlong h) { return vol_writable(h); }
JNIEXPORT jint JNICALL GEN(nativeMount)(JNIEnv *env, jobject o, jlong h, jstring dev, jstring dir, jint a, jint b, jint c) { return 0; }
JNIEXPORT jboolean JNICALL GEN(nativeIsBlockDevice)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    return is_image(env, path, &st) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean JNICALL GEN(nativeCanOpenWrite)(JNIEnv *env, jclass c, jstring path) {
    struct stat st;
    if (!is_image(env, path, &st)) return JNI_FALSE;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = access(p, W_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jint JNICALL GEN(nativeUnMount)(JNIEnv *env, jclass c, jstring path) { return 0; }

/* ext: read and write succeed when == 0; load steps answer 0 (EntryKind.Success) */
JNIEXPORT jlong JNICALL EXT(nativeOpen)(JNIEnv *env, jclass c, jstring path) { return vol_open(env, path); }
JNIEXPORT jlong JNICALL EXT(nativeClose)(JNIEnv *env, jobject o, jlong h) { return vol_close(h); }
JNIEXPORT jlong JNICALL EXT(nativeFlush)(JNIEnv *env, jobject o, jlong h) { return fsync(((volume *) (intptr_t) h)->fd); }
JNIEXPORT jlong JNICALL EXT(nativeGetBlockSize)(JNIEnv *env, jobject o, jlong h) { return BLOCK_SIZE; }
JNIEXPORT jlong JNICALL EXT(nativeGetBlocksCount)(JNIEnv *env, jobject o, jlong h) { return vol_blocks(h); }
JNIEXPORT jint JNICALL EXT(nativeGetBlockAllocation)(JNIEnv *env, jobject o, jlong h, jlong b) { return 0; }
JNIEXPORT jint JNICALL EXT(nativeLoadSuperBlock)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jint JNICALL EXT(nativeLoadMetaData)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jint JNICALL EXT(nativeReadJournal)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jlong JNICALL EXT(nativeEnumBlocks)(JNIEnv *env, jobject o, jlong h, jint inode, jobject l) { return 0; }
JNIEXPORT jboolean JNICALL EXT(nativeScanJournalForDeletedFiles)(JNIEnv *env, jobject o, jlong h, jobject l, jobject sink) { return JNI_TRUE; }
JNIEXPORT jint JNICALL EXT(nativeMount)(JNIEnv *env, jobject o, jlong h, jstring dev, jstring dir, jint a, jint b, jint c) { return 0; }
JNIEXPORT jboolean JNICALL EXT(nativeIsWriteable)(JNIEnv *env, jobject o, jlong h) { return vol_writable(h); }
JNIEXPORT jlong JNICALL EXT(nativeReadBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_read(env, h, b, d) > 0 ? 0 : -1; }
JNIEXPORT jlong JNICALL EXT(nativeWriteBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_write(env, h, b, d) > 0 ? 0 : -1; }

/* fat: read succeeds when != 0 */
JNIEXPORT jlong JNICALL FAT(nativeOpen)(JNIEnv *env, jclass c, jstring path) { return vol_open(env, path); }
JNIEXPORT jlong JNICALL FAT(nativeClose)(JNIEnv *env, jclass c, jlong h) { return vol_close(h); }
JNIEXPORT jlong JNICALL FAT(nativeEnumBlocks)(JNIEnv *env, jobject o, jlong h, jint index, jlong base, jobject l) { return 0; }
JNIEXPORT jint JNICALL FAT(nativeGetBlockAllocation)(JNIEnv *env, jobject o, jlong h, jlong b) { return 0; }
JNIEXPORT jlong JNICALL FAT(nativeGetBlockSize)(JNIEnv *env, jobject o, jlong h) { return BLOCK_SIZE; }
JNIEXPORT jlong JNICALL FAT(nativeGetBlocksCount)(JNIEnv *env, jobject o, jlong h) { return vol_blocks(h); }
JNIEXPORT jboolean JNICALL FAT(nativeIsWriteable)(JNIEnv *env, jobject o, jlong h) { return vol_writable(h); }
JNIEXPORT jint JNICALL FAT(nativeMount)(JNIEnv *env, jobject o, jlong h, jstring dev, jstring dir, jint a, jint b, jint c) { return 0; }
JNIEXPORT jlong JNICALL FAT(nativeReadBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_read(env, h, b, d) > 0 ? 1 : 0; }
JNIEXPORT jboolean JNICALL FAT(nativeScanJournalForDeletedFiles)(JNIEnv *env, jobject o, jlong h, jobject l) { return JNI_TRUE; }

/* f2: read and write succeed when > 0 */
JNIEXPORT jlong JNICALL F2(nativeOpen)(JNIEnv *env, jclass c, jstring path) { return vol_open(env, path); }
JNIEXPORT jlong JNICALL F2(nativeClose)(JNIEnv *env, jobject o, jlong h) { return vol_close(h); }
JNIEXPORT jint JNICALL F2(nativeGetBlockAllocation)(JNIEnv *env, jobject o, jlong h, jlong b) { return 0; }
JNIEXPORT jlong JNICALL F2(nativeGetBlockSize)(JNIEnv *env, jobject o, jlong h) { return BLOCK_SIZE; }
JNIEXPORT jlong JNICALL F2(nativeGetBlocksCount)(JNIEnv *env, jobject o, jlong h) { return vol_blocks(h); }
JNIEXPORT jboolean JNICALL F2(nativeIsWriteable)(JNIEnv *env, jobject o, jlong h) { return vol_writable(h); }
JNIEXPORT jint JNICALL F2(nativeMount)(JNIEnv *env, jobject o, jlong h, jstring dev, jstring dir, jint a, jint b, jint c) { return 0; }
JNIEXPORT jlong JNICALL F2(nativeReadBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_read(env, h, b, d); }
JNIEXPORT jlong JNICALL F2(nativeWriteBlock)(JNIEnv *env, jobject o, jlong h, jlong b, jbyteArray d) { return vol_write(env, h, b, d); }
