/*
 * Keeps a SearchDialog's list filtered while its search text changes: after each edit on an
 * SQLite2 or MSSQL connection the list is refiltered, and the other two callbacks do no filtering.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbsqlserver.ArbSQLClass;

public final class SearchDialogFilterWatcher implements TextWatcher {
    public final SearchDialog owner;

    public SearchDialogFilterWatcher(SearchDialog owner) {
        this.owner = owner;
    }

    public void afterTextChanged(Editable edit) {
        SearchDialog searchDialog1 = this.owner;
        // The connection type is read again on every edit, so a change to owner.db takes effect on
        // the next keystroke.
        ArbSQLClass.TypeSQL tp = searchDialog1.db.typeSQL;
        // Live filtering runs only on SQLite2 and MSSQL connections. Each edit filters on the
        // whole current text.
        if(tp == ArbSQLClass.TypeSQL.SQLite2 || tp == ArbSQLClass.TypeSQL.MSSQL)
            searchDialog1.applyFilter(searchDialog1.searchEdit.getText().toString());
    }

    public void beforeTextChanged(CharSequence cs, int i, int j, int k) {
        this.owner.getClass();
    }

    public void onTextChanged(CharSequence cs, int i, int j, int k) {

    }
}
