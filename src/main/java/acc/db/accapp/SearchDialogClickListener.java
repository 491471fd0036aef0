/*
 * Handles clicks in a SearchDialog by mode: mode 0 opens the customer card for the typed text, and
 * any other mode filters the dialog's list by that text and hides the keyboard. Both modes read
 * the text from owner.searchEdit, so the dialog's fields must be set before a click, and each mode
 * logs its own error code on failure.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class SearchDialogClickListener implements View.OnClickListener{

    public final int mode ;
    public final SearchDialog owner ;
    public SearchDialogClickListener(SearchDialog owner, int mode){
        this.mode = mode ;
        this.owner = owner ;
    }

    @Override
    public final void onClick(View view) {

        switch (mode)
        {

            case 0 :
                SearchDialog sd = this.owner ;
                try {
                    String searchText = sd.searchEdit.getStr();
                    Class<CardCustomers> resultStartClass = null;
                    // The card opens only when the dialog has a result listener, appType is not 8
                    // and the user may view card_customers; if any test fails resultStartClass
                    // stays null and the click does nothing.
                    if (sd.resultListener != null && AppStorage.appType != 8
                            && AppStorage.isViewIdState("card_customers")) {
                        resultStartClass = acc.db.accapp.CardCustomers.class;
                    }
                    if (resultStartClass != null) {
                        try {
                            // On an SQLite2 connection the card opens at once on this thread;
                            // other connections show an indeterminate wait dialog and hand it,
                            // with the text and card class, to a SyncWorker thread.
                            if (sd.db.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                                sd.openCard(searchText, resultStartClass);
                            } else {
                                ProgressDialog progressDialog = ProgressDialog.show(sd.activity, "",
                                        AppContext.translate(R.string.waitServerMessage), true);
                                new SyncWorker(sd, searchText, resultStartClass, progressDialog).start();
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB359", ex);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB389", ex);
                }


                break ;
            default :
                SearchDialog sd2 = this.owner ;
                try {
                    String textString = sd2.searchEdit.getText().toString();
                    sd2.applyFilter(textString);
                    sd2.activity.hideKeyboard();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB159", ex);
                }
        }
    }
}
