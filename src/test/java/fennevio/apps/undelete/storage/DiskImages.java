package fennevio.apps.undelete.storage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.util.StorageRegistry;

/** Builds small pictures and a disk image holding them at block offsets for the storage tests, and ends their runs. */
public final class DiskImages {
    public static final int BLOCK = 4096;
    static final String EXIF_DATE = "2019:05:17 10:20:30";

    private DiskImages() {
    }

    public static byte[] picture(String format, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLUE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("no writer for " + format);
        return out.toByteArray();
    }

    /** A JPEG whose APP1 segment holds EXIF with DateTimeOriginal = EXIF_DATE. */
    public static byte[] jpegWithExif(int w, int h) throws IOException {
        byte[] jpeg = picture("jpg", w, h);
        byte[] date = (EXIF_DATE + "\0").getBytes(StandardCharsets.US_ASCII);
        // TIFF: header(8) IFD0 (2 + 12 + 4) at 8; Exif IFD (2 + 12 + 4) at 26; date at 44
        ByteBuffer tiff = ByteBuffer.allocate(44 + date.length).order(ByteOrder.LITTLE_ENDIAN);
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        tiff.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
        tiff.putShort((short) 1).putShort((short) 0x9003).putShort((short) 2).putInt(date.length).putInt(44).putInt(0);
        tiff.put(date);
        return withExif(jpeg, tiff.array());
    }

    /** The JPEG with an APP1 segment holding tiff (EXIF) after its SOI marker. */
    public static byte[] withExif(byte[] jpeg, byte[] tiff) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1});
        int len = 2 + 6 + tiff.length;
        out.write(len >> 8);
        out.write(len & 0xFF);
        out.write("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
        out.write(tiff);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    /** A disk image of blocks random bytes with each file written from the start of its block. */
    public static File write(File file, int blocks, byte[][] files, int[] atBlocks) throws IOException {
        byte[] data = new byte[blocks * BLOCK];
        new Random(7).nextBytes(data);
        for (int i = 0; i < files.length; i++) {
            System.arraycopy(files[i], 0, data, atBlocks[i] * BLOCK, files[i].length);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    /** Writes the mount table lines to file and points the storage service at it (property undeleter.mounts). */
    public static void mountTable(File file, String lines) throws IOException {
        Files.write(file.toPath(), lines.getBytes());
        System.setProperty("undeleter.mounts", file.getPath());
    }

    /** Ends what a test's storage service run left: the registry's files and file systems, then the service. */
    public static void stopStorage() {
        StorageRegistry.instance.release();
        StorageRegistry.instance.getFileSystems().closeAll();
        RtStorageServiceStub.Companion.getInstance().quit();
    }

    public static byte[] readBlock(File image, long block) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(image, "r")) {
            byte[] b = new byte[BLOCK];
            raf.seek(block * BLOCK);
            raf.readFully(b);
            return b;
        }
    }
}
