/*
 * Screen that lists print style previews for one report type. onCreate reads the report type, file
 * and isLatin from the extras and loads names from the matching raw resource. It keeps names with
 * or without the "ar" tag by the active index, then with or without the "a4" tag by A4 mode, and
 * adds one clickable image per remaining name. Images come from JPG assets in the "view" folder,
 * whose listing is cached in assetFiles on first use.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public class StylePrint extends ScreenBaseActivity
{
    /**
     * Set from the fileReport extra and shown after the menu title.
     */
    public String reportFile = "";
    public boolean isLatin = false;
    /**
     * Cached listing of the view asset folder; stays null until listAssets succeeds.
     */
    public String[] assetFiles = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_style);
        try
        {
            String typeReport = getExtrasStr("typeReport");
            reportFile = getExtrasStr("fileReport");
            isLatin = getExtrasBool("isLatin");

            setLayoutColorAndLang();
            ArbGlobal.addMes("TypeReport: " + typeReport);
            boolean isA4 = AppContext.isA4Mode();

            ImageView imgBack = (ImageView)findViewById(R.id.back_btn);
            imgBack.setOnClickListener(new ActivityClickListener(this, 0));

            TextView mainMu = (TextView)findViewById(R.id.main_menu);
            mainMu.setOnClickListener(new MenuClickListener(6));
            mainMu.setOnLongClickListener(new ActionLongClickListener(this, 1));

            // The raw resource name is built from the lower-cased report type, so "Bill" reads
            // print_bill.
            int rawID = ArbFile.getRawID(this, "print_" + typeReport.toLowerCase());
            LinearLayout printViews = (LinearLayout)findViewById(R.id.print_views);
            String[] sourceList = ArbFile.getFileArray(this, rawID);

            mainMu.setText(getLang(R.string.MenuAllPrints) + " / " + reportFile);
        String[] prints = null;
        // Active index 1 keeps only names tagged "ar"; any other index keeps only untagged ones.
        int aType = AppOptions.getActiveIndex(isLatin);
        if (aType == 1) {
            int count = 0;
            for (int i = 0; i < sourceList.length; i++)
            {
                if (containsLangTag(sourceList[i], "ar")) {
                    count++;
                }
            }

            if (count != 0) {
                prints = new String[count];
                // Each filter counts matches first, then fills an array of that size; starting at
                // -1 lets the pre-increment put the first match at index 0.
                count = -1;
                for (int i = 0; i < sourceList.length; i++)
                {
                    if (containsLangTag(sourceList[i], "ar")) {
                        count++;
                        prints[count] = sourceList[i];
                    }
                }
            }
        } else {
            int count = 0;
            for (int i = 0; i < sourceList.length; i++)
            {
                if (!containsLangTag(sourceList[i], "ar")) {
                    count++;
                }
            }

            if (count != 0) {
                prints = new String[count];
                count = -1;
                for (int i = 0; i < sourceList.length; i++)
                {
                    if (!containsLangTag(sourceList[i], "ar")) {
                        count++;
                        prints[count] = sourceList[i];
                    }
                }
            }
        }

        String[] printsF = null;

        // The second filter runs the same way on the first one's result, using the "a4" tag.
        if (isA4) {
            int count = 0;
            for (int i = 0; i < prints.length; i++)
            {
                if (containsLangTag(prints[i], "a4")) {
                    count++;
                }
            }

            if (count != 0) {
                printsF = new String[count];
                count = -1;
                for (int i = 0; i < prints.length; i++)
                {
                    if (containsLangTag(prints[i], "a4")) {
                        count++;
                        printsF[count] = prints[i];
                    }
                }
            }
        } else {
            int count = 0;
            for (int i = 0; i < prints.length; i++) {
                if (!containsLangTag(prints[i], "a4")) {
                    count++;
                }
            }
            if (count != 0) {
                printsF = new String[count];
                count = -1;
                for (int i = 0; i < prints.length; i++) {
                    if (!containsLangTag(prints[i], "a4")) {
                        count++;
                        printsF[count] = prints[i];
                    }
                }
            }

        }
        // One image per kept name, scaled to the row height with its width following the bitmap.
        for (int i = 0; i < printsF.length; i++) {
                ArbGlobal.addMes(printsF[i]);
                ImageView printImg = new ImageView(this);
                printImg.setImageBitmap(loadBitmap(printsF[i]));

                printImg.setPadding(10, 0, 10, 0);
                ViewGroup.LayoutParams rowLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                printImg.setLayoutParams(rowLayoutParams);
                printImg.setAdjustViewBounds(true);
                // The name rides along as the view tag for the click listener.
                printImg.setTag(printsF[i]);
                printImg.setOnClickListener(new CardActionClickListener(this, 5));
                printViews.addView(printImg);
            }

            // Hidden only once every image is added; an exception anywhere above skips this and
            // leaves the message visible.
            View linearLayoutMessage = findViewById(R.id.message_card);
            linearLayoutMessage.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc707", ex);
        }
    }

    /**
     * True when lang appears as a tag after an underscore: before a dot, before another
     * underscore, or at the end. With "ar", "bill_ar.x" matches at index 4, and "bill_ar" matches
     * because "_ar" starts at 4, its length 7 minus 3. A name starting with the tag fails the
     * first two tests.
     */
    public static boolean containsLangTag(String src, String lang)
    {
        return (src.indexOf("_" + lang + ".") > 0) || (src.indexOf("_" + lang + "_") > 0) || (src.indexOf(new StringBuilder().append("_").append(lang).toString()) == src.length() - 3);
    }

    public final Bitmap loadBitmap(String srcBmp)
    {
        Bitmap result = null;
        try
        {
            // The name gets .jpg appended and is compared to the asset listing ignoring case; no
            // match leaves the result null.
            String nFileType = srcBmp + ".jpg";
            try
            {
                // If the listing fails, assetFiles stays null, the loop throws, and the catch logs
                // and returns null.
                if (this.assetFiles == null) {
                    listAssets();
                }

                for (int i = 0; i < this.assetFiles.length; i++)
                {
                    if (this.assetFiles[i].toLowerCase().equals(nFileType.toLowerCase())) {

                        result = decodeAsset(srcBmp + ".jpg");

                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                result = null;
                ArbGlobal.addError("Acc1094", ex);
                return result;
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1094", ex);
        }
        return result;
    }

    public final Bitmap decodeAsset(String nfileName)
    {
        Bitmap result = null;
        try
        {

            // Rechecks the name against the listing ignoring case, then opens it under view/ using
            // the name as given.
            if (this.assetFiles == null) {
                listAssets();
            }

            for (int i = 0; i < this.assetFiles.length; i++)
            {
                if (this.assetFiles[i].toLowerCase().equals(nfileName.toLowerCase()))
                {
                    InputStream istr = AppContext.mainActivity.getAssets().open("view/" + nfileName);
                    try
                    {
                        result = BitmapFactory.decodeStream(istr);
                    }
                    finally
                    {
                        // The stream is closed even when decoding throws; any failure yields null.
                        istr.close();
                    }
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            result = null;
            ArbGlobal.addError("Acc1094", ex);
        }
        return result;
    }

    /**
     * Lists the view asset folder into assetFiles; on failure the field keeps its old value.
     */
    public final void listAssets()
    {
        try
        {
            this.assetFiles = AppContext.mainActivity.getAssets().list("view");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1094", ex);
        }
    }

}
