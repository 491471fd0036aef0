/*
 * Marks its DbLookupEditText as changed on every edit. Only when the database is SQLite2 or MSSQL
 * does it also refresh the search list from the current search text after each change.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbsqlserver.ArbSQLClass;

public final class DirtyTextWatcher implements TextWatcher {
    public final DbLookupEditText owner;

    public DirtyTextWatcher(DbLookupEditText owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.owner.textChanged = true;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.owner.textChanged = true;

        ArbSQLClass.TypeSQL typeSQL = this.owner.database.typeSQL;
        // For any other database type the flag is still set above, but no search list is shown.
        if (typeSQL != ArbSQLClass.TypeSQL.SQLite2 && typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            return;
        }
        this.owner.showSearchList(this.owner.searchEditText.getStr(), "");
    }
}
