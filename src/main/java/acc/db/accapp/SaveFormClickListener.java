package acc.db.accapp;

import android.view.View;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler for the connection edit dialog. Id 0 reads the form and saves it; any other id
 * only dismisses the dialog.
 */
public final class SaveFormClickListener implements View.OnClickListener {
    public final int id;
    public final DatabaseManager target;

    public SaveFormClickListener(DatabaseManager databaseManager, int n) {
        this.id = n;
        this.target = databaseManager;
    }

    @Override
    public final void onClick(View view) {
        int n = this.id;
        if (n == 0) {
            DatabaseManager databaseManager = this.target;
            try {
                // The clicked view's tag goes to saveConnection as its first argument. A missing
                // or non-Integer tag throws here, and nothing is saved.
                int tag = (Integer) view.getTag();
                String firstText = ((ArbDBEditText) databaseManager.editDialog.findViewById(2131362827)).getText().toString().trim();
                String secondText = ((ArbDBEditText) databaseManager.editDialog.findViewById(2131362914)).getText().toString().trim();
                String thirdText = ((ArbDBEditText) databaseManager.editDialog.findViewById(2131362677)).getText().toString().trim();
                String fourthText = ((ArbDBEditText) databaseManager.editDialog.findViewById(2131362971)).getText().toString().trim();
                String fifthText = ((ArbDBEditText) databaseManager.editDialog.findViewById(2131362852)).getText().toString().trim();
                int number = ArbConvert.StrToInt(((ArbDBEditText) databaseManager.editDialog.findViewById(2131362861)).getText().toString().trim());
                // the mode follows the checked radio button, 0 when none is checked
                n = ((RadioButton) databaseManager.editDialog.findViewById(2131364146)).isChecked() ? 0
                        : ((RadioButton) databaseManager.editDialog.findViewById(2131364094)).isChecked() ? 4
                        : ((RadioButton) databaseManager.editDialog.findViewById(2131364121)).isChecked() ? 1
                        : ((RadioButton) databaseManager.editDialog.findViewById(2131364116)).isChecked() ? 2
                        : ((RadioButton) databaseManager.editDialog.findViewById(2131364155)).isChecked() ? 3 : 0;
                // The variable n held the listener id; from here on it holds the mode picked by
                // the radio buttons.
                DatabaseManager.saveConnection(databaseManager, tag, firstText, secondText, thirdText, fourthText, fifthText, n, number);
            }
            catch (Exception exception) {
                // Any failure, such as a missing view or a bad tag, is logged and the dialog stays
                // open.
                ArbGlobal.addError("DB160", exception);
            }
        } else {
            this.target.editDialog.dismiss();
        }
    }
}
