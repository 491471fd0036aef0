/*
 * Runnable that performs one UI action chosen by kind. Kind 2, built by the second constructor,
 * shows a message dialog whose caption is message and whose body is payload, with close and cancel
 * buttons. Cancel is hidden when cancelable is false. Kind 1 and any other kind open a BillPreview
 * with the renderer held in payload and a new AccountSnapshot titled as a purchase invoice (kind
 * 1) or an income voucher (otherwise).
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogRunnable2 implements Runnable {

    /**
     * 2 shows a message dialog, 1 shows a purchase-invoice preview, and any other value shows an
     * income-voucher preview.
     */
    public final int kind;

    // Fields populated by constructors
    public final ScreenBaseActivity owner;   // activity   (all kinds)
    public final String message;             // message / title
    public final Object payload;             // text (dialog) / renderer (preview)
    /**
     * In kind 2 this controls whether the cancel button is shown; in the previews it is passed on
     * to BillPreview.
     */
    public final boolean cancelable;

    /**
     * Used for the preview kinds, with the renderer stored as payload and the title as message.
     */
    public DialogRunnable2(ScreenBaseActivity _activity, String _title, OrderPrintRenderer _renderer, boolean _cancelable, int _kind) {
        kind = _kind;
        owner = _activity;
        message = _title;
        payload = _renderer;
        cancelable = _cancelable;
    }

    @Override
    public void run() {
        switch (kind) {

            case 2: {
                ScreenBaseActivity activity = owner;
                String message = this.message;
                String caption = (String) payload;
                LocalizedDialog dialog;
                View btnCancel;
                try {
                    // If any step of building the dialog throws, the break skips the second block,
                    // so the dialog is never shown half-built.
                    dialog = new LocalizedDialog(activity, R.layout.dialog, 0);
                    dialog.setCaption(message);
                    final TextView m = dialog.findViewById(R.id.TextView01);
                    m.setText(caption);
                    final Button btnClose = dialog.findViewById(R.id.ButtonClose);
                    // The close button only closes the dialog, while cancel receives the activity,
                    // title and text through DialogActionListener.
                    btnClose.setOnClickListener(new DialogCloseListener(dialog, 1));
                    btnCancel = dialog.findViewById(R.id.ButtonCancel);
                    btnCancel.setOnClickListener(new DialogActionListener(activity, message, caption, dialog));
                } catch (Exception e) {
                    ArbGlobal.addError("DB183", e);
                    break;
                }
                try {
                    boolean isCancelable = cancelable;
                    if (!isCancelable) {
                        btnCancel.setVisibility(View.GONE);
                    }
                    // Touching outside the dialog does not dismiss it, so only its buttons close
                    // it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (Exception e) {
                    ArbGlobal.addError("DB183", e);
                }
                break;
            }

            case 1: {
                try {
                    // A fresh snapshot whose only field set here is its title, which is handed to
                    // the preview.
                    AccountSnapshot table = new AccountSnapshot(0);
                    table.title = AppContext.translate(R.string.invoice_purchase);
                    new BillPreview(owner, message, (OrderPrintRenderer) payload, table, cancelable, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

            default: {
                try {
                    AccountSnapshot data = new AccountSnapshot(0);
                    data.title = AppContext.translate(R.string.voucher_income);
                    new BillPreview(owner, message, (OrderPrintRenderer) payload, data, cancelable, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Builds kind 2: _string1 becomes the dialog caption and _string2 the body text.
     */
    public DialogRunnable2(ActivationHandler _m, ScreenBaseActivity _activity, boolean _cancelable, String _string1, String _string2) {
        owner = _activity;
        cancelable = _cancelable;
        message = _string1;
        payload = _string2;
        kind = 2;
    }

}
