/*
 * Stand-in for the native "ext2fs_c" library, a part of e2fsprogs that the storage service loads
 * before "diskio". The stand-in diskio (libdiskio.c) needs nothing of it, so it is empty.
 */
int ext2fs_c_stand_in;
