/*
 * Handles the keyboard's search action for several kinds of screen. The method code fixed at
 * construction picks the screen kind, and the stored object is cast to match it. Each case starts
 * with handled set to false, so editor actions other than IME_ACTION_SEARCH are left to the
 * default behaviour. In cases 0, 1, 3 and the default, handled becomes true only when the search
 * work finishes without an exception. Exceptions are logged under that case's tag.
 */
package acc.db.accapp;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final Object object;
    public final int method;

    public EditorActionListener(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled;
        switch (method){

            case 0:

                handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                try {
                    // The cast throws when the object is not a DbLookupEditText. The catch logs it
                    // and the event stays unhandled.
                    DbLookupEditText dlv = ((DbLookupEditText)object);
                     // The typed text is passed as the search term with an empty second argument.
                     // The keyboard is hidden only after the list is shown.
                     dlv.showSearchList(
                        dlv.searchEditText.getStr(), "");
                    dlv.activity.hideKeyboard();
                    handled = true;
                } catch (Exception ex) {
                    ArbGlobal.addError("DB159", ex);
                }
            }
            break;
            case 1 :

                handled = false;


            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                try {

                    ((SearchDialog) object)
                        .applyFilter(((SearchDialog) object)
                                .searchEdit
                                .getText().toString());
                    ((SearchDialog) object).activity
                            .hideKeyboard();
                    handled = true;
                } catch (Exception ex) {
                    ArbGlobal.addError("DB159", ex);
                }
            }
            break;

             case 2:
                handled = false;

            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                // This case has no try. handled becomes true for any search action, even when
                // searchAndSelect returns false, and the keyboard is hidden only when it returns
                // true.
                if(SearchableListScreen.searchAndSelect(
                        (SearchableListScreen) object))
                    ((SearchableListScreen) object).hideKeyboard();
                handled = true;
            }
                break;
            case 3: handled = false;

            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                try {
                    ((FingerprintLogin) object)
                        .findCustomer(((ArbDBEditText) ((FingerprintLogin) object)
                                .keyGenerator).getStr());

              handled = true;
                } catch (Exception ex) {
                 ArbGlobal.addError("Acc298", ex);
                }
            }
            break;
            default:


                handled = false;

            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                try {
                    // The input is trimmed before the lookup, so surrounding spaces do not affect
                    // the match.
                    String barcode = ((ListMaterials) object)
                            .barcodeEdit.getText().toString().trim();
                    DialogTexts td = MaterialQueries
                            .findBarcodeInfo(barcode);
                    // A non-empty title from the barcode lookup replaces the typed text, so
                    // findMaterial searches by the resolved value. Otherwise it searches by the
                    // trimmed input.
                    if (!td.title.equals(""))
                        barcode = td.title;
                    ((ListMaterials) object)
                            .itemSelector.findMaterial(barcode);


                            handled = true;

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc800", ex);
                }
            }
            break;
        }
        return handled;
    }
}
