/*
 * Click handler for ReportPreview buttons. The action fixed at construction selects export, email,
 * close, print, barcode generation, or the search toggle, which any other value gets. Export,
 * email and print are all started with false. Barcode generation shows an indeterminate progress
 * dialog and hands the work to BackgroundTask3 in mode 17.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import arb.mhm.arbstandard.ArbGlobal;

public final class PreviewClickListener implements View.OnClickListener {

    /**
     * 0 export, 1 email, 2 close, 3 print, 4 barcode; any other value toggles search.
     */
    public final int action;
    public final ReportPreview preview;


    public PreviewClickListener(ReportPreview preview, int action) {
        this.action = action;
        this.preview = preview;
    }


    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                preview.startExport(false);
                break;
            }


            case 1: {
                preview.startEmail(false);
                break;
            }


            case 2: {
                preview.finish();
                break;
            }


            case 3: {
                preview.startPrint(false);
                break;
            }


            case 4:// Generate barcode
            {
                try {
                    ProgressDialog pd = ProgressDialog.show(preview, "",
                            preview.getLang(R.string.generatingbarcode), true);

                    // The dialog is shown before the thread starts and is passed to it; this
                    // handler does not dismiss it.
                    new BackgroundTask3(this, pd, 17).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc454", e);
                }
                break;
            }


            default:// Find
            {
                ReportPreview f = preview;

                try {
                    // loadingDone acts as the search toggle. When it is true, the search box is
                    // showing. A click then hides the box, restores the header and applies the
                    // search. Otherwise the click opens an empty, focused box and raises the
                    // keyboard.
                    if (f.loadingDone) {
                        f.loadingDone = false;
                        f.findViewById(R.id.headerScroll).setVisibility(View.VISIBLE);
                        f.searchEdit.setVisibility(View.GONE);
                        ReportPreview.applySearch(f);
                    } else {
                        f.loadingDone = true;
                        f.findViewById(R.id.headerScroll).setVisibility(View.GONE);
                        f.searchEdit.setVisibility(View.VISIBLE);
                        f.searchEdit.setText("");
                        f.searchEdit.requestFocus();

                        InputMethodManager ipm = (InputMethodManager)
                                f.getSystemService(Context.INPUT_METHOD_SERVICE);

                        // If the input service is unavailable, the search box still shows but the
                        // keyboard is not forced open.
                        if (ipm != null) {
                            ipm.toggleSoftInput(0, 0);
                            ipm.showSoftInput(f.searchEdit, InputMethodManager.SHOW_FORCED);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1076", e);
                }
                break;
            }
        }
    }
}
