/*
 * Static helpers that send a bitmap or a file to other apps through ACTION_SEND choosers. File
 * sharing copies the source into a share_file folder and turns the copy into a URI: a content URI
 * on Android 7 and later, a file URI before that. shareFile then attaches it with a MIME type from
 * ArbFile and can pin a target package and a WhatsApp contact, while shareWhatsapp tries the two
 * WhatsApp packages in an order set by p_basic. Each share first calls startShare, which relaxes
 * the StrictMode file-URI check at most once per process through the static isStartShare flag.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

public class ArbShare
{
    /**
     * True until the first startShare call; shared by every caller in the process.
     */
    private static boolean isStartShare = true;

    private static Uri getImageUri(Context context, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap is inserted into the device image store with title "Title", and the returned
        // path string becomes the shared URI.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public static Uri getUri(Context context, File inputFile)
    {
        File outputFile;
        // From API 24 the copy goes into the app cache and is exposed through FileProvider, which
        // needs a provider declared with authority packageName + ".fileprovider"; older versions
        // copy to external storage and hand out a file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            outputFile = new File(context.getCacheDir(), "share_file");
            outputFile.mkdirs();
            outputFile = new File(outputFile, inputFile.getName());
            // An earlier copy with the same name is deleted first, so sharing a same-named file
            // replaces the previous copy.
            if (outputFile.exists())
                outputFile.delete();
            ArbFile.copyFileSystem(inputFile, outputFile);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
        }
        else
        {
            outputFile = new File(Environment.getExternalStorageDirectory(), "share_file");
            outputFile.mkdirs();
            outputFile = new File(outputFile, inputFile.getName());
            if (outputFile.exists())
                outputFile.delete();
            ArbFile.copyFileSystem(inputFile, outputFile);
            return Uri.fromFile(outputFile);
        }
    }

    public static boolean shareFile(Context context, File fileName, String fileExt)
    {
        return shareFile(context, fileName, fileExt, "", "");
    }

    public static void shareImage(Context context, Bitmap image)
    {
        try
        {
            startShare();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(context, image));
            context.startActivity(Intent.createChooser(intent, "Share Image"));
        }
        catch (Exception e)
        {
            ArbGlobal.addError("ArbStandard085", e);
        }
    }

    public static boolean shareWhatsapp(Context context, File p_file, String p_fileExt, String p_phone, boolean p_basic)
    {
        // p_basic true tries com.whatsapp.w4b first and false tries com.whatsapp first; the other
        // package is tried only when the first call returns false, which shareFile does only after
        // catching an exception.
        if (p_basic)
        {
            if (shareFile(context, p_file, p_fileExt, p_phone, "com.whatsapp.w4b"))
                return true;
            else
                return shareFile(context, p_file, p_fileExt, p_phone, "com.whatsapp");
        }
        else
        {
            if (shareFile(context, p_file, p_fileExt, p_phone, "com.whatsapp"))
                return true;
            else
                return shareFile(context, p_file, p_fileExt, p_phone, "com.whatsapp.w4b");
        }
    }

    public static void startShare()
    {
        if (isStartShare)
        {
            // Cleared before the attempt, so a failed reflective call is not retried.
            isStartShare = false;

            try
            {
                // Lets file:// URIs be passed to other apps without a FileUriExposedException
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public static boolean shareFile(Context context, File fileName, String fileExt, String phone, String app)
    {
        try
        {
            startShare();

            // Lower-cased so the MIME lookup gets, for example, "pdf" for "PDF".
            fileExt = fileExt.toLowerCase();

            String typeMime = ArbFile.getTypeApp(context, fileExt);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, getUri(context, fileName));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName.getName());
            shareIntent.setType(typeMime);
            // An empty app leaves the chooser open to every handler, and an empty phone adds no
            // contact extra; for phone "123" the jid extra is "123" followed by the WhatsApp
            // address suffix.
            if (!app.equals(""))
                shareIntent.setPackage(app);
            if (!phone.equals(""))
                shareIntent.putExtra("jid", phone + "@s.whatsapp.net");
            context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
        catch (Exception e)
        {
            // Any exception, including one from a null argument, is logged as ArbStandard096 and
            // returns false; true only means the chooser was started.
            ArbGlobal.addError("ArbStandard096", e);
            return false;
        }
        return true;
    }
}
