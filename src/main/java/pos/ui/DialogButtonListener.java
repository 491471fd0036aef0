/*
 * Handles the two action buttons of the row dialog opened by RoleSystemDialog, each acting on the
 * AccountRow it was built for and then dismissing the dialog. Action 0 opens PosWaiter for the
 * row; any other action asks the owner's roleSystem to show loading filtered by the row GUID.
 */
package pos.ui;

import acc.db.accapp.AccountRow;
import acc.db.accapp.LocalizedDialog;
import acc.db.accapp.PosWaiter;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogButtonListener implements View.OnClickListener {

    public final LocalizedDialog dialog;
    public final int action;
    public final RoleSystemDialog owner;
    public final AccountRow item;

    public DialogButtonListener(RoleSystemDialog owner, AccountRow item, LocalizedDialog dialog, int action) {
        this.action = action;
        this.owner = owner;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            default: {
                try {
                    // Needs owner.roleSystem set; a failure here is logged as Acc754, and the
                    // dialog stays open because dismiss is skipped.
                    this.owner.roleSystem.showLoadingWithFilter(this.item.guid, true);
                    this.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
                return;
            }
            case 0: {
                try {
                    // The inner catch lets the dialog close even when starting PosWaiter fails.
                    try {
                        Intent intent = new Intent(this.owner.host, PosWaiter.class);
                        intent.putExtra("GUID", this.item.guid);
                        intent.putExtra("PatternsGUID", this.item.extra2Guid);
                        this.owner.host.startActivity(intent);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc465", e);
                    }
                    this.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc754", e);
                }
            }
        }
    }
}
