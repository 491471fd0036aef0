/*
 * Reads report templates into a caller-sized pool of ReportElement slots, reshapes that layout,
 * and turns rendered bitmaps into ESC/POS raster bytes. loadReport marks every slot free (type 1),
 * resolves the template from a path, internal storage or the assets, and passes each line to
 * parseReportLine, which fills slots from the line's attributes. Elsewhere in the class, whenever
 * an element is added, the code claims the first slot still of type 1. For printing, toPrintBytes
 * makes the bitmap gray, reduces it to black and white by threshold or dithering, packs eight
 * pixels per byte and splits the rows into 24-row bands. The only shared state is the alignment
 * field, which both the parser and the byte builders write.
 */
package app.print;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.LicenseManager;
import acc.db.accapp.SqlHelpers;
import acc.db.accapp.StoragePaths;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Most methods are static and work on the arrays or bitmaps they are given. The three instance
 * methods each write alignment: the two byte builders set it from their argument before reading
 * it, and parseReportLine sets it from an Information line.
 */
public final class ReportPrinter {

    /**
     * Starts at 1. In the byte builders, 2 selects dithering and 1 or any other value selects the
     * threshold. In toPrintBytes, 2 also centres the image and 3 pushes it to the right.
     */
    public int alignment = 1;

    /**
     * Turns the image into pure black and white using one cut-off taken from the whole image. It
     * reads only the red channel, so it expects a gray input such as toGrayscale returns.
     */
    public static Bitmap thresholdBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        double total = (double) count;
        double sum = 0.0D;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Only the red byte is summed. On a gray image the three channels are equal or
                // nearly so, which makes red stand for brightness.
                sum += (double) ((pixels[width * y + x] & 0xFF0000) >> 16);
            }
        }

        // Average brightness is the black/white threshold
        int threshold = (int) (sum / total);

        // For example, two pixels with red values 40 and 200 give a threshold of 120, so the first
        // becomes black and the second white. A pixel exactly at the mean becomes white.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = width * y + x;
                int red;
                int green;
                int blue;
                if (((pixels[index] & 0xFF0000) >> 16) >= threshold) {
                    red = 255;
                    green = 255;
                    blue = 255;
                } else {
                    red = 0;
                    green = 0;
                    blue = 0;
                }

                // The constant sets the alpha byte to 0xFF, so every output pixel is opaque black
                // or opaque white.
                pixels[index] = -16777216 | red << 16 | green << 8 | blue;
            }
        }

        // The result is a new bitmap of the same size; the input bitmap is left as it was.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Turns a gray image into black and white by error diffusion, so the mid-tones survive as dot
     * patterns. The fixed cut-off is 128, and like thresholdBitmap it reads only the red channel.
     */
    public static Bitmap ditherBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int count = width * height;
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The working gray values live in their own int array and are not clamped. After errors
        // are added they can drift below 0 or above 255, and the comparison with 128 still works
        // on them.
        int[] gray = new int[count];

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = width * y + x;
                gray[index] = (pixels[index] & 0xFF0000) >> 16;
            }
        }

        int lastColumn = width - 1;

        // Error diffusion: the quantization error is spread to the right and lower neighbours
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = width * y + x;
                // A pixel that turns black carries its full gray value forward as a positive
                // error. A pixel that turns white carries value minus 255, which is zero or
                // negative.
                int error = gray[index];
                if (error >= 128) {
                    pixels[index] = Color.WHITE;
                    // For example, gray 100 becomes black with error 100, so the right and lower
                    // neighbours each gain 100*3/8 = 37 and the lower-right one gains 25. Gray 200
                    // becomes white with error -55, so each of the first two neighbours loses 20,
                    // because integer division truncates toward zero.
                    error -= 255;
                } else {
                    pixels[index] = Color.BLACK;
                }

                // Interior pixels spread their error to three neighbours: 3/8 to the right, 3/8
                // below and 1/4 below-right. Because index is incremented, it now points at the
                // right-hand neighbour.
                if (x < lastColumn && y < height - 1) {
                    ++index;
                    gray[index] += error * 3 / 8;
                    int below = (y + 1) * width + x;
                    gray[below] += error * 3 / 8;
                    gray[below + 1] += error / 4;
                } else if (x == lastColumn && y < height - 1) {
                    int below = (y + 1) * width + x;
                    gray[below] += error * 3 / 8;
                } else if (x < lastColumn && y == height - 1) {
                    ++index;
                    gray[index] += error / 4;
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Returns the text between `name="` and the next double quote, after trimming the line. For
     * example, `<Index3 Left="12">` with the name Left gives "12". If the attribute or its closing
     * quote is absent, the result is "". The search is a plain substring match, so it stops at the
     * first attribute whose name ends with the given name. Entities are not unescaped here.
     */
    public static String extractAttribute(String line, String name) {
        String trimmed = line.trim();
        int firstIndex = trimmed.indexOf(name.concat("=\""));
        if (firstIndex >= 0) {
            String rest = trimmed.substring(name.concat("=\"").length() + firstIndex);
            int lastIndex = rest.indexOf("\"");
            if (lastIndex >= 0) {
                return rest.substring(0, lastIndex);
            }
        }

        return "";
    }

    /**
     * Returns the first element of type 2, which is the element other methods read for the page
     * width, height, paper kind and direction. If there is none, the result is null.
     */
    public static ReportElement findHeaderItem(ReportElement[] elements) {
        for (int i = 0; i < elements.length; ++i) {
            ReportElement element = elements[i];
            if (element.type == 2) {
                return element;
            }
        }

        return null;
    }

    /**
     * Packs pixels into rows of bits, with the most significant bit as the leftmost pixel and each
     * row padded to a whole byte. In the result, a 1 bit means a dark pixel.
     */
    public static byte[] packBitRows(int[] pixels, int width, int height) {
        // This is width divided by 8, rounded up. For example, a width of 10 gives 2 bytes per
        // row, and the last 6 bits of each row are padding.
        int bytesPerRow = (width + 7) / 8;
        int size = bytesPerRow * height;
        byte[] bytes = new byte[size];

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < bytesPerRow * 8; ++x) {
                if (x < width) {
                    // A pixel whose red channel is non-zero counts as white, and its bit is set
                    // before the inversion below.
                    if (((pixels[y * width + x] & 0xFF0000) >> 16) != 0) {
                        int index = x / 8 + y * bytesPerRow;
                        bytes[index] = (byte) (bytes[index]
                                | (byte) (1 << 7 - x % 8));
                    }
                } else if (x >= width) {
                    // Padding bits are set here so that the inversion clears them, which keeps the
                    // area past the image width unprinted.
                    int index = x / 8 + y * bytesPerRow;
                    bytes[index] = (byte) (bytes[index]
                            | (byte) (1 << 7 - x % 8));
                }
            }
        }

        // Invert so that dark pixels become printed dots
        for (int i = 0; i < size; ++i) {
            bytes[i] = (byte) (bytes[i] ^ -1);
        }

        return bytes;
    }

    /**
     * Applies only when the header's sizePaper is 1, which the parser maps from GeneralPaper. In
     * that case it fits a larger page into 583 by 827 and shrinks the non-band elements by 30
     * percent.
     */
    public static void shrinkForSmallPaper(ReportElement[] elements) {
        if (findHeaderItem(elements).sizePaper == 1) {
            int width = findHeaderItem(elements).width;
            int height = findHeaderItem(elements).height;
            // Both dimensions must exceed the limit. A page that is too wide but not too tall is
            // left unchanged.
            if (width > 583 && height > 827) {
                findHeaderItem(elements).width = 583;
                findHeaderItem(elements).height = 827;

                for (int i = 0; i < elements.length; ++i) {
                    ReportElement element = elements[i];
                    int type = element.type;
                    // Free slots, the header and the band types 3, 4, 5, 6, 8 and 9 keep their
                    // geometry. Only the elements placed inside them shrink.
                    if (type != 2 && type != 3 && type != 4 && type != 5 && type != 6 && type != 8 && type != 9 && type != 1) {
                        int left = element.left;
                        // Each value keeps 70 percent after truncation. For example, left 100
                        // becomes 70, width 45 becomes 45 - 13 = 32, and font size 11 becomes 11 -
                        // 3 = 8. Top and height are left unscaled.
                        element.left = left - (int) ((double) left * 0.3D);
                        int elementWidth = element.width;
                        element.width = elementWidth - (int) ((double) elementWidth * 0.3D);
                        int fontSize = element.fontSize;
                        element.fontSize = fontSize - (int) (0.3D * (double) fontSize);
                    }
                }
            }
        }

    }

    /**
     * Draws the bitmap through a colour matrix with saturation 0 onto a new RGB_565 bitmap of the
     * same size. This produces the gray input that thresholdBitmap and ditherBitmap read through
     * the red channel.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0F);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return result;
    }

    /**
     * Runs four steps in order. It may add a notice row under the footer, adds plusRows caret
     * rows, may add a vertical line to each band, and finally scales every used element by rate.
     * Because scaling comes last, the elements it adds (height 20, font 9) are scaled together
     * with the rest.
     */
    public static void applyRateAndPlusRows(
            ReportElement[] elements, double rate, int plusRows, boolean addLines) {
        // Fonts grow faster than the geometry. For example, rate 1.5 gives a font rate of 0.5 +
        // 1.5 = 2.0, and if AppOptions.defaultRate is 2 the font rate becomes 2.2. A defaultRate
        // of 1 or less adds nothing.
        double fontRate = rate / 3.0D + rate;
        double defaultRate = AppOptions.defaultRate;
        if (defaultRate > 1.0D) {
            fontRate += defaultRate / 10.0D;
        }

        ArbGlobal.addMes("plusRate: " + rate);
        // When LicenseManager reports expiry, an italic line of translated text is placed under
        // the lowest footer, spanning the same width as the report's type 10 and 14 elements.
        if (LicenseManager.isLicenseExpired()) {
            int right = -1;
            int left = -1;
            int bottom = 0;
            int headerWidth = 0;
            int lastFooterIndex = 0;
            boolean rightToLeft = true;

            // This pass collects the header width and direction, the bottom edge of the lowest
            // type 9 element, and the index of the last type 9 element met. It also finds the left
            // and right extent of the type 10 and 14 elements, where -1 means none was found.
            for (int i = 0; i < elements.length; ++i) {
                ReportElement element = elements[i];
                int type = element.type;
                if (type == 2) {
                    headerWidth = element.width;
                    rightToLeft = element.rightToLeft;
                } else if (type == 9) {
                    int end = element.top + element.height;
                    lastFooterIndex = i;
                    if (bottom < end) {
                        bottom = end;
                    }
                } else if (type == 10 || type == 14) {
                    int elementLeft = element.left;
                    if (left > elementLeft || left == -1) {
                        left = elementLeft;
                    }

                    int end = elementLeft + element.width;
                    if (right < end || right == -1) {
                        right = end;
                    }
                }
            }

            // The notice takes the first free slot. If there is none, nothing is added and the
            // footer height stays the same.
            int freeIndex = -1;
            for (int i = 0; i < elements.length; ++i) {
                if (elements[i].type == 1) {
                    elements[i].release();
                    freeIndex = i;
                    break;
                }
            }

            if (freeIndex != -1) {
                // If no type 10 or 14 element exists, the row is inset by one eighth of the header
                // width on both sides. For example, a header width of 800 gives left 100, end 700
                // and width 600.
                if (left == -1) {
                    left = headerWidth / 8;
                }

                int end = right == -1 ? headerWidth - left : right;
                // The last type 9 element met grows by 20 to make room for the new row. That
                // element is not always the one that set bottom.
                elements[lastFooterIndex].height += 20;
                ReportElement element = elements[freeIndex];
                element.type = 10;
                element.parentType = 9;
                element.left = left;
                element.top = bottom;
                element.height = 20;
                element.width = end - left;
                element.text = AppContext.translate(2131888284);
                element.italic = true;
                element.rightToLeft = rightToLeft;
                element.fontSize = 9;
                element.lineAlign = 1;
                // Right-to-left reports align the text with code 3 and others with code 1, which
                // the parser maps to Right and Left.
                if (rightToLeft) {
                    element.textAlign = 3;
                } else {
                    element.textAlign = 1;
                }
            }
        }

        // Row n gets its text from n calls of SqlHelpers.concatTwo with "^". Each row is a centred
        // type 10 element half the header width wide, starting a quarter of the way in.
        if (plusRows > 0) {
            for (int row = 1; row <= plusRows; ++row) {
                String marks = "";

                for (int i = 0; i < row; ++i) {
                    marks = SqlHelpers.concatTwo(marks, "^");
                }

                // Bottom is measured again on each pass. If the footer grown in the previous pass
                // is the lowest one, each new row lands 20 units below the last.
                int bottom = 0;
                int headerWidth = 0;
                int lastFooterIndex = 0;

                for (int i = 0; i < elements.length; ++i) {
                    ReportElement element = elements[i];
                    int type = element.type;
                    if (type == 2) {
                        headerWidth = element.width;
                    } else if (type == 9) {
                        int end = element.top + element.height;
                        lastFooterIndex = i;
                        if (bottom < end) {
                            bottom = end;
                        }
                    }
                }

                int freeIndex = -1;
                for (int i = 0; i < elements.length; ++i) {
                    if (elements[i].type == 1) {
                        elements[i].release();
                        freeIndex = i;
                        break;
                    }
                }

                if (freeIndex != -1) {
                    elements[lastFooterIndex].height += 20;
                    ReportElement element = elements[freeIndex];
                    element.type = 10;
                    element.parentType = 9;
                    element.left = headerWidth / 4;
                    element.top = bottom;
                    element.height = 20;
                    element.width = headerWidth / 2;
                    element.text = marks;
                    element.textAlign = 2;
                }
            }
        }

        // Each band element of type 3, 4, 5, 6, 8 or 9 with a positive height gets a type 11 line
        // one unit wide at left 1, as tall as the band and parented to its type. Added lines are
        // type 11, so this loop never adds a line for a line.
        if (addLines) {
            for (int i = 0; i < elements.length; ++i) {
                int type = elements[i].type;
                if (type == 3 || type == 4 || type == 5 || type == 6 || type == 8 || type == 9) {
                    int height = elements[i].height;
                    if (height > 0) {
                        int freeIndex = -1;
                        for (int j = 0; j < elements.length; ++j) {
                            if (elements[j].type == 1) {
                                elements[j].release();
                                freeIndex = j;
                                break;
                            }
                        }

                        if (freeIndex != -1) {
                            ReportElement line = elements[freeIndex];
                            line.type = 11;
                            line.parentType = elements[i].type;
                            line.left = 1;
                            line.top = 0;
                            line.height = height;
                            line.width = 1;
                            line.lineStyle = 2;
                            line.backColor = Color.BLACK;
                            line.borderColor = Color.BLACK;
                            ArbGlobal.addMes("Add Line" + freeIndex);
                        }
                    }
                }
            }
        }

        // Every element not of type 1 has its positions, sizes, margins and line thickness scaled
        // by rate, and its font size by fontRate, with each result truncated. For example, left 35
        // at rate 1.5 becomes 52.
        for (int i = 0; i < elements.length; ++i) {
            ReportElement element = elements[i];
            if (element.type != 1) {
                element.left = (int) ((double) element.left * rate);
                element.top = (int) ((double) element.top * rate);
                element.margins = (int) ((double) element.margins * rate);
                element.width = (int) ((double) element.width * rate);
                element.height = (int) ((double) element.height * rate);
                element.lineThickness = (int) ((double) element.lineThickness * rate);
                element.fontSize = (int) ((double) element.fontSize * fontRate);
                element.borderColor = ArbConvert.getColorHexTrans(element.borderColor);
                element.backColor = ArbConvert.getColorHexTrans(element.backColor);
                element.textColor = ArbConvert.getColorHexTrans(element.textColor);
                // The CRLF entity pair is replaced first, so it becomes one newline and not two.
                // After that, any lone LF or CR entity also becomes a newline.
                element.text = element.text.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");
                element.formula = element.formula.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");
                // With the bold-print option set, every used element is printed bold, whatever the
                // template says.
                if (AppOptions.isPrintBoldFont) {
                    element.bold = true;
                }
            }
        }

    }

    /**
     * Applies only to report names that begin with Bill, Pos or Bond.
     */
    public static void updateBillFile(String name, ReportElement[] elements) {
        if (name.indexOf("Bill") == 0 || name.indexOf("Pos") == 0 || name.indexOf("Bond") == 0) {
            ArbGlobal.addMes("***UpdateFile_V2***");

            for (int i = 0; i < elements.length; ++i) {
                ReportElement element = elements[i];
                // A type 14 element bound to the Number field with formatField 1, which the parser
                // maps from None, is switched to 2, which it maps from NoBill.
                if (element.type == 14 && element.formatField == 1 && element.fieldName.equals("Number")) {
                    elements[i].formatField = 2;
                }
            }
        }

    }

    /**
     * Does nothing when a type-7 element already exists. Otherwise type-5 elements are copied as
     * zero-height type-7 elements, each into the next free slot.
     */
    public static void upgradeFileV3(ReportElement[] elements) {
        ArbGlobal.addMes("***UpdateFile_V3***");

        // A single type 7 element is taken as a sign that this upgrade has already been done.
        for (int i = 0; i < elements.length; ++i) {
            if (elements[i].type == 7) {
                return;
            }
        }

        for (int i = 0; i < elements.length; ++i) {
            ReportElement element = elements[i];
            if (element.type == 5) {
                // each copy takes the first slot still free; with none left the upgrade stops
                int freeIndex = -1;
                for (int j = 0; j < elements.length; ++j) {
                    if (elements[j].type == 1) {
                        freeIndex = j;
                        break;
                    }
                }

                if (freeIndex == -1) {
                    break;
                }
                // The free slot gets a new object built from the type 5 element and is not
                // released first. Because the new object is set to type 7, later passes of the
                // outer loop do not copy it again.
                ReportElement copy = new ReportElement(element);
                elements[freeIndex] = copy;
                copy.type = 7;
                copy.height = 0;
            }
        }

    }

    /**
     * Builds bytes for a printer from a bitmap. Each band of up to 24 rows becomes an optional ESC
     * $ position, a GS v 0 header and that band's packed rows, and the result is one flat array of
     * all bands in order.
     */
    public byte[] toPrintBytes(Bitmap bitmap, int alignment) {
        this.alignment = alignment;

        Bitmap grayBitmap = toGrayscale(bitmap);
        Bitmap processedBitmap;

        // Alignment 2 selects dithering. Alignment 1, alignment 3 and any other value select the
        // threshold.
        switch (this.alignment) {
            case 1:
                processedBitmap = thresholdBitmap(grayBitmap);
                break;
            case 2:
                processedBitmap = ditherBitmap(grayBitmap);
                break;
            default:
                processedBitmap = thresholdBitmap(grayBitmap);
                break;
        }

        int width = processedBitmap.getWidth();
        int height = processedBitmap.getHeight();
        // Images wider than 1016 pixels are cropped at the right edge, not scaled down.
        if (width > 1016) {
            processedBitmap = Bitmap.createBitmap(processedBitmap, 0, 0, 1016, height);
            width = 1016;
        }

        int[] pixels = new int[width * height];
        processedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] packed = packBitRows(pixels, width, height);
        // The width in the GS v 0 header is given in bytes, low byte first. For example, a width
        // of 1016 gives 127 and 0.
        int bytesPerRow = (width + 7) / 8;
        byte widthLow = (byte) (bytesPerRow % 256);
        byte widthHigh = (byte) (bytesPerRow / 256);
        // The number of bands is height divided by 24, rounded up. For example, a height of 50
        // gives 3 bands: two of 24 rows and one of 2.
        int bands = (height + 23) / 24;

        ArrayList<Byte> output = new ArrayList<>();
        // GS v 0 raster image header
        byte[] partH = new byte[]{(byte) 29, (byte) 118, (byte) 48, (byte) 0, widthLow, widthHigh, (byte) 24, (byte) 0};
        // When the image is at least 576 pixels wide, mode is 1 and the ESC $ prefix is left out.
        // This covers every case where the offsets below would be zero or negative.
        int mode = width >= 576 ? 1 : 2;
        int paperWidth = 576;
        int offset;
        byte offsetLow;
        byte offsetHigh;
        switch (this.alignment) {
            case 2:
                // For example, a width of 400 with alignment 2 gives an offset of (576 - 400) / 2
                // = 88, sent as 88 and 0.
                offset = (paperWidth - width) / 2;
                offsetLow = (byte) (offset % 256);
                offsetHigh = (byte) (offset / 256);
                break;
            case 3:
                // Alignment 3 places the right edge of the image at 576 dots. For example, a width
                // of 400 gives an offset of 176.
                offset = paperWidth - width;
                offsetLow = (byte) (offset % 256);
                offsetHigh = (byte) (offset / 256);
                break;
            default:
                offsetLow = 0;
                offsetHigh = 0;
        }

        // ESC $ absolute horizontal position
        byte[] partA = new byte[]{(byte) 27, (byte) 36, offsetLow, offsetHigh};

        // Each band copies its rows from packed, starting at h * 24 * bytesPerRow.
        for (int h = 0; h < bands; ++h) {
            byte[] partB;
            // The last band writes its real row count into the header's height byte, partH[6],
            // because the header array is shared by all bands. When the height divides evenly by
            // 24, the value 24 is written again.
            if (h == bands - 1) {
                int rest = height % 24;
                if (rest == 0) {
                    partH[6] = (byte) 24;
                    partB = new byte[bytesPerRow * 24];
                    System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
                } else {
                    partH[6] = (byte) rest;
                    partB = new byte[bytesPerRow * rest];
                    System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
                }
            } else {
                partB = new byte[bytesPerRow * 24];
                System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
            }

            // When alignment is 1 or another value without an offset, the prefix is still sent,
            // with an offset of 0.
            if (mode != 1) {
                for (int i = 0; i < partA.length; ++i) {
                    output.add(partA[i]);
                }
            }

            for (int i = 0; i < partH.length; ++i) {
                output.add(partH[i]);
            }

            for (int i = 0; i < partB.length; ++i) {
                output.add(partB[i]);
            }
        }

        // The boxed byte list is copied into a plain byte array in the same order.
        byte[] result = new byte[output.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = output.get(i);
        }
        return result;
    }

    /**
     * Same as toPrintBytes, but without the horizontal position prefix.
     */
    public byte[] toPrintBytesNoHeader(Bitmap bitmap, int alignment) {
        // Alignment here only chooses dithering (2) or the threshold. Each band is a GS v 0 header
        // and its rows, with no ESC $ prefix.
        this.alignment = alignment;

        Bitmap grayBitmap = toGrayscale(bitmap);
        Bitmap processedBitmap;

        switch (this.alignment) {
            case 2:
                processedBitmap = ditherBitmap(grayBitmap);
                break;
            case 1:
            default:
                processedBitmap = thresholdBitmap(grayBitmap);
                break;
        }

        int width = processedBitmap.getWidth();
        int height = processedBitmap.getHeight();
        if (width > 1016) {
            processedBitmap = Bitmap.createBitmap(processedBitmap, 0, 0, 1016, height);
            width = 1016;
        }

        int[] pixels = new int[width * height];
        processedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] packed = packBitRows(pixels, width, height);
        int bytesPerRow = (width + 7) / 8;
        byte widthLow = (byte) (bytesPerRow % 256);
        byte widthHigh = (byte) (bytesPerRow / 256);
        int bands = (height + 23) / 24;

        ArrayList<Byte> output = new ArrayList<>();
        byte[] partH = new byte[]{(byte) 29, (byte) 118, (byte) 48, (byte) 0, widthLow, widthHigh, (byte) 24, (byte) 0};

        // The band splitting matches toPrintBytes, including rewriting partH[6] for a short last
        // band.
        for (int h = 0; h < bands; ++h) {
            byte[] partB;
            if (h == bands - 1) {
                int rest = height % 24;
                if (rest == 0) {
                    partH[6] = (byte) 24;
                    partB = new byte[bytesPerRow * 24];
                    System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
                } else {
                    partH[6] = (byte) rest;
                    partB = new byte[bytesPerRow * rest];
                    System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
                }
            } else {
                partB = new byte[bytesPerRow * 24];
                System.arraycopy(packed, h * 24 * bytesPerRow, partB, 0, partB.length);
            }

            for (int i = 0; i < partH.length; ++i) {
                output.add(partH[i]);
            }

            for (int i = 0; i < partB.length; ++i) {
                output.add(partB[i]);
            }
        }

        byte[] result = new byte[output.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = output.get(i);
        }
        return result;
    }

    /**
     * Handles one template line. A line whose trimmed text starts with `<Index` fills one element
     * from its attributes, a line starting with `<Information` sets alignment from VersionCode,
     * and any other line is ignored.
     */
    public void parseReportLine(String line, ReportElement[] elements) {
        if (line.trim().indexOf("<".concat("Index")) == 0) {
            String trimmed = line.trim();
            String tagName = "";
            int tagStart = trimmed.indexOf("<");
            if (tagStart >= 0) {
                // The tag name runs from `<` to the first space. For example, `<Index12 Left="5">`
                // gives Index12 and so index 12. With no space, tagName stays "".
                int tagEnd = trimmed.indexOf(" ");
                if (tagEnd >= 0) {
                    tagName = trimmed.substring(tagStart + 1, tagEnd);
                }
            }

            int index = ArbConvert.StrToInt(tagName.replace("Index", ""), -1);
            // A negative result from StrToInt skips the line.
            if (index >= 0) {
                // If the numbered slot is already taken, the first free slot is released and used
                // instead. If no slot is free, the taken slot at that index is overwritten.
                if (elements[index].type != 1) {
                    for (int i = 0; i < elements.length; ++i) {
                        if (elements[i].type == 1) {
                            elements[i].release();
                            index = i;
                            break;
                        }
                    }
                }

                extractAttribute(line, "Name");

                // Each lookup below checks candidate codes from SqlHelpers.copySequence and keeps
                // the first one whose name equals the attribute text. If nothing matches, the code
                // falls back to the default set just before its loop.
                String value = extractAttribute(line, "Type");
                int[] values = SqlHelpers.copySequence(14);
                int found = 1;
                for (int i = 0; i < values.length; ++i) {
                    if (app.print.TemplateNames.v(values[i]).equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                // An unmatched Type leaves type 1, so the slot stays marked as free even though
                // its other fields are filled in.
                elements[index].type = found;

                value = extractAttribute(line, "Parent");
                values = SqlHelpers.copySequence(14);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    if (app.print.TemplateNames.v(values[i]).equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].parentType = found;
                elements[index].left = ArbConvert.StrToInt(extractAttribute(line, "Left"));
                elements[index].top = ArbConvert.StrToInt(extractAttribute(line, "Top"));
                elements[index].height = ArbConvert.StrToInt(extractAttribute(line, "Height"));
                elements[index].width = ArbConvert.StrToInt(extractAttribute(line, "Width"));
                elements[index].margins = ArbConvert.StrToInt(extractAttribute(line, "Margins"));
                // LineThickness falls back to 1 when it is absent. The other numeric attributes
                // use StrToInt's one-argument form.
                elements[index].lineThickness = ArbConvert.StrToInt(extractAttribute(line, "LineThickness"), 1);
                elements[index].text = extractAttribute(line, "Text");
                elements[index].fieldName = extractAttribute(line, "FieldName");
                elements[index].fieldList = extractAttribute(line, "FieldList");
                elements[index].formula = extractAttribute(line, "Formula");
                elements[index].workFormula = extractAttribute(line, "WorkFormula");
                elements[index].mathFormula = extractAttribute(line, "MathFormula");
                elements[index].borderColor = ArbConvert.StrToInt(extractAttribute(line, "BorderColor"));
                elements[index].backColor = ArbConvert.StrToInt(extractAttribute(line, "BackColor"));
                elements[index].textColor = ArbConvert.StrToInt(extractAttribute(line, "TextColor"));

                value = extractAttribute(line, "LineStyle");
                values = SqlHelpers.copySequence(5);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    // The switch names the codes 1 to 5. If copySequence yields any other value,
                    // `throw null` raises a NullPointerException. The same holds for each
                    // switch-based lookup below with its own range.
                    switch (values[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "Single";
                            break;
                        case 3:
                            name = "Stroke";
                            break;
                        case 4:
                            name = "Point";
                            break;
                        case 5:
                            name = "DottedDashed";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].lineStyle = found;

                value = extractAttribute(line, "TextAlign");
                values = SqlHelpers.copySequence(3);
                // An unknown or missing TextAlign falls back to 2, Center.
                found = 2;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    switch (values[i]) {
                        case 1:
                            name = "Left";
                            break;
                        case 2:
                            name = "Center";
                            break;
                        case 3:
                            name = "Right";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].textAlign = found;

                value = extractAttribute(line, "LineAlign");
                values = SqlHelpers.copySequence(3);
                // An unknown or missing LineAlign falls back to 2, Middle.
                found = 2;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    switch (values[i]) {
                        case 1:
                            name = "Top";
                            break;
                        case 2:
                            name = "Middle";
                            break;
                        case 3:
                            name = "Bottom";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].lineAlign = found;

                value = extractAttribute(line, "FormatField");
                // Codes 1 to 27 map to format names, with 1 (None) as the fallback. updateBillFile
                // relies on 1 and 2 meaning None and NoBill.
                values = SqlHelpers.copySequence(27);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    switch (values[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "NoBill";
                            break;
                        case 3:
                            name = "NoBond";
                            break;
                        case 4:
                            name = "NoBranch";
                            break;
                        case 5:
                            name = "Text";
                            break;
                        case 6:
                            name = "Qty";
                            break;
                        case 7:
                            name = "Price";
                            break;
                        case 8:
                            name = "PriceDecimalZero";
                            break;
                        case 9:
                            name = "PriceSecondCurrency";
                            break;
                        case 10:
                            name = "PriceDecimalZeroCurrency";
                            break;
                        case 11:
                            name = "PriceCodeCurrency";
                            break;
                        case 12:
                            name = "PriceReal";
                            break;
                        case 13:
                            name = "Date";
                            break;
                        case 14:
                            name = "Time";
                            break;
                        case 15:
                            name = "DateTime";
                            break;
                        case 16:
                            name = "Day";
                            break;
                        case 17:
                            name = "IntToTime";
                            break;
                        case 18:
                            name = "NumberToText";
                            break;
                        case 19:
                            name = "NumberToTextLatin";
                            break;
                        case 20:
                            name = "NumberToTextSecond";
                            break;
                        case 21:
                            name = "Translation";
                            break;
                        case 22:
                            name = "TranslationLatin";
                            break;
                        case 23:
                            name = "CodeToText";
                            break;
                        case 24:
                            name = "NumberToBarcode";
                            break;
                        case 25:
                            name = "TextToQR";
                            break;
                        case 26:
                            name = "GuidToImage";
                            break;
                        case 27:
                            name = "CurrencyToImage";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].formatField = found;

                value = extractAttribute(line, "BorderStyle");
                values = SqlHelpers.copySequence(15);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    if (app.print.TemplateNames.u(values[i]).equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].borderStyle = found;

                value = extractAttribute(line, "SpecialField");
                values = SqlHelpers.copySequence(77);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    if (app.print.TemplateNames.w(values[i]).equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].specialField = found;

                value = extractAttribute(line, "ImageBox");
                values = SqlHelpers.copySequence(11);
                found = 1;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    switch (values[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "Whatsapp";
                            break;
                        case 3:
                            name = "Facebook";
                            break;
                        case 4:
                            name = "Twitter";
                            break;
                        case 5:
                            name = "Instagram";
                            break;
                        case 6:
                            name = "YouTube";
                            break;
                        case 7:
                            name = "Android";
                            break;
                        case 8:
                            name = "Apple";
                            break;
                        case 9:
                            name = "Web";
                            break;
                        case 10:
                            name = "Phone";
                            break;
                        case 11:
                            name = "Mobile";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].imageBox = found;

                value = extractAttribute(line, "SizePaper");
                values = SqlHelpers.copySequence(3);
                // An unknown or missing SizePaper falls back to 2, ThermalPaper.
                // shrinkForSmallPaper acts only on 1, GeneralPaper.
                found = 2;
                for (int i = 0; i < values.length; ++i) {
                    String name;
                    switch (values[i]) {
                        case 1:
                            name = "GeneralPaper";
                            break;
                        case 2:
                            name = "ThermalPaper";
                            break;
                        case 3:
                            name = "StickerPaper";
                            break;
                        default:
                            throw null;
                    }

                    if (name.equals(value)) {
                        found = values[i];
                        break;
                    }
                }

                elements[index].sizePaper = found;
                elements[index].fontName = extractAttribute(line, "FontName");
                elements[index].fontSize = ArbConvert.StrToInt(extractAttribute(line, "FontSize"));
                elements[index].bold = ArbConvert.StrToBool(extractAttribute(line, "IsFontBold"));
                elements[index].italic = ArbConvert.StrToBool(extractAttribute(line, "IsFontItalic"));
                elements[index].underline = ArbConvert.StrToBool(extractAttribute(line, "IsFontUnderline"));
                elements[index].strikeout = ArbConvert.StrToBool(extractAttribute(line, "IsFontStrikeout"));
                elements[index].transparent = ArbConvert.StrToBool(extractAttribute(line, "IsTransparent"));
                elements[index].zero = ArbConvert.StrToBool(extractAttribute(line, "IsZero"));
                elements[index].autoHide = ArbConvert.StrToBool(extractAttribute(line, "IsAutoHide"));
                // Elements read as right-to-left unless IsRightToLeft says otherwise.
                elements[index].rightToLeft = ArbConvert.StrToBool(extractAttribute(line, "IsRightToLeft"), true);
                ReportElement element = elements[index];
                // Width and height are raised to at least 1, so zero or negative sizes from the
                // template never reach layout.
                if (element.width < 1) {
                    element.width = 1;
                }

                if (element.height < 1) {
                    element.height = 1;
                }
            }
        } else if (line.trim().indexOf("<".concat("Information")) == 0) {
            // The byte builders overwrite this value with their own argument when they run.
            this.alignment = ArbConvert.StrToInt(extractAttribute(line, "VersionCode"));
        }

    }

    /**
     * Loads a template into elements, which the caller must pre-fill with non-null slots. Failures
     * to open or read the file propagate as IOException.
     */
    public void loadReport(String name, ReportElement[] elements, boolean isPath) throws IOException {
        // Only type is reset here. The other fields keep their earlier values until
        // parseReportLine overwrites them for a slot it fills.
        for (int i = 0; i < elements.length; ++i) {
            elements[i].type = 1;
        }

        String path;
        // When isPath is true, name is opened as a full file path. Otherwise the file is looked up
        // under the reports folder in internal storage, as name plus ".rpg".
        if (isPath) {
            path = name;
        } else {
            String fileName = SqlHelpers.concatTwo(name, ".rpg");
            if (fileName.equals("")) {
                path = null;
            } else {
                String relativePath = SqlHelpers.appendTwo(new StringBuilder().append(StoragePaths.getDatabaseFolder()).append("reports"), File.separator, fileName);
                File file = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity), relativePath);
                if (file.exists()) {
                    path = file.getPath();
                } else {
                    // A missing file sets path to "", which the next step takes as a request to
                    // use the assets.
                    path = "";
                }
            }
        }

        InputStreamReader reader;
        if (!path.equals("")) {
            ArbGlobal.addMes("----------loadFile: ".concat(path));
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            reader = new InputStreamReader(new FileInputStream(path));
        } else {
            // Fall back to the report bundled in the assets
            ArbGlobal.addMes("----------loadFile Assets: " + name);
            reader = new InputStreamReader(AppContext.mainActivity.getAssets().open("reports/" + name + ".rpg"));
        }

        BufferedReader bufferedReader = new BufferedReader(reader);

        try {
            String line;
            // Lines are handed to parseReportLine in file order, so for the same index number a
            // later line replaces what an earlier one wrote.
            do {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                parseReportLine(line, elements);
            } while (true);
        } finally {
            // Both readers are closed even if parsing throws. Closing the outer reader first also
            // closes the reader inside it.
            bufferedReader.close();
            reader.close();
        }

    }
}
