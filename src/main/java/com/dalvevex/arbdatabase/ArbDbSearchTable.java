/*
 * Shows a search-list dialog over an ArbDbStyleActivity and opens a record screen from it. Each
 * execute overload inflates the shared layout, applies language and colours, binds the given
 * adapter to the list and shows the dialog, and close dismisses it. openCard starts an activity of
 * the given class. Unless the connection type is SQLite2, it first checks the database connection
 * on a worker thread. The add button gets its target class from an OnGetClass callback set through
 * setOnGetClass.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbSQLClass;

public class ArbDbSearchTable {

    /**
     * Created once in the constructor and reused by every execute and close call on this instance.
     */
    public Dialog dialog;

    private ArbDbStyleActivity act;

    /**
     * Supplies the activity class for the add button; while it is null, the add button opens
     * nothing.
     */
    public OnGetClass mOnGetClass;

    public ArbDbSearchTable(ArbDbStyleActivity activity) {

        dialog = new Dialog(activity);

        act = activity;

    }

    /**
     * Shorthand that hides the search row and search box and lets a touch outside the dialog close
     * it.
     */
    public void execute(ArbDbBoxAdapter adapter) {

        execute(adapter, false, true);

    }

    public void execute(ArbDbBoxAdapter adapter, boolean isShowSearch, boolean isTouchClose) {

        try {

            // Android requires window features to be requested before setContentView, so these two
            // calls must stay in this order.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_search_table);

            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);

            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

            dialog.setTitle(ArbDbGlobal.getLang(R.string.integrated_billing));
            dialog.setCanceledOnTouchOutside((isTouchClose) ? true : false);

            // With isShowSearch true, both search views keep the visibility set in the layout;
            // only false hides them.
            if (!isShowSearch) {

                dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
                dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);

            }

            ListView listT = (ListView) dialog.findViewById(R.id.listArbSearch);

            listT.setAdapter(adapter);

            dialog.show();

        } catch (Exception ex) {

            // Any failure while building or showing the dialog is logged under this code and not
            // rethrown, so callers get no signal.
            ArbDbGlobal.addError("DB024", ex);

        }

    }

    public void execute(ArbDbEditAdapter adapter, boolean isAddView) {

        try {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_search_table);

            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);

            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

            dialog.setTitle(ArbDbGlobal.getLang(R.string.integrated_billing));
            dialog.setCanceledOnTouchOutside(true);

            // A click on the add icon always goes through card_dialog_click; only its visibility
            // depends on isAddView.
            ImageView addImg = (ImageView) dialog.findViewById(R.id.imageAdd);
            addImg.setOnClickListener(new card_dialog_click());

            // With isAddView false the icon keeps the visibility set in the layout.
            if (isAddView) {

                addImg.setVisibility(View.VISIBLE);

            }

            ListView listT = (ListView) dialog.findViewById(R.id.listArbSearch);

            listT.setAdapter(adapter);

            dialog.show();

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB024", ex);

        }

    }

    public void close() {

        try {

            dialog.dismiss();

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB024", ex);

        }

    }

    /**
     * Starts activity cls for a record, passing guid or find as chosen in openCard2; a null cls
     * does nothing.
     */
    public void openCard(final String guid, final String find, final Class<?> cls) {


        if (cls == null) return;

        try {

            // For SQLite2 the activity opens at once on the calling thread, with no connection
            // check and no progress dialog.
            if (ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.SQLite2) {

                openCard2(guid, find, cls);

            } else {

                final ProgressDialog progress = ProgressDialog.show(
                        act, "",
                        ArbDbGlobal.getLang(R.string.meg_open_please_wait),
                        true);

                // The connection check runs off the UI thread, and startActivity is then posted
                // back to the UI thread through runOnUiThread.
                new Thread() {

                    public void run() {

                        try {

                            boolean isCon = ArbDbGlobal.isCheckConnect(act);

                            if (isCon) {

                                act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {

                                            openCard2(guid, find, cls);

                                        } catch (Exception ex) {

                                            ArbDbGlobal.addError("DB358", ex);

                                        }
                                    }

                                });

                            } else {

                                // When the check fails, no activity is started and the user gets a
                                // connection-error message.
                                ArbDbGlobal.showMes(R.string.meg_error_connecting_database);

                            }

                        } catch (Exception ex) {

                            ArbDbGlobal.addError("DB357", ex);

                        } finally {

                            // Runs on every exit from the worker, so the progress dialog is
                            // cancelled whether the check passed, failed or threw.
                            progress.cancel();

                        }
                    }
                }.start();

            }

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB359", ex);

        }

    }

    private void openCard2(String guid, String find, Class<?> cls) {


        if (cls == null) return;

        try {

            ArbDbGlobal.addMes("openCard:" + guid);
            ArbDbGlobal.addMes("openCard:" + find);

            Intent myIntent = new Intent(act, cls);

            // Example: the add button passes the all-zero GUID and "", so the intent carries
            // Name="" and no GUID extra. Any other non-empty guid is sent as GUID, and find is not
            // sent.
            if (guid.equals("00000000-0000-0000-0000-000000000000") || guid.equals("")) {

                myIntent.putExtra("Name", find);

            } else {

                myIntent.putExtra("GUID", guid);

            }

            act.startActivity(myIntent);

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB140", ex);

        }

    }

    public void setOnGetClass(OnGetClass onGetClass) {

        mOnGetClass = onGetClass;

    }

    /**
     * Despite its name it only reads. It returns the callback's class, or null when no callback is
     * set, and null makes openCard return at once.
     */
    public Class<?> setGetClass() {

        Class<?> cls = null;

        if (mOnGetClass != null) {
            cls = mOnGetClass.onGetClass();
        }

        return cls;

    }

    public interface OnGetClass {

        public Class<?> onGetClass();

    }

    private class card_dialog_click implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            try {

                // Passes an empty find and takes the target class from the callback at click time.
                openCard("00000000-0000-0000-0000-000000000000", "", setGetClass());

            } catch (Exception ex) {

                ArbDbGlobal.addError("DB389", ex);

            }

        }

    }

}
