/*
 * Writes a baseline JPEG of a MIDP image to a stream. The constructor scales the two quantisation
 * tables by the quality and turns the standard Huffman bit counts into per-symbol codes. encode
 * then writes all headers and converts each 8x8 block of pixels to YCbCr. encodeBlock transforms
 * and quantises each block and emits it through writeBits, which keeps partial bytes in bitBuffer
 * and bitCount. Blocks are interleaved as Y, Cb, Cr with one block each per unit, and each
 * component keeps its own previous DC value for difference coding.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * Baseline JPEG (JFIF) encoder for a MIDP image: three components without subsampling, the
 * standard quantisation tables scaled by the quality (1 to 100) and the standard Huffman tables.
 */
public final class ImageEncoder {

    /**
     * Maps each zigzag scan position to its index in natural row-by-row order; position 2 is
     * natural index 8, the first entry of the second row.
     */
    private static final int[] ZIGZAG = {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    };

    // Standard tables in natural (row by row) order.
    private static final int[] LUMINANCE_QUANT = {
        16, 11, 10, 16, 24, 40, 51, 61,
        12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56,
        14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77,
        24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101,
        72, 92, 95, 98, 112, 100, 103, 99
    };

    private static final int[] CHROMINANCE_QUANT = {
        17, 18, 24, 47, 99, 99, 99, 99,
        18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99,
        47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99
    };

    /**
     * Bit tables give, for code lengths 1 to 16, how many symbols get a code of that length; value
     * tables list those symbols in code order. The DC counts sum to 12, the length of DC_VALUES,
     * and each AC table's counts sum to 162.
     */
    private static final int[] DC_LUMINANCE_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_CHROMINANCE_BITS = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
    private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    private static final int[] AC_LUMINANCE_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    private static final int[] AC_LUMINANCE_VALUES = {
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
        0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
        0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
        0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    };

    private static final int[] AC_CHROMINANCE_BITS = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
    private static final int[] AC_CHROMINANCE_VALUES = {
        0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
        0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
        0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26,
        0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
        0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
        0x69, 0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87,
        0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5,
        0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
        0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda,
        0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa
    };

    /**
     * COSINES[x][u] is the weight of sample x in frequency u of an 8-point DCT, filled once by the
     * static block.
     */
    private static final double[][] COSINES = new double[8][8];

    static {
        for (int x = 0; x < 8; x++) {
            for (int u = 0; u < 8; u++) {
                COSINES[x][u] = Math.cos((2 * x + 1) * u * Math.PI / 16);
            }
        }
    }

    private final Image image;
    private final OutputStream out;
    /**
     * Quantisation tables after quality scaling, in natural order: index 0 for luminance, 1 shared
     * by both chroma components.
     */
    private final int[][] quant = new int[2][64];
    // Huffman codes and their lengths, indexed by symbol: DC luminance, DC chrominance, AC
    // luminance, AC chrominance.
    private final int[][] codes = new int[4][256];
    private final int[][] sizes = new int[4][256];
    /**
     * Bits not yet written, the newest in the lowest place; bitCount stays below 8 between calls.
     */
    private int bitBuffer;
    private int bitCount;

    public ImageEncoder(Image image, int quality, OutputStream out) {
        this.image = image;
        this.out = out;
        // Quality 75 gives scale 50, quality 50 gives 100 (the tables unchanged), and quality 10
        // gives 500. Quality 100 gives scale 0, so every entry becomes 1.
        int scale = quality < 50 ? 5000 / quality : 200 - 2 * quality;
        for (int i = 0; i < 64; i++) {
            quant[0][i] = scaleQuant(LUMINANCE_QUANT[i], scale);
            quant[1][i] = scaleQuant(CHROMINANCE_QUANT[i], scale);
        }
        buildCodes(0, DC_LUMINANCE_BITS, DC_VALUES);
        buildCodes(1, DC_CHROMINANCE_BITS, DC_VALUES);
        buildCodes(2, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
        buildCodes(3, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);
    }

    private static int scaleQuant(int value, int scale) {
        // Rounds to the nearest integer and clamps to 1..255, the range an 8-bit table entry
        // holds; 16 at scale 50 gives (800 + 50) / 100 = 8.
        int q = (value * scale + 50) / 100;
        return q < 1 ? 1 : (q > 255 ? 255 : q);
    }

    /**
     * Assigns canonical Huffman codes: codes of one length are consecutive, and moving to the next
     * length doubles the next free code. For DC luminance no code has length 1, symbol 0 gets 00,
     * symbols 1 to 5 get 010 to 110, and symbol 6 gets 1110. codes and sizes are indexed by symbol
     * value.
     */
    private void buildCodes(int table, int[] bits, int[] values) {
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            for (int i = 0; i < bits[length - 1]; i++) {
                codes[table][values[k]] = code++;
                sizes[table][values[k]] = length;
                k++;
            }
            code <<= 1;
        }
    }

