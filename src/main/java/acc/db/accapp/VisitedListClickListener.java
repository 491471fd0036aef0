/*
 * Click handler for the visited-list screen: mode 1 opens the route in maps through the list's
 * adapter, mode 0 opens a dialog for adding a visit with a customer picker and notes, and any
 * other mode reloads the list.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class VisitedListClickListener implements View.OnClickListener {
    public final int mode;
    public final VisitedList list;

    public VisitedListClickListener(VisitedList list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 1:
                try {
                    list.adapter.openRouteInMaps();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc757", e);
                }
                break;
            case 0:
                try {
                    final LocalizedDialog dialog = new LocalizedDialog(list, R.layout.change_visitor,
                            R.string.add_new_dailytransaction);
                    final CustomersEdit customerView = dialog.findViewById(R.id.VisitorView);
                    // The caption view is attached before customers are loaded.
                    customerView.labelView = dialog.findViewById(R.id.LocationProgress);
                    customerView.loadCustomers(list);
                    final ArbDBEditText editTexts = dialog.findViewById(R.id.NotesView);
                    // The notes hint comes from the list's language lookup.
                    editTexts.setHint(list.getLang(R.string.notes));
                    Button btn = dialog.findViewById(R.id.SaveButton);
                    // Save gets the picker, notes field and dialog through DialogActionListener;
                    // Cancel closes through DialogCloseListener with mode 12.
                    btn.setOnClickListener(new DialogActionListener(list, customerView, editTexts, dialog));
                    btn = dialog.findViewById(R.id.CancelButton);
                    btn.setOnClickListener(new DialogCloseListener(dialog, 12));
                    // An outside tap cannot dismiss the dialog, so entered notes are not dropped
                    // by a stray touch.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc757", e);
                }
                break;
            default:
                // Unlike the other modes, a reload failure is not caught here.
                list.loadList();
                break;
        }
    }
}
