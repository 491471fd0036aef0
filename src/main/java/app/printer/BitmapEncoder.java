/*
 * Turns an Android Bitmap into raster printer bytes. bitmapToBytes converts the pixels to gray,
 * applies Floyd–Steinberg dithering and packs the result at 1 bit per pixel, most significant bit
 * first, recording rowCount and bytesPerRow on the instance. encodeRaster must then run on the
 * same instance with that buffer. It groups the rows into GS v 0 raster bands through
 * buildBandCommands and turns long blank runs into ESC J feeds through buildFeedCommands, then
 * joins the pieces with concat. The firstColumn and lastColumn fields hold the byte-column range
 * that encodeRaster builds up and buildBandCommands consumes and resets.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

public final class BitmapEncoder {

    /**
     * Most rows placed under one GS v 0 header; longer runs are split into several bands.
     */
    private static final int BAND_ROWS       = 2300;
    /**
     * Most rows fed by one ESC J command.
     */
    private static final int FEED_PER_CMD    = 240;
    /**
     * Blank runs longer than this become feed commands; shorter runs stay in the band as zero
     * rows.
     */
    private static final int MAX_FEED_SKIP   = 24;
    /**
     * Grayscale weights that sum to 1.0, so white stays 255 and pure red gives 76.
     */
    private static final double DITHER_R     = 0.29891;
    private static final double DITHER_G     = 0.58661;
    private static final double DITHER_B     = 0.11448;
    /**
     * Floyd–Steinberg shares of the error for the right, below-left, below and below-right
     * neighbours.
     */
    private static final double FS_RIGHT     = 7.0 / 16.0;
    private static final double FS_BELOW_LEFT  = 3.0 / 16.0;
    private static final double FS_BELOW_DOWN  = 5.0 / 16.0;
    private static final double FS_BELOW_RIGHT = 1.0 / 16.0;
    private static final int THRESHOLD        = 128;

    public int rowCount;
    public int bytesPerRow;
    /**
     * Byte-column range of inked data in the rows waiting for the next band; buildBandCommands
     * copies only these columns and then resets both to 0.
     */
    public int firstColumn  = 0;
    public int lastColumn   = 0;

    /**
     * Emits one 3-byte ESC J n per batch of up to 240 rows, so 500 blank rows give n = 240, 240
     * and 20. Only the list size matters, not the row contents. Any failure returns null.
     */
    public static byte[] buildFeedCommands(ArrayList<byte[]> emptyRows) {
        try {
            ArrayList<byte[]> commands = new ArrayList<>();
            int totalRows = emptyRows.size();
            for (int offset = 0; offset < totalRows; offset += FEED_PER_CMD) {
                byte[] cmd = {0x1B, 0x4A, 0x00};
                int batchRows = totalRows - offset;
                if (batchRows > FEED_PER_CMD) {
                    cmd[2] = (byte) FEED_PER_CMD;
                } else {
                    cmd[2] = (byte) batchRows;
                }
                commands.add(cmd);
            }
            return concat(commands);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes the result in one pass and copies the parts in order in a second pass; an empty list
     * gives a zero-length array.
     */
    public static byte[] concat(ArrayList<byte[]> parts) {
        int totalLen = 0;
        int offset = 0;
        Iterator<byte[]> it = parts.iterator();
        while (it.hasNext()) {
            totalLen += (it.next()).length;
        }
        byte[] result = new byte[totalLen];
        Iterator<byte[]> it2 = parts.iterator();
        while (it2.hasNext()) {
            byte[] part = it2.next();
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    public final byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            // Rounds up to whole bytes: width 384 gives 48, and width 385 gives 49 with only the
            // top bit of the last byte used.
            int bytesPerRow = (width + 7) >> 3;
            this.rowCount = height;
            this.bytesPerRow = bytesPerRow;

            int pixelCount = width * height;
            int outputSize = height * bytesPerRow;
            int[] pixels = new int[pixelCount];
            byte[] output = new byte[outputSize];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // Convert to grayscale
            for (int i = 0; i < pixelCount; i++) {
                int argb = pixels[i];
                pixels[i] = (byte) (int) ((DITHER_R * Color.red(argb))
                        + (DITHER_G * Color.green(argb))
                        + (DITHER_B * Color.blue(argb))) & 0xff;
            }

            // Apply Floyd-Steinberg dithering error diffusion
            for (int y = 0; y < height; y++) {
                int rowOffset = y * width;
                for (int x = 0; x < width; x++) {
                    int idx = rowOffset + x;
                    int val = pixels[idx];
                    double error;
                    if (val > THRESHOLD) {
                        // Example: a value of 100 turns black with error 100, adding 43 to the
                        // right, 18 below-left, 31 below and 6 below-right, each truncated toward
                        // zero.
                        error = val - 255;
                        pixels[idx] = 255;
                    } else {
                        error = val;
                        pixels[idx] = 0;
                    }
                    // Error only reaches pixels not yet visited, so after this pass each pixel
                    // holds exactly 0 or 255.
                    if (x < width - 1) {
                        pixels[idx + 1] += (int) ((FS_RIGHT) * error);
                    }
                    if (y < height - 1) {
                        if (x > 0) {
                            pixels[(idx + width) - 1] += (int) ((FS_BELOW_LEFT) * error);
                        }
                        int belowIdx = idx + width;
                        pixels[belowIdx] += (int) ((FS_BELOW_DOWN) * error);
                        if (x < width - 1) {
                            pixels[belowIdx + 1] += (int) ((FS_BELOW_RIGHT) * error);
                        }
                    }
                }
            }

            // Pack pixels into 1-bit-per-pixel packed bytes
            for (int y = 0; y < height; y++) {
                int rowOffset = y * width;
                int byteOffset = y * bytesPerRow;
                int x = 0;
                int currentByte = 0;
                while (x < width) {
                    int bitInByte = x % 8;
                    int pixel = pixels[rowOffset + x];
                    // A set bit is a black dot; the first pixel of the row goes to the 0x80
                    // position.
                    if (pixel <= THRESHOLD) {
                        currentByte |= 128 >> bitInByte;
                    }
                    x++;
                    // A byte is stored after every eighth pixel or at the row end, so a partial
                    // last byte keeps 0 (white) in its low bits.
                    if (bitInByte == 7 || x == width) {
                        output[byteOffset] = (byte) currentByte;
                        byteOffset++;
                        currentByte = 0;
                    }
                }
            }

            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes ceil(rows / 2300) bands. Each is an 8-byte header (mode 0, then width in bytes and
     * row count, both low byte first) followed by the firstColumn..lastColumn bytes of each row.
     * Example: 5000 rows 48 bytes wide give bands of 2300, 2300 and 400 rows, and 48 * 5000 + 24
     * bytes in total; a count of 2300 is written as 252, 8. Every row must be at least lastColumn
     * + 1 bytes long.
     */
    public final byte[] buildBandCommands(ArrayList<byte[]> rows) {
        try {
            int bandWidth = lastColumn - firstColumn + 1;
            int totalRows = rows.size();
            int numBands = (totalRows % BAND_ROWS > 0) ? (totalRows / BAND_ROWS) + 1 : totalRows / BAND_ROWS;
            int resultSize = (bandWidth * totalRows) + (numBands * 8);
            byte[] result = new byte[resultSize];
            int bandIndex = 0;
            int nextStart;

            for (int start = 0; start < totalRows; start = nextStart) {
                nextStart = start + BAND_ROWS;
                int end;
                if (nextStart < totalRows) {
                    end = BAND_ROWS;
                } else {
                    end = totalRows - start;
                }
                // Every earlier band is full, so band k starts at k * (2300 * bandWidth + 8).
                int outputOffset = bandIndex * (BAND_ROWS * bandWidth + 8);
                result[outputOffset] = 29;            // GS
                result[outputOffset + 1] = 118;       // v
                result[outputOffset + 2] = 48;        // 0
                result[outputOffset + 3] = 0;         // mode
                result[outputOffset + 4] = (byte) (bandWidth % 256);
                result[outputOffset + 5] = (byte) (bandWidth / 256);
                result[outputOffset + 6] = (byte) (end % 256);
                result[outputOffset + 7] = (byte) (end / 256);

                // copy each row's used columns after the band header
                for (; start < nextStart && start < totalRows; start++) {
                    System.arraycopy(rows.get(start), firstColumn, result,
                            app.print.TemplateNames.s(start - bandIndex * BAND_ROWS, bandWidth, outputOffset, 8), bandWidth);
                }
                bandIndex++;
            }

            firstColumn = 0;
            lastColumn = 0;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs rowCount and bytesPerRow from bitmapToBytes, and data of at least rowCount *
     * bytesPerRow bytes. Blank rows wait in emptyRows until the next inked row, or the end of the
     * image, decides what happens to them. Any failure, including a null part from a helper,
     * returns null.
     */
    public final byte[] encodeRaster(byte[] data) {
        try {
            ArrayList<byte[]> output = new ArrayList<>();
            ArrayList<byte[]> rows = new ArrayList<>();
            ArrayList<byte[]> emptyRows = new ArrayList<>();

            for (int y = 0; y < this.rowCount; y++) {
                int rowOffset = y * this.bytesPerRow;
                byte[] row = new byte[this.bytesPerRow];
                boolean isEmpty = true;
                int firstCol = 0;
                int lastCol = 0;

                for (int x = 0; x < this.bytesPerRow; x++) {
                    byte b = data[rowOffset + x];
                    if (b != 0) {
                        isEmpty = false;
                        if (x == 0) {
                            firstCol = 0;
                        } else if (firstCol > lastCol) {
                            firstCol = lastCol;
                        }
                        lastCol = x;
                    }
                    row[x] = b;
                }

                int existingFirst, existingLast;
                if (isEmpty) {
                    emptyRows.add(row);
                } else {
                    // Update column bounds
                    int rowFirst = firstCol;
                    int rowLast = lastCol;
                    // While rows collect, the range only widens: lastColumn keeps the larger end,
                    // and firstColumn keeps a nonzero earlier start if it is smaller.
                    existingFirst = this.firstColumn;
                    if (existingFirst != 0 && existingFirst < firstCol) {
                        firstCol = existingFirst;
                    }
                    this.firstColumn = firstCol;
                    existingLast = this.lastColumn;
                    if (existingLast >= lastCol) {
                        lastCol = existingLast;
                    }
                    this.lastColumn = lastCol;

                    int emptyCount = emptyRows.size();
                    if (emptyCount > 0) {
                        // Example: 30 blank rows close the pending band and become one ESC J 30,
                        // while 10 blank rows would join the band as zero rows.
                        if (emptyCount > MAX_FEED_SKIP) {
                            if (rows.size() > 0) {
                                byte[] band = buildBandCommands(rows);
                                output.add(band);
                                // buildBandCommands has just cleared the range, so the next band
                                // starts from this row's own bounds; with no pending rows the
                                // widened range is kept.
                                this.firstColumn = rowFirst;
                                this.lastColumn = rowLast;
                            }
                            byte[] feed = buildFeedCommands(emptyRows);
                            output.add(feed);
                            rows = new ArrayList<>();
                        } else {
                            rows.addAll(emptyRows);
                        }
                        emptyRows = new ArrayList<>();
                    }
                    rows.add(row);
                }
            }

            // Trailing blank rows follow the same 24-row rule; with no rows at all, the band part
            // is empty.
            int emptyCount = emptyRows.size();
            if (emptyCount > 0) {
                if (emptyCount > MAX_FEED_SKIP) {
                    if (rows.size() > 0) {
                        byte[] band = buildBandCommands(rows);
                        output.add(band);
                    }
                    byte[] feed = buildFeedCommands(emptyRows);
                    output.add(feed);
                } else {
                    rows.addAll(emptyRows);
                    byte[] band = buildBandCommands(rows);
                    output.add(band);
                }
            } else {
                byte[] band = buildBandCommands(rows);
                output.add(band);
            }

            return concat(output);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
