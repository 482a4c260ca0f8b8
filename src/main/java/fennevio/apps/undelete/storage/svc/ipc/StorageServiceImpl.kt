/*
 * Implements the RtStorageService stub. Database, filesystem and volume calls go to the wrapped
 * IStorageService, and local paths are served through adapter objects. It keeps at most one
 * mounted AnyFileSystem with its mount point, and shreds files by overwriting them before deleting
 * them. quit unmounts, shuts the service down and ends the process, so it must be the last call.
 */
package fennevio.apps.undelete.storage.svc.ipc

import fennevio.apps.undelete.storage.VolumeInfo
import fennevio.apps.undelete.storage.any.AnyFileSystem
import fennevio.apps.undelete.storage.svc.IStorageService
import tiny.lib.service.SystemServiceRunner
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Random

class StorageServiceImpl(private val service: IStorageService) : RtStorageService.Stub() {

    private var mountedFs: AnyFileSystem? = null
    /**
     * An empty mountPoint means nothing is mounted. mountPoint and mountedFs are set and cleared
     * together.
     */
    private var mountPoint: String = ""
    private val tag = "RtStorageServiceImpl"


    override fun mount(fs: String, mountPoint: String, uid: Int, gid: Int, maskmode: Int): Boolean {
        // Only the first successful mount takes effect. Later calls return true without mounting,
        // even for a different fs or mount point.
        if (this.mountPoint.isEmpty()) {
            val mounted = AnyFileSystem(uid, gid)
            // A nonzero result means the mount failed. The state stays unmounted, so a later call
            // can try again.
            if (mounted.mount(fs, mountPoint) != 0) return false
            this.mountPoint = mountPoint
            mountedFs = mounted
        }
        return true
    }

    override fun getFile(path: String): RemoteFileInfo {
        return FileAccessor(File(path))
    }

    override fun openStream(path: String): RemoteStream {
        return InputStreamAdapter(File(path).inputStream().buffered(16384))
    }

    override fun openDataSource(path: String): RemoteRandomAccess {
        return FileDataSource(File(path))
    }

    override fun openDatabase(file: String): Database {
        return DatabaseWrapper(service.openDatabase(file))
    }

    override fun openFileSystem(volume: VolumeInfo, useGenericMode: Boolean, analyzers: Array<String>): FileSystemControl? {
        return service.openFileSystem(volume, useGenericMode, analyzers.toList())?.let { FileSystemBinder(it) }
    }

    override fun getVolumes(): Array<VolumeInfo> {
        return service.getVolumes().toTypedArray()
    }

    /**
     * The file is overwritten three times (zeros, one random byte value, then zeros again) and
     * then deleted. The random pass is read back to check it.
     */
    override fun shred(path: String) {
        var f = File(path)
        var rnd = Random()

        if (!f.exists()) {
            throw FileNotFoundException()
        }

        var len = f.length()
        var data = ByteArray(8192)
        data.fill(0) // to zero bytes

        FileOutputStream(f).use {
            // FileOutputStream truncates the file, then len bytes are rewritten in 8192-byte
            // chunks. For len 20000 the chunks are 8192, 8192 and 3616. An empty file gets no
            // writes.
            for (s in 0 until len step 8192)
                it.write(data, 0, (len - s).toInt().coerceAtMost(8192))
            it.flush()
        }

        (rnd.nextInt(256) and 0xFF).toByte().let { rndByte ->

            data.fill(rndByte) // to random bytes
            FileOutputStream(f).use {
                for (s in 0 until len step 8192)
                    it.write(data, 0, (len - s).toInt().coerceAtMost(8192))
                it.flush()
            }

            FileInputStream(f).use {
                var numRead = it.read(data)
                // Every pass checks the whole buffer. After a short read, the bytes past the read
                // count still hold rndByte from the fill, so only bytes read from the file can
                // fail the check.
                if (data.any { it != rndByte })
                    throw VerifyError()
                while (numRead > 0) {
                    numRead = it.read(data)
                    if (data.any { it != rndByte })
                        throw VerifyError()
                }
            }

        }

        data.fill(0) // to zero bytes
        FileOutputStream(f).use {
            for (s in 0 until len step 8192)
                it.write(data, 0, (len - s).toInt().coerceAtMost(8192))
            it.flush()
        }

        // Deletion fails only after the data has already been overwritten.
        if (!f.delete())
            throw SecurityException("Can't delete this file!")
    }

    override fun quit() {
        if (mountPoint.isNotEmpty()) {
            AnyFileSystem.unMount(mountPoint)
            mountPoint = ""
            mountedFs = null
        }
        service.shutdown()
        // The process exits here, so nothing after quit runs.
        SystemServiceRunner.exitProcess()
    }

    override fun getVersion(): Int = 1

}
