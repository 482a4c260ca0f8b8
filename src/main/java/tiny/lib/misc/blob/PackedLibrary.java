package tiny.lib.misc.blob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tiny.lib.misc.io.PackedInputStream;

/**
 * A packed native library for one arch, served block by block: a zip whose first entry is the
 * library. The build writes it next to this class as "tinymisc." plus the arch's short name.
 */
abstract class PackedLibrary extends PackedInputStream {
	private static final int CHUNK_SIZE = 4096;

	private final byte[] table;

	PackedLibrary(NativeLoader.Arch arch) {
		String name = "tinymisc." + arch.shortName;
		InputStream in = PackedLibrary.class.getResourceAsStream(name);
		if (in == null) {
			throw new IllegalStateException("No packed library " + name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[CHUNK_SIZE];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			table = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("Can't read packed library " + name, e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		chunkSize = CHUNK_SIZE;
		dataSize = table.length;
	}

	@Override
	protected int readChunk(int blockNumber, byte[] dest, int blockPos, int length, int offset) {
		int start = blockNumber * chunkSize + blockPos;
		int count = Math.min(length, dataSize - start);
		if (count <= 0) {
			return 0;
		}
		System.arraycopy(table, start, dest, offset, count);
		return count;
	}
}
