/*
 * Builds and shows a choice dialog with up to five buttons for a POS bill screen. Each nonempty
 * label gets its button, a PosItemData tag carrying quan, the button index, the label and the
 * updateDelete mode, and one of two DialogButtonListener kinds, while an empty label hides its
 * whole row. The dialog is kept in a field so a second call does nothing while the first is still
 * showing.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogShower {
    public double total;
    public Object context;
    /**
     * Typed as Object and cast to LocalizedDialog at each use; it is kept between calls for the
     * isShowing check, and once it is dismissed or cancelled by an outside touch the next call
     * builds a new one.
     */
    public Object dialog;

    public void show(PosBillActivity pAppCompatActivity, PosMenu  pActivity, String quan, String label, String b0Text, String b1Text, String b2Text, String b3Text, String b4Text, int df, int updateDelete) {
        try {
            // context is replaced before the showing check, so even a call that returns early
            // changes it.
            this.context = pAppCompatActivity;
            if (this.dialog != null && ((LocalizedDialog)this.dialog).isShowing()) {
                return;
            }
            // A non-null PosMenu takes precedence over the bill activity as the dialog's owner.
            if (pActivity != null) {
                this.dialog = new LocalizedDialog(pActivity, R.layout.dialog_choices, 0);
            } else {
                this.dialog = new LocalizedDialog(pAppCompatActivity, R.layout.dialog_choices, 0);
            }

            ((LocalizedDialog)this.dialog).setCaption(label);
            Button pB5;
            PosItemData pData5;
            // A null label throws here or at a later label check; the catch logs it as Acc728, the
            // dialog is left unshown and nothing is rethrown.
            if (b0Text.equals("")) {
                ((LocalizedDialog)this.dialog).findViewById(R.id.lytDialogChoice1).setVisibility(View.GONE);
            } else {
                pData5 = new PosItemData();
                pData5.guid = quan;
                pData5.buttonIndex = 0;
                pData5.label = b0Text;
                pData5.mode = updateDelete;
                pB5 = (Button)((LocalizedDialog)this.dialog).findViewById(R.id.btnDialogChoice1);
                pB5.setText(b0Text);
                pB5.setTag(pData5);
                // updateDelete of -1 selects listener kind 0; any other value, including 0,
                // selects kind 1.
                if (updateDelete == -1) {
                    pB5.setOnClickListener(new DialogButtonListener(this, 0));
                } else {
                    pB5.setOnClickListener(new DialogButtonListener(this, 1));
                }

                // df names the default button by index: df = 2 highlights only the third button,
                // and a value outside 0 to 4, or one pointing at a hidden button, highlights none.
                if (df == 0) {
                    pB5.setBackgroundColor(-16736285);
                }
            }

            // The remaining buttons repeat the same steps with their own row, button id and index.
            if (b1Text.equals("")) {
                ((LocalizedDialog)this.dialog).findViewById(R.id.lytDialogChoice2).setVisibility(View.GONE);
            } else {
                pData5 = new PosItemData();
                pData5.guid = quan;
                pData5.buttonIndex = 1;
                pData5.label = b1Text;
                pData5.mode = updateDelete;
                pB5 = (Button)((LocalizedDialog)this.dialog).findViewById(R.id.btnDialogChoice2);
                pB5.setText(b1Text);
                pB5.setTag(pData5);
                if (updateDelete == -1) {
                    pB5.setOnClickListener(new DialogButtonListener(this, 0));
                } else {
                    pB5.setOnClickListener(new DialogButtonListener(this, 1));
                }

                if (df == 1) {
                    pB5.setBackgroundColor(-16736285);
                }
            }

            if (b2Text.equals("")) {
                ((LocalizedDialog)this.dialog).findViewById(R.id.lytDialogChoice3).setVisibility(View.GONE);
            } else {
                pData5 = new PosItemData();
                pData5.guid = quan;
                pData5.buttonIndex = 2;
                pData5.label = b2Text;
                pData5.mode = updateDelete;
                pB5 = (Button)((LocalizedDialog)this.dialog).findViewById(R.id.btnDialogChoice3);
                pB5.setText(b2Text);
                pB5.setTag(pData5);
                if (updateDelete == -1) {
                    pB5.setOnClickListener(new DialogButtonListener(this, 0));
                } else {
                    pB5.setOnClickListener(new DialogButtonListener(this, 1));
                }

                if (df == 2) {
                    pB5.setBackgroundColor(-16736285);
                }
            }

            if (b3Text.equals("")) {
                ((LocalizedDialog)this.dialog).findViewById(R.id.lytDialogChoice4).setVisibility(View.GONE);
            } else {
                pData5 = new PosItemData();
                pData5.guid = quan;
                pData5.buttonIndex = 3;
                pData5.label = b3Text;
                pData5.mode = updateDelete;
                pB5 = (Button)((LocalizedDialog)this.dialog).findViewById(R.id.btnDialogChoice4);
                pB5.setText(b3Text);
                pB5.setTag(pData5);
                if (updateDelete == -1) {
                    pB5.setOnClickListener(new DialogButtonListener(this, 0));
                } else {
                    pB5.setOnClickListener(new DialogButtonListener(this, 1));
                }

                if (df == 3) {
                    pB5.setBackgroundColor(-16736285);
                }
            }

            if (b4Text.equals("")) {
                ((LocalizedDialog)this.dialog).findViewById(R.id.lytDialogChoice5).setVisibility(View.GONE);
            } else {
                pData5 = new PosItemData();
                pData5.guid = quan;
                pData5.buttonIndex = 4;
                pData5.label = b4Text;
                pData5.mode = updateDelete;
                pB5 = (Button)((LocalizedDialog)this.dialog).findViewById(R.id.btnDialogChoice5);
                pB5.setText(b4Text);
                pB5.setTag(pData5);
                if (updateDelete == -1) {
                    pB5.setOnClickListener(new DialogButtonListener(this, 0));
                } else {
                    pB5.setOnClickListener(new DialogButtonListener(this, 1));
                }

                // The fifth button uses index 4, so 4 is the highest df value that highlights
                // anything.
                if (df == 4) {
                    pB5.setBackgroundColor(-16736285);
                }
            }

            ((LocalizedDialog)this.dialog).setCanceledOnTouchOutside(true);
            ((LocalizedDialog)this.dialog).show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc728",ex);
        }
    }
}
