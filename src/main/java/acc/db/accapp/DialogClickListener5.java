/*
 * Runs one of three click handlers, chosen by mode. Modes 0 and 1 show a dialog that cannot be
 * cancelled, holding an empty edit box where the user types a description; the dialog is built on
 * the BondActivity or ScreenBaseActivity stored in payload. Any other mode opens CardCustomers
 * from the MapDelivery held in contextRef and passes payload as the GUID extra. In the description
 * dialog, the save button goes to a DialogClickListener3 that holds this listener and the edit
 * box, and cancel goes to a DialogClickListener4. Each branch logs its exceptions instead of
 * throwing them.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click listener that groups several button handlers, chosen by mode.
 */
public final class DialogClickListener5 implements View.OnClickListener {
    /** Selects which handler runs. */
    public final int mode;
    /** Screen used by the default handler. */
    public final Object contextRef;
    /** Screen for modes 0 and 1, customer GUID otherwise. */
    public final Object payload;

    /**
     * Creates a listener with a reference to the owner screen.
     *
     * @param contextRef Screen used by the default handler.
     * @param payload Screen for modes 0 and 1, customer GUID otherwise.
     * @param mode Selects which handler runs.
     */
    public DialogClickListener5(Object contextRef, Object payload, int mode) {
        this.mode = mode;
        this.contextRef = contextRef;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        // Each branch casts a field before its try block, so mode must match the object types
        // passed in; a mismatch throws ClassCastException to the caller instead of being logged.
        switch (this.mode) {
            case 0: {
                BondActivity activity = (BondActivity)this.payload;
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle(AppContext.translate(R.string.description_dialog_title));
                    alertDialog.setMessage(AppContext.translate(R.string.description_dialog_message));
                    alertDialog.setCancelable(false);
                    final EditText EditDesc = new EditText(activity);
                    // The edit box fills the dialog's width, keeps its own text height and has a
                    // 10-pixel margin on each side.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(10, 10, 10, 10);
                    EditDesc.setLayoutParams(llp);
                    EditDesc.setText("");
                    alertDialog.setView(EditDesc);
                    // Mode 3 tells DialogClickListener3 that this save comes from the BondActivity
                    // branch; the ScreenBaseActivity branch passes mode 4.
                    alertDialog.setPositiveButton(AppContext.translate(R.string.btn_save_description), new DialogClickListener3(this, EditDesc, 3));
                    // This branch's cancel button uses DialogClickListener4 mode 27; the other
                    // description branch uses 29.
                    alertDialog.setNegativeButton(AppContext.translate(R.string.txt_cancel), new DialogClickListener4(27));
                    alertDialog.create().show();
                } catch (Exception e) {
                    ArbGlobal.addError("DB516", e);
                }
                return;
            }
            case 1: {
                ScreenBaseActivity activity = (ScreenBaseActivity)this.payload;
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setTitle(AppContext.translate(R.string.description_dialog_title));
                    alertDialog.setMessage(AppContext.translate(R.string.description_dialog_message));
                    alertDialog.setCancelable(false);
                    final EditText EditDesc = new EditText(activity);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(10, 10, 10, 10);
                    EditDesc.setLayoutParams(llp);
                    EditDesc.setText("");
                    alertDialog.setView(EditDesc);
                    alertDialog.setPositiveButton(AppContext.translate(R.string.btn_save_description), new DialogClickListener3(this, EditDesc, 4));
                    alertDialog.setNegativeButton(AppContext.translate(R.string.txt_cancel), new DialogClickListener4(29));
                    alertDialog.create().show();
                } catch (Exception e) {
                    ArbGlobal.addError("DB518", e);
                }
                return;
            }
            default: {
                // The activity here comes from contextRef because payload holds the customer GUID
                // string in this mode.
                MapDelivery activity = (MapDelivery)this.contextRef;
                try {
                    Intent activityIntent = new Intent(activity, CardCustomers.class);
                    // The GUID goes into the Intent under the key "GUID", so CardCustomers must
                    // read that key.
                    activityIntent.putExtra("GUID", (String)this.payload);
                    activity.startActivity(activityIntent);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
            }
        }
    }
}
