/*
 * Shows a print-preview dialog for a report item and connects its title and buttons to listeners
 * that receive this preview. The constructor builds and shows the dialog, then starts a background
 * task behind a progress dialog. The static helpers take the preview as an argument and read its
 * activity, callback, item and bitmaps. startSync starts a second background task only when a
 * callback exists and the storage check passes. recycleBitmaps frees the held images, and
 * getDisplayName builds a name from the item's title and subtitle according to a setting.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillPreview {

    public ScreenBaseActivity activity;
    public LinearLayout bottomLayout;
    public BillReportBase callback;
    /**
     * Entries may be null. recycleBitmaps recycles each entry and then sets the whole array to
     * null.
     */
    public Bitmap[] bitmaps;
    public AccountSnapshot item;
    /**
     * Stays an empty string unless the constructor receives a non-empty note.
     */
    public String note = "";
    public boolean flag;
    public String guid;
    /**
     * Set to true just before the loading thread is started.
     */
    public boolean loaded = false;
    public LocalizedDialog dialog;

    public BillPreview(ScreenBaseActivity activity, String guid, BillReportBase callback, AccountSnapshot item, boolean flag, String note) {
        try {
            // A null item is replaced by an empty snapshot titled with the no-data text, so the
            // title code below always has an item to read.
            if (item == null) {
                item = new AccountSnapshot(0);
                item.title = AppContext.translate(R.string.noReturnData);
            }
            ArbGlobal.addMes("GeneralPreview");

            this.activity = activity;
            this.item = item;
            this.callback = callback;
            this.guid = guid;
            this.flag = flag;

            if (!note.equals(""))
                this.note = note;

            dialog = new LocalizedDialog(activity, R.layout.dialog_print_preview, 0, 2);

            // Example: title "Sales" with subtitle "Branch A" gives "Sales / Branch A". An empty
            // subtitle leaves just the title.
            String fullTitle = item.title;
            if (!item.subtitle.equals(""))
                fullTitle += " / " + item.subtitle;

            TextView titleLabel = dialog.findViewById(R.id.txt_actionbar_title);
            titleLabel.setText(fullTitle);
            // Each listener receives this preview or a number that selects its action. The four
            // image buttons use PrintButtonListener modes 0 to 3.
            titleLabel.setOnClickListener(new MenuClickListener(8));
            titleLabel.setOnLongClickListener(new ItemLongClickListener(BillPreview.this, 15));
            ((ImageView) dialog.findViewById(R.id.btn_actionbar_OK)).setOnClickListener(new PrintButtonListener(BillPreview.this, 0));
            ((ImageView) dialog.findViewById(R.id.btn_print)).setOnClickListener(new PrintButtonListener(BillPreview.this, 1));
            ((ImageView) dialog.findViewById(R.id.btn_mail)).setOnClickListener(new PrintButtonListener(BillPreview.this, 2));
            ((ImageView) dialog.findViewById(R.id.btn_bluetooth)).setOnClickListener(new PrintButtonListener(BillPreview.this, 3));
            bottomLayout = dialog.findViewById(R.id.ll_print_bottom);

            dialog.setOnDismissListener(new DismissDispatcher(BillPreview.this, 3));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            if (loaded) return;
            loaded = true;

            ProgressDialog pd = ProgressDialog.show(activity, "", AppContext.translate(R.string.refreshingReportData), true);
            Thread thread = new BackgroundTask3(BillPreview.this, pd, 5);
            thread.start();

        } catch (Exception e) {
            // A failure anywhere in the setup is logged rather than thrown, so the caller still
            // gets an object whose later fields, such as dialog, may be unset.
            ArbGlobal.addError("Acc875", e);
        }
    }

    /**
     * Does nothing without a callback, or when AppStorage.checkWritableOrWarn returns false.
     * Otherwise it shows a progress dialog and passes the size, the language flag and that dialog
     * to a DialogTask thread in mode 0.
     */
    public static void startSync(BillPreview preview, String size, boolean isEnglish) {
        ScreenBaseActivity activity = preview.activity;
        if (preview.callback == null) return;
        if (!AppStorage.checkWritableOrWarn(activity, activity.getLang(R.string.makeSureDeviceFormatted), true))
            return;

        ProgressDialog pd = ProgressDialog.show(activity, "", AppContext.translate(R.string.refreshingReportData), true);
        (new DialogTask(preview, size, isEnglish, pd, 0)).start();

    }

    /**
     * Recycles the bitmaps held in memory and clears the array.
     */
    public static void recycleBitmaps(BillPreview preview) {
        // Recycles each non-null bitmap and clears its slot before dropping the array, so a second
        // call finds null and does nothing.
        try {
            if (preview.bitmaps != null) {
                for (int i = 0; i < preview.bitmaps.length; i++) {
                    if (preview.bitmaps[i] != null) {
                        AppContext.recycleBitmap(preview.bitmaps[i]);
                        preview.bitmaps[i] = null;
                    }
                }
                preview.bitmaps = null;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc339", e);
        }
    }

    /**
     * With isShowNameReportSend on, the title and subtitle are joined with "=", for example
     * "Sales=Branch A". With it off, the subtitle alone is used when it is present, and otherwise
     * the title.
     */
    public static String getDisplayName(BillPreview preview) {
        AccountSnapshot item = preview.item;
        String fullTitle;
        if (SettingsActivity.isShowNameReportSend) {
            fullTitle = item.title;
            if (!item.subtitle.equals(""))
                fullTitle += "=" + item.subtitle;
        } else {
            if (!item.subtitle.equals(""))
                fullTitle = item.subtitle;
            else
                fullTitle = item.title;
        }
        return fullTitle;
    }

}
