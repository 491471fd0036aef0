package acc.db.accapp;

import android.view.View;

/**
 * The import button of DatabaseManager's list: imports a connection handed on as text.
 */
public final class ImportClickListener implements View.OnClickListener {
    public final DatabaseManager manager;

    public ImportClickListener(DatabaseManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(View v) {
        manager.importConnection();
    }
}
