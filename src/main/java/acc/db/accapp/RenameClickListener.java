/*
 * Handles clicks on the rename settings screen. Mode 0 only restarts renaming. Any other mode
 * saves the name and code fields as one Translation row, then clears the form and restarts
 * renaming. Saving replaces any rows with the same Name: it deletes them, takes the next Number
 * from getMaxNumber, and inserts a new row with a fresh GUID, the current time and the current
 * user.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class RenameClickListener implements View.OnClickListener {

    public final int mode;
    public final SettingRename rename;

    public RenameClickListener(SettingRename rename, int mode) {
        this.mode = mode;
        this.rename = rename;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                rename.startRenaming();
                break;

            default:
                SettingRename rename = this.rename;
                try {
                    String name = rename.nameEdit.getStr();
                    String code = rename.codeEdit.getStr();

                    // If either field is empty, nothing is written, but the fields are still
                    // cleared and renaming restarts.
                    if (!name.equals("") && !code.equals("")) {
                        // Single quotes are doubled so that a name such as a'b stays one SQL
                        // literal. The insert below binds its values instead.
                        String SQL = "delete from Translation where Name = '" + name.replace("'", "''") + "'";
                        AppContext.getDatabase().execSQL(SQL);

                        // Example: if the highest Number is 41, the new row gets 42.
                        int number = AppContext.getMaxNumber("Translation", "") + 1;
                        SQL = " insert into Translation ";
                        SQL += " (Number, GUID, Name, Value,ModifiedDate, UserGUID) ";
                        SQL += " values ";
                        SQL += " (?, ?, ?, ?, ?, ?) ";

                        ArbDbStatement stmt = AppContext.getDatabase().compileStatement(SQL);
                        stmt.bindInt(1, number);
                        stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                        stmt.bindStr(3, name);
                        stmt.bindStr(4, code);
                        stmt.bindDateTime(5, AppContext.getDateTimeNow());
                        stmt.bindGuid(6, AppContext.currentUserGuid);
                        stmt.executeInsert();
                    }
                    rename.nameEdit.clear();
                    rename.codeEdit.clear();
                    rename.startRenaming();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1176", e);
                }
        }

    }

}
