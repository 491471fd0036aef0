package arb.mhm.arbstandard;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for files and for resources looked up by name.
 */
public class ArbFile {

    private static int getID(Context context, String name, String type) {
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            ArbGlobal.addError("ArbFile001", e);
            return 0;
        }
    }

    /** The raw resource of that name, or 0 when there is none. */
    public static int getRawID(Context context, String name) {
        return getID(context, name, "raw");
    }

    /** The view id of that name (views of a layout looked up by a built name), or 0. */
    public static int getLayoutID(Context context, String name) {
        return getID(context, name, "id");
    }

    public static int getDrawableID(Context context, String name) {
        return getID(context, name, "drawable");
    }

    public static boolean copyFileSystem(InputStream in, File dest) {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbFile002", e);
            return false;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean copyFileSystem(File source, File dest) {
        try {
            return copyFileSystem(new FileInputStream(source), dest);
        } catch (Exception e) {
            ArbGlobal.addError("ArbFile003", e);
            return false;
        }
    }

    /** Replaces the characters a file name may not hold. */
    public static String correctFileTitle(String title) {
        return title.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_").trim();
    }

    /** The MIME type of a file extension, such as "application/pdf" for "pdf". */
    public static String getTypeApp(Context context, String ext) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase().replace(".", ""));
        return type == null ? "*/*" : type;
    }

    /** The lines of a raw text resource. */
    public static String[] getFileArray(Context context, int rawID) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawID), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(ArbConvert.removeBOM(line));
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFile004", e);
        }
        return lines.toArray(new String[0]);
    }

    /** The text of a raw resource. */
    public static String getFileText(Context context, int rawID) {
        StringBuilder text = new StringBuilder();
        for (String line : getFileArray(context, rawID)) {
            if (text.length() > 0) text.append('\n');
            text.append(line);
        }
        return text.toString();
    }
}
