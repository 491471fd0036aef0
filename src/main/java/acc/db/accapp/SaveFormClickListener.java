/*
 * Handles the two buttons of the database connection dialog: id 0 reads the dialog's fields and
 * passes them to DatabaseManager.saveConnection, and any other id dismisses the dialog. Text
 * fields are trimmed before use.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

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
                // The tag is passed through as saveConnection's second argument; a null or
                // non-Integer tag throws and is logged as DB160.
                int tag = (Integer) view.getTag();
                String firstText = ((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.dbNameEdit)).getText().toString().trim();
                String secondText = ((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.serverEdit)).getText().toString().trim();
                String thirdText = ((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.databaseEdit)).getText().toString().trim();
                String fourthText = ((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.editTextInput)).getText().toString().trim();
                String fifthText = ((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.edit_password)).getText().toString().trim();
                // The port is taken from the trimmed text of portEdit through ArbConvert.StrToInt.
                int number = ArbConvert.StrToInt(((ArbDBEditText) databaseManager.editDialog.findViewById(R.id.portEdit)).getText().toString().trim());
                // the mode follows the checked radio button, 0 when none is checked
                n = ((RadioButton) databaseManager.editDialog.findViewById(R.id.radioSqlite)).isChecked() ? 0
                        : ((RadioButton) databaseManager.editDialog.findViewById(R.id.radioClient)).isChecked() ? 4
                        : ((RadioButton) databaseManager.editDialog.findViewById(R.id.radioMysql)).isChecked() ? 1
                        : ((RadioButton) databaseManager.editDialog.findViewById(R.id.radioMssql)).isChecked() ? 2
                        : ((RadioButton) databaseManager.editDialog.findViewById(R.id.radioWeb)).isChecked() ? 3 : 0;
                // Radio buttons are tested in the order SQLite, client, MySQL, MSSQL, web, so the
                // first checked one wins, giving 0, 4, 1, 2 or 3. The arguments follow the order
                // dbNameEdit, serverEdit, databaseEdit, editTextInput and edit_password texts,
                // then the mode, then the port.
                DatabaseManager.saveConnection(databaseManager, tag, firstText, secondText, thirdText, fourthText, fifthText, n, number);
            }
            catch (Exception exception) {
                ArbGlobal.addError("DB160", exception);
            }
        } else {
            this.target.editDialog.dismiss();
        }
    }
}
