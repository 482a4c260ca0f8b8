package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.res.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;
import fennevio.apps.undelete.storage.io.FileDataStream;

import java.io.InputStream;
import java.util.Locale;

import tiny.lib.misc.annotation.marker.LoggedMarker;

@ProvidesTypes(FileType.GIF)
@LoggedMarker
public class GifAnalyzer extends LoopAwareAnalyzer {

    private static byte[] signature = {0x47, 0x49, 0x46};

    public GifAnalyzer(Context context) {
        super(context);
    }

    @Override
    public boolean checkHeader(final FileObject fileobject, final byte[] buffer, final int sigOffset) {
        // Only the first three bytes are compared, so every GIF version passes here. The full
        // stream is checked in scanBlock.
        if (matchesAt(signature, buffer, sigOffset)) {
            fileobject.setFileType(FileType.GIF);
            fileobject.setDateModified(52428800L);
            return true;
        }
        return false;
    }

    @Override
    public boolean scanBlock(final FileObject fileobject, final byte[] buffer, final int sigOffset) {

        // create byte reader from file-object
        final FileDataStream reader = fileobject.createReader(fileobject.getAccessor());
        // decode reads the whole stream and closes reader. Only status 0, reached after the
        // terminator byte, counts as a match.
        final GifFrameDecoder dec = new GifFrameDecoder();

        // use scanner to verify the rest
        if (dec.decode(reader) == 0) {
            fileobject.getProperties().put(FileType.MetadataTag.WIDTH,
                    R.string.meta_key_width,
                    dec.getWidth());

            fileobject.getProperties().put(FileType.MetadataTag.HEIGHT,
                    R.string.meta_key_height,
                    dec.getHeight());

            fileobject.getProperties().put(FileType.MetadataTag.DIMENSIONS,
                    R.string.meta_key_dimensions,
                    String.format(Locale.getDefault(), "%sx%s", dec.getWidth(), dec.getHeight()));

            // The size is the extent the decoder read, so bytes after the terminator are not
            // counted.
            fileobject.setSize(reader.getReadExtent());
            return true;
        }
        return false;
    }

    /**
     * Parses and LZW-decodes every frame only to validate the stream. Pixel data is overwritten
     * frame by frame and has no getter.
     */
    public static class GifFrameDecoder {

        protected int                  width;                 // full image width
        protected int                  height;                // full image height
        protected boolean              gctFlag;               // global color table used
        protected int                  gctSize;               // size of global color table
        protected int                  loopCount = 1;         // iterations; 0 = repeat forever
        protected int                  ix;
        protected int                  iy;
        protected int                  iw;
        protected int                  ih;                    // current image rectangle
        protected boolean              lctFlag;               // local color table flag
        protected boolean              interlace;             // interlace flag
        protected int                  lctSize;               // local color table size
        protected int                  status;                // 0 = ok, 1 = format error, 2 = open error
        protected InputStream          input;
        protected int                  transparentIndex;
        protected short[]              prefix;
        protected byte[]               suffix;
        protected byte[]               pixelStack;
        protected byte[]               pixels;
        protected int                  frameCount;
        protected int[]                gct;

