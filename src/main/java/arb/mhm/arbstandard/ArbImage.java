/*
 * Scales, loads and frees bitmaps. The fixed-size scaler clamps each side to at least one pixel.
 * The longest-side scaler works out the other side from the width-to-height ratio and then calls
 * the fixed-size scaler.
 */
package arb.mhm.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Static bitmap helpers.
 */
public class ArbImage {

    public static Bitmap getResizedBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) newWidth), Math.max(1, (int) newHeight), true);
    }

    /** Scales the bitmap so that its longer side is maxSize, keeping its proportions. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, float maxSize) {
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        // For a 400x200 image and maxSize 100 the ratio is 2, which gives 100x50; a portrait or
        // square image keeps maxSize as its height.
        if (ratio > 1) {
            return getResizedBitmap(bitmap, maxSize, maxSize / ratio);
        }
        return getResizedBitmap(bitmap, maxSize * ratio, maxSize);
    }

    /** The picture an image picker returned in its intent. */
    public static Bitmap getBitmapSdcard(Activity activity, Intent data) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static Bitmap getDrawable(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static void freeBitmap(Bitmap bitmap) {
        // A null bitmap or one that is already recycled is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