    public void encode() throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        writeHeaders(width, height);

        // One strip of up to eight image rows, read again for each block row; the last strip may
        // hold fewer rows.
        int[] rgb = new int[width * 8];
        float[][] block = new float[3][64];
        int[] previousDc = new int[3];
        for (int by = 0; by < height; by += 8) {
            int rows = Math.min(8, height - by);
            image.getRGB(rgb, 0, width, 0, by, width, rows);
            for (int bx = 0; bx < width; bx += 8) {
                // Edge blocks repeat the last row and column of the image.
                for (int y = 0; y < 8; y++) {
                    // For a height of 45 the last strip has 5 rows, so y 5 to 7 reuse row 4.
                    // Columns past width - 1 likewise reuse the last column.
                    int row = Math.min(y, rows - 1) * width;
                    for (int x = 0; x < 8; x++) {
                        int p = rgb[row + Math.min(bx + x, width - 1)];
                        int r = (p >> 16) & 0xFF;
                        int g = (p >> 8) & 0xFF;
                        int b = p & 0xFF;
                        // Luminance is shifted by 128 to centre it on zero. The chroma formulas
                        // already give values centred on zero, so they need no shift.
                        block[0][y * 8 + x] = 0.299f * r + 0.587f * g + 0.114f * b - 128;
                        block[1][y * 8 + x] = -0.168736f * r - 0.331264f * g + 0.5f * b;
                        block[2][y * 8 + x] = 0.5f * r - 0.418688f * g - 0.081312f * b;
                    }
                }
                for (int c = 0; c < 3; c++) {
                    // Cb and Cr share table 1. Each component's DC is coded as a difference from
                    // its own last block, starting from 0.
                    previousDc[c] = encodeBlock(block[c], c == 0 ? 0 : 1, previousDc[c]);
                }
            }
        }
        // Pad the last byte with ones, then the end of image marker.
        if (bitCount > 0) {
            writeBits(0xFF, 8 - bitCount);
        }
        writeMarker(0xD9);
        out.flush();
    }

    /**
     * Transforms, quantises and writes one 8x8 block with table 0 for luminance or 1 for chroma.
     * Returns the quantised DC, which the caller passes back as previousDc for that component's
     * next block.
     */
    private int encodeBlock(float[] data, int table, int previousDc) throws IOException {
        // The 2-D DCT done as a 1-D DCT of each row, then of each column of the result.
        double[] rows = new double[64];
        for (int y = 0; y < 8; y++) {
            for (int u = 0; u < 8; u++) {
                double sum = 0;
                for (int x = 0; x < 8; x++) {
                    sum += data[y * 8 + x] * COSINES[x][u];
                }
                rows[y * 8 + u] = sum;
            }
        }
        int[] coefficients = new int[64];
        for (int v = 0; v < 8; v++) {
            for (int u = 0; u < 8; u++) {
                double sum = 0;
                for (int y = 0; y < 8; y++) {
                    sum += rows[y * 8 + u] * COSINES[y][v];
                }
                // cu and cv are 1/sqrt(2) at zero frequency; with the division by 4 this is the
                // DCT scaling, so a flat block of value 8 gives a DC of 64 before quantisation.
                double cu = u == 0 ? 0.7071067811865476 : 1;
                double cv = v == 0 ? 0.7071067811865476 : 1;
                double value = sum * cu * cv / 4 / quant[table][v * 8 + u];
                // Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
                coefficients[v * 8 + u] = (int) (value < 0 ? value - 0.5 : value + 0.5);
            }
        }

        int dc = coefficients[0];
        writeCoefficient(table, dc - previousDc, 0);
        // Counts zeros seen in zigzag order since the last nonzero coefficient.
        int run = 0;
        for (int i = 1; i < 64; i++) {
            int value = coefficients[ZIGZAG[i]];
            if (value == 0) {
                run++;
                continue;
            }
            // A run above 15 does not fit the 4-bit run field, so each 16 zeros go out first as
            // symbol 0xF0. A run of 20 before a value writes one 0xF0, then the value with run 4.
            while (run > 15) {
                writeBits(codes[2 + table][0xF0], sizes[2 + table][0xF0]);
                run -= 16;
            }
            writeCoefficient(2 + table, value, run);
            run = 0;
        }
        // Trailing zeros end with the end-of-block symbol 0x00; when coefficient 63 is nonzero, no
        // end-of-block is written.
        if (run > 0) {
            writeBits(codes[2 + table][0x00], sizes[2 + table][0x00]);
        }
        return dc;
    }

    /**
     * Writes the symbol (run << 4 | category), then category extra bits; category is the bit
     * length of the magnitude.
     */
    private void writeCoefficient(int table, int value, int run) throws IOException {
        int magnitude = value < 0 ? -value : value;
        int category = 0;
        // Magnitude 5 (binary 101) gives category 3; 0 gives category 0 and no extra bits.
        while (magnitude > 0) {
            category++;
            magnitude >>= 1;
        }
        int symbol = (run << 4) | category;
        writeBits(codes[table][symbol], sizes[table][symbol]);
        if (category > 0) {
            // A negative value is sent as the low category bits of value - 1: -5 gives -6, whose
            // low three bits are 010, the complement of 101.
            writeBits(value < 0 ? value - 1 : value, category);
        }
    }

    /**
     * Appends the low count bits of value, highest first, and writes out each byte as soon as it
     * holds 8 bits.
     */
    private void writeBits(int value, int count) throws IOException {
        for (int i = count - 1; i >= 0; i--) {
            bitBuffer = (bitBuffer << 1) | ((value >> i) & 1);
            if (++bitCount == 8) {
                out.write(bitBuffer);
                // A data byte 0xFF is followed by a zero byte, so it is not read as a marker.
                if (bitBuffer == 0xFF) {
                    out.write(0);
                }
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }

    private void writeMarker(int marker) throws IOException {
        out.write(0xFF);
        out.write(marker);
    }

    private void writeShort(int value) throws IOException {
        out.write((value >> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    private void writeHeaders(int width, int height) throws IOException {
        writeMarker(0xD8);

        // JFIF 1.01, no density unit, 1:1 aspect, no thumbnail
        writeMarker(0xE0);
        writeShort(16);
        out.write(new byte[] {'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});

        writeMarker(0xDB);
        // Each table is one byte (precision 0, table id t) plus 64 entries written in zigzag
        // order: 2 + 2 * 65 = 132.
        writeShort(2 + 2 * 65);
        for (int t = 0; t < 2; t++) {
            out.write(t);
            for (int i = 0; i < 64; i++) {
                out.write(quant[t][ZIGZAG[i]]);
            }
        }

        writeMarker(0xC0);
        // Length 17 covers 2 length bytes, precision 8, height, width and the component count.
        // Then come three bytes per component: id 1 to 3, sampling 1x1, and quantisation table 0
        // for Y or 1 for Cb and Cr.
        writeShort(17);
        out.write(8);
        writeShort(height);
        writeShort(width);
        out.write(3);
        for (int c = 0; c < 3; c++) {
            out.write(c + 1);
            out.write(0x11);
            out.write(c == 0 ? 0 : 1);
        }

        writeMarker(0xC4);
        // All four tables go in one segment, each with a class/id byte and 16 counts: 2 + 68 + 24
        // + 162 + 162 = 418.
        writeShort(2 + 4 * 17 + 2 * DC_VALUES.length + AC_LUMINANCE_VALUES.length
            + AC_CHROMINANCE_VALUES.length);
        // High nibble 0 for DC and 1 for AC, low nibble the table number, matching the numbers the
        // scan header assigns.
        writeHuffmanTable(0x00, DC_LUMINANCE_BITS, DC_VALUES);
        writeHuffmanTable(0x01, DC_CHROMINANCE_BITS, DC_VALUES);
        writeHuffmanTable(0x10, AC_LUMINANCE_BITS, AC_LUMINANCE_VALUES);
        writeHuffmanTable(0x11, AC_CHROMINANCE_BITS, AC_CHROMINANCE_VALUES);

        writeMarker(0xDA);
        writeShort(12);
        out.write(3);
        for (int c = 0; c < 3; c++) {
            out.write(c + 1);
            // Y uses DC and AC table 0; Cb and Cr use table 1 for both.
            out.write(c == 0 ? 0x00 : 0x11);
        }
        // Spectral selection 0 to 63 and no successive approximation, as a baseline scan needs.
        out.write(0);
        out.write(63);
        out.write(0);
    }

    private void writeHuffmanTable(int id, int[] bits, int[] values) throws IOException {
        out.write(id);
        for (int i = 0; i < 16; i++) {
            out.write(bits[i]);
        }
        for (int i = 0; i < values.length; i++) {
            out.write(values[i]);
        }
    }
}