        /**
         * Block size.
         */
        protected int                  blockSize    = 0;
        /**
         * A sub-block holds at most 255 bytes, because its size comes from one byte, so 256 always
         * fits.
         */
        protected byte[]               block        = new byte[256]; // current data block
        protected int[]                lct;
        protected int[]                act;                   // active color table
        protected int                  bgIndex;               // background color index
        protected int                  bgColor;               // background color
        // previous frame disposal method
        protected int                  lastDispose  = 0;
        protected boolean              transparency = false;  // use transparent color
        protected int                  delay        = 0;      // delay in milliseconds
        protected int                  lastBgColor;
        protected int                  pixelAspect; // pixel aspect ratio
        protected int                  lastX;
        protected int                  lastY;
        protected int                  lastW;
        protected int                  lastH;
        /**
         * Frame disposal method.
         */
        protected int                  dispose      = 0;


        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Reads an input GIF image, until the end or until an error is encountered.
         *
         * @return the execution status
         */
        public int decode(InputStream inputStream) {
            // State from a previous decode is cleared first so one decoder can be reused.
            resetFrame();

            try {
                if (null != inputStream) {
                    input = inputStream;
                    readHeader();
                    if (!hasError()) {
                        readContents();
                        // read until error or no more frames available
                        if (frameCount < 0) {
                            status = 1;
                        }
                    }
                } else {
                    status = 2;
                }
            } finally {
                // Closing is attempted even for a null stream. The resulting exception lands in the
                // empty catch, so status 2 is still returned.
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            return status;
        }

        /**
         * Decodes an LZW encoded frame.
         */
        protected void decodeBitmap() {
            final int nullCode = -1;
            // The product is formed in long because 65535 x 65535 = 4294836225 would overflow int.
            // The sign checks matter because readShort returns -1 at end of stream, and -1 x -1
            // would pass as 1.
            final long npixLong = (long) iw * ih;
            if (iw < 0 || ih < 0 || npixLong > Integer.MAX_VALUE) {
                status = 1;
                return;
            }
            final int npix = (int) npixLong;

            // The pixel buffer is reused across frames and only grows. A failed allocation counts
            // as a format error.
            if ((pixels == null) || (pixels.length < npix)) {
                try {
                    pixels = new byte[npix]; // allocate new pixel array
                } catch (OutOfMemoryError e) {
                    status = 1;
                    return;
                }
            }
            // LZW codes are at most 12 bits, giving 4096 table entries. The pixel stack gets one
            // extra slot.
            if (prefix == null) {
                prefix = new short[4096];
            }
            if (suffix == null) {
                suffix = new byte[4096];
            }
            if (pixelStack == null) {
                pixelStack = new byte[4096 + 1];
            }

            // Initialize GIF data stream decoder.
            int data_size = readByte();
            // A minimum code size above 11 would need codes wider than 12 bits, beyond the
            // 4096-entry tables.
            if (data_size < 0 || data_size > 11) {
                status = 1;
                return;
            }
            // Example: data_size 8 gives clear 256, end 257, first free code 258, 9-bit codes and
            // mask 511.
            int clear = 1 << data_size;
            int end_of_information = clear + 1;
            int available = clear + 2;
            int old_code = nullCode;
            int code_size = data_size + 1;
            int code_mask = (1 << code_size) - 1;

            // Codes below clear stand for themselves. Entries above them are added as the stream
            // is decoded.
            for (int i = 0; i < clear; i++) {
                prefix[i] = 0;
                suffix[i] = (byte) i;
            }

            // Decode GIF pixel stream.
            int datum = 0;
            int bits = 0;
            int count = 0;
            int first = 0;
            int top = 0;
            int pi = 0;
            int bi = 0;
            for (int i = 0; i < npix; ) {
                if (top == 0) {
                    if (bits < code_size) {
                        // Load bytes until there are enough bits for a code.
                        if (0 == count) {
                            // Read a new data block.
                            count = readBlock();

                            // A zero-length sub-block, or end of stream, ends the data. Pixels not
                            // reached are zeroed after the loop.
                            if (count <= 0) break;

                            bi = 0;
                        }

                        // Bytes are packed least significant bit first, so each new byte goes
                        // above the bits already held.
                        datum += (((int) block[bi]) & 0xff) << bits;
                        bits += 8;
                        bi++;
                        count--;
                        continue;
                    }

                    // Get the next code.
                    int code = datum & code_mask;
                    datum >>= code_size;
                    bits -= code_size;

                    // Interpret the code
                    if ((code > available) || (code == end_of_information)) {
                        // A code beyond the next free entry cannot be valid. Decoding stops, and
                        // the remaining pixels are zeroed.
                        break;
                    }
                    if (code == clear) {
                        // Reset decoder.
                        code_size = data_size + 1;
                        code_mask = (1 << code_size) - 1;
                        available = clear + 2;
                        old_code = nullCode;
                        continue;
                    }
                    // The first code after a clear is emitted directly, since there is no previous
                    // string to extend.
                    if (old_code == nullCode) {
                        pixelStack[top++] = suffix[code];
                        old_code = code;
                        first = code;
                        continue;
                    }
                    int in_code = code;
                    // A code equal to the next free entry stands for the previous string plus that
                    // string's first byte.
                    if (code == available) {
                        pixelStack[top++] = (byte) first;
                        code = old_code;
                    }
                    while (code > clear) {
                        // Stops a looping or overlong prefix chain and keeps room for the push of
                        // first below. Overflow counts as a format error.
                        if (top >= pixelStack.length - 1) {
                            status = 1;
                            return;
                        }
                        pixelStack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    // first is the first byte of the decoded string. Once the table holds 4096
                    // entries, decoding stops instead of adding more.
                    first = ((int) suffix[code]) & 0xff;
                    // Add a new string to the string table,
                    if (available >= 4096) break;
                    pixelStack[top++] = (byte) first;
                    prefix[available] = (short) old_code;
                    suffix[available] = (byte) first;
                    available++;
                    // Codes widen when the next free entry reaches a power of two. At 512 with
                    // mask 511, code_size becomes 10 and the mask 1023. Width never grows past 12
                    // bits.
                    if (((available & code_mask) == 0) && (available < 4096)) {
                        code_size++;
                        code_mask += available;
                    }
                    old_code = in_code;
                }

                // Pop a pixel off the pixel stack.
                top--;
                // Strings are pushed in reverse, so popping yields pixels in order.
                pixels[pi++] = pixelStack[top];
                i++;
            }

            for (int i = pi; i < npix; i++) {
                pixels[i] = 0; // clear missing pixels
            }
        }

        /**
         * Returns true if an error was encountered during reading/decoding
         */
        protected boolean hasError() {
            return status != 0;
        }

        /**
         * Resets the decoder state before reading a new stream.
         */
        protected void resetFrame() {
            status = 0;
            frameCount = 0;
            gct = null;
            lct = null;
        }

        /**
         * Reads a single byte from the input stream.
         */
        protected int readByte() {
            // End of stream returns -1 without setting an error. Only an exception sets status 1,
            // and then 0 is returned.
            int curByte = 0;
            try {
                curByte = input.read();
            } catch (Exception e) {
                status = 1;
            }
            return curByte;
        }

        /**
         * Reads next variable length block from input.
         *
         * @return number of bytes stored in "buffer"
         */
        protected int readBlock() {
            // A -1 size at end of stream reads nothing and returns 0 without an error, just like a
            // terminator block.
            blockSize = readByte();
            int n = 0;
            if (blockSize > 0) {
                try {
                    int count = 0;
                    while (n < blockSize) {
                        count = input.read(block, n, blockSize - n);
                        if (count == -1) break;
                        n += count;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A sub-block shorter than its declared size is a format error.
                if (n < blockSize) {
                    status = 1;
                }
            }
            return n;
        }

        /**
         * Reads color table as 256 RGB integer values
         *
         * @param ncolors int number of colors to read
         * @return int array containing 256 colors (packed ARGB with full alpha)
         */
        protected int[] readColorTable(int ncolors) {
            // Uses a single read call. Anything shorter than 3 bytes per color, e.g. under 768 for
            // 256 colors, is a format error, and null is returned.
            int nbytes = 3 * ncolors;
            int[] tab = null;
            byte[] c = new byte[nbytes];
            int n = 0;
            try {
                n = input.read(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < nbytes) {
                status = 1;
            } else {
                tab = new int[256]; // max size to avoid bounds checks
                int i = 0;
                int j = 0;
                while (i < ncolors) {
                    int r = ((int) c[j++]) & 0xff;
                    int g = ((int) c[j++]) & 0xff;
                    int b = ((int) c[j++]) & 0xff;
                    tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return tab;
        }

        /**
         * Main file parser. Reads GIF content blocks.
         */
        protected void readContents() {
            // read GIF file content blocks
            boolean done = false;
            // Runs until the 0x3b terminator or an error. At end of stream the -1 byte hits the
            // default case, so a truncated file never decodes with status 0.
            while (!(done || hasError())) {
                int code = readByte();
                switch (code) {

                    case 0x21: // extension
                        code = readByte();
                        switch (code) {

                            case 0xf9: // graphics control extension
                                readGraphicControl();
                                break;

                            case 0xff: // application extension
                                // The first sub-block holds the 11-byte application identifier
                                // compared below.
                                readBlock();
                                String lead = "";
                                for (int i = 0; i < 11; i++) {
                                    lead += (char) block[i];
                                }
                                // NETSCAPE2.0 carries the loop count. Every other application
                                // extension is skipped.
                                if (lead.equals("NETSCAPE2.0")) {
                                    readNetscapeExtension();
                                } else {
                                    skipBlocks(); // don't care
                                }
                                break;

                            case 0xfe: // comment extension
                            case 0x01: // plain text extension
                            default: // uninteresting extension
                                skipBlocks();
                                break;
                        }
                        break;

                    case 0x2c: // graphics descriptor
                        readFrameDescriptor();
                        break;

                    case 0x3b: // terminator of the GIF stream
                        done = true;
                        break;

                    default: // unexpected block
                        status = 1;
                        break;
                }
            }
        }

        /**
         * Reads the Graphics Control Extension fields. This block is optional and can appear before each image definition.
         */
        protected void readGraphicControl() {
            // Fixed layout: size byte, packed flags, 16-bit delay in hundredths of a second (5
            // becomes 50 ms), transparent index, terminator.
            readByte(); // block size, should be 4
            // Bits 2-4 of the packed byte hold the disposal method, and bit 0 the transparency
            // flag. Disposal 0 is stored as 1.
            int packed = readByte();
            // disposal method
            dispose = (packed & 0x1c) >> 2;

            if (dispose == 0)
            // no disposal method specified
            {
                dispose = 1; // don't dispose
            }
            // transparency flag
            transparency = (packed & 1) != 0;
            // delay in milliseconds
            delay = readShort() * 10;
            // transparent color index
            transparentIndex = readByte();
            // block end index (should be zero)
            readByte();
        }

        /**
         * Reads the GIF signature, the logical screen descriptor and the global color table.
         */
        protected void readHeader() {
            String id = "";
            for (int i = 0; i < 6; i++) {
                id += (char) readByte();
            }
            // Only the GIF prefix is checked. The three version characters are read and ignored.
            if (!id.startsWith("GIF")) {
                status = 1;
                return;
            }

            readScreenDescriptor();
            if (gctFlag && !hasError()) {
                gct = readColorTable(gctSize);
                if (gct != null) {
                    bgColor = gct[bgIndex];
                }
            }
        }

        /**
         * Reads the GIF logical screen descriptor.
         */
        protected void readScreenDescriptor() {
            width = readShort(); // logical screen size
            height = readShort();
            // The low three bits give the table size as 2 << n. For example, n = 0 gives 2 colors
            // and n = 7 gives 256, which fits readColorTable's 256-entry array.
            int packed = readByte();
            gctFlag = (packed & 0x80) != 0; // 1 : global color table flag
            // 2-4 : color resolution
            // 5 : gct sort flag
            gctSize = 2 << (packed & 7); // 6-8 : gct size
            bgIndex = readByte(); // background color index
            pixelAspect = readByte(); // pixel aspect ratio
        }

        /**
         * Reads GIF frame descriptor. Verifies frame is legit.
         */
        protected void readFrameDescriptor() {
            ix = readShort(); // (sub)image position & size
            iy = readShort();
            iw = readShort();
            ih = readShort();
            int packed = readByte();

            lctFlag = ((packed & 0x80) != 0); // 1 - local color table flag
            interlace = ((packed & 0x40) != 0); // 2 - interlace flag

            // 3 - sort flag
            // 4-5 - reserved
            // 6-8 - local color table size

            lctSize = (int) Math.pow(2, (packed & 0x07) + 1);
            // lctSize follows the same 2^(n+1) rule as gctSize, so it is at most 256.
            if (lctFlag) {
                lct = readColorTable(lctSize); // read table
                act = lct; // make local table active
            } else {
                // Without a local table the global one is used. It may be null, which is checked
                // below.
                act = gct; // make global table active
                if (bgIndex == transparentIndex) {
                    bgColor = 0;
                }
            }
            int save = 0;
            if (transparency && act != null) {
                // The transparent entry is zeroed only for this frame and restored after a
                // successful decode, since act may be the shared global table.
                save = act[transparentIndex];
                act[transparentIndex] = 0; // set transparent color if specified
            }

            if (act == null) {
                status = 1; // no color table defined
            }

            if (hasError()) {
                return;
            }

            // decodeBitmap may stop before the image data ends. skipBlocks consumes the rest, up
            // to the zero-length sub-block, so the next block byte is read in step.
            decodeBitmap();

            skipBlocks();

            if (hasError()) {
                return;
            }

            // Only frames decoded without error are counted.
            frameCount++;

            // reset transparent pixel
            if (transparency) {
                act[transparentIndex] = save;
            }

            resetFrameState();

        }

        /**
         * Reads Netscape extension to obtain iteration count
         */
        protected void readNetscapeExtension() {
            // Sub-block 1 holds the loop count as a little-endian 16-bit value: bytes 0x05 0x00
            // give 5.
            do {
                readBlock();
                if (block[0] == 1) {
                    // loop count sub-block
                    int b1 = ((int) block[1]) & 0xff;
                    int b2 = ((int) block[2]) & 0xff;
                    loopCount = (b2 << 8) | b1;
                }
            } while ((blockSize > 0) && !(hasError()));
        }

        /**
         * Reads next 16-bit value, LSB first
         */
        protected int readShort() {
            // read 16-bit value, LSB first
            return readByte() | (readByte() << 8);
        }

        /**
         * Resets frame state for reading next image.
         */
        protected void resetFrameState() {
            lastDispose = dispose;
            lastX = ix;
            lastY = iy;
            lastW = iw;
            lastH = ih;
            lastBgColor = bgColor;
            dispose = 0;
            transparency = false;
            delay = 0;
            lct = null;
        }

        /**
         * Skips variable length blocks up to and including the next zero length block.
         */
        protected void skipBlocks() {
            // A -1 size at end of stream also ends the loop, so skipping never spins past the
            // data.
            do {
                readBlock();
            } while ((blockSize > 0) && !(hasError()));
        }
    }
}
