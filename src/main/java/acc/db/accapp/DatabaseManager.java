package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The connections screen: lists the databases registered in table db (SQLite files of the app,
 * MySQL, MSSQL and web servers, another device's ArbSQLServer), adds, edits and hides them, and
 * opens the chosen one. The chosen row's place is kept in AppOptions.indexSelectDB, which the
 * main activity opens. Type in table db: 0 SQLite, 1 MySQL, 2 MSSQL, 3 web, 4 client/server.
 */
public final class DatabaseManager {
    public Dialog listDialog;
    public Dialog editDialog;
    public DbConnectionAdapter connectionsAdapter;
    public ListView listView;

    private static final int[] fieldIds = {R.id.dbNameEdit, R.id.serverEdit, R.id.databaseEdit, R.id.editTextInput, R.id.edit_password, R.id.portEdit};

    private static ArbDbSQL connections() {
        return AppContext.connectionsDb;
    }

    /**
     * Shows the list of connections, with message (if any) above it.
     */
    public void showDatabaseList(String message) {
        try {
            AccountMainActivity main = AppContext.mainActivity;
            if (listDialog != null && listDialog.isShowing()) {
                listDialog.dismiss();
            }
            listDialog = new Dialog(main);
            listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            listDialog.setContentView(R.layout.database_manager);
            listDialog.setCancelable(false);
            TextView messageView = listDialog.findViewById(R.id.dbManagerMessage);
            messageView.setText(message);
            messageView.setVisibility(message.equals("") ? View.GONE : View.VISIBLE);
            listView = listDialog.findViewById(R.id.dbManagerList);
            // Buttons carry the action DatabaseManagerClickListener runs: 0 leave, 1 add, 2 open,
            // 3 open for offline sync, 4 online demo.
            int[] buttons = {R.id.dbManagerExit, R.id.dbManagerAdd, R.id.dbManagerOpen, R.id.dbManagerSync, R.id.dbManagerDemo};
            for (int i = 0; i < buttons.length; i++) {
                View button = listDialog.findViewById(buttons[i]);
                button.setTag(i);
                button.setOnClickListener(new DatabaseManagerClickListener(this));
            }
            View title = listDialog.findViewById(R.id.dbManagerTitle);
            title.setOnLongClickListener(new LongClickListener(this, 0));
            listDialog.findViewById(R.id.dbManagerAdd).setOnLongClickListener(new LongClickListener(this, 1));
            listDialog.findViewById(R.id.backupButtonView).setOnClickListener(new ImportClickListener(this));
            refreshList(false);
            listDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB160", e);
        }
    }

    /**
     * Reads the list again; with select the last row becomes the selected one.
     */
    public void refreshList(boolean select) {
        try {
            connectionsAdapter = new DbConnectionAdapter(AppContext.mainActivity, listView, this,
                    (Button) listDialog.findViewById(R.id.dbManagerSync));
            if (select && connectionsAdapter.count > 0) {
                connectionsAdapter.selectedIndex = connectionsAdapter.count - 1;
                connectionsAdapter.reloadSettingOffline();
            }
            listView.setAdapter(connectionsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("DB161", e);
        }
    }

    /** The edit mark of a row was touched: the row's settings open for editing. */
    public void applySelection(int index) {
        showFieldEditor(index);
    }

    /**
     * Opens the selected connection: its place is stored and the main activity opens it.
     */
    public void connectSelected() {
        try {
            int index = connectionsAdapter.selectedIndex;
            if (index < 0 || index >= connectionsAdapter.count) {
                AppContext.showMessage(R.string.db_manager_select);
                return;
            }
            AppOptions.indexSelectDB = index;
            AppOptions.saveRegisterPrefs(AppContext.mainActivity);
            listDialog.dismiss();
            AppContext.mainActivity.openConnection();
        } catch (Exception e) {
            ArbGlobal.addError("DB162", e);
        }
    }

    /**
     * Opens the form of a connection; index -1 adds a new one.
     */
    public void showFieldEditor(int index) {
        try {
            editDialog = new Dialog(AppContext.mainActivity);
            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editDialog.setContentView(R.layout.database_connection);
            int[] radios = {R.id.radioSqlite, R.id.radioClient, R.id.radioMysql, R.id.radioMssql, R.id.radioWeb};
            for (int i = 0; i < radios.length; i++) {
                ((RadioButton) editDialog.findViewById(radios[i])).setOnCheckedChangeListener(new CheckedListener(this, i));
            }
            ConnectionInfo item = index >= 0 ? connectionsAdapter.items[index] : null;
            int type = 0;
            if (item != null) {
                String[] values = {item.text, item.server, item.database, item.username,
                        ArbSQLGlobal.decrypt(item.password), item.port == 0 ? "" : Integer.toString(item.port)};
                for (int i = 0; i < fieldIds.length; i++) {
                    ((EditText) editDialog.findViewById(fieldIds[i])).setText(values[i]);
                }
                type = item.type == ArbSQLClass.TypeSQL.ClientSQL ? 1
                        : item.type == ArbSQLClass.TypeSQL.MySQL ? 2
                        : item.type == ArbSQLClass.TypeSQL.MSSQL ? 3
                        : item.type == ArbSQLClass.TypeSQL.Web ? 4 : 0;
            }
            ((RadioButton) editDialog.findViewById(radios[type])).setChecked(true);
            applyTypeSelection(this);
            View save = editDialog.findViewById(R.id.dbConnectionSave);
            save.setTag(index);
            save.setOnClickListener(new SaveFormClickListener(this, 0));
            editDialog.findViewById(R.id.dbConnectionCancel).setOnClickListener(new SaveFormClickListener(this, 1));
            editDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB164", e);
        }
    }

    /**
     * Enables the fields the checked kind of connection uses: an SQLite file needs only its name,
     * a client/server or web connection its server and port, MySQL and MSSQL all of them.
     */
    public static void applyTypeSelection(DatabaseManager manager) {
        try {
            Dialog d = manager.editDialog;
            boolean sqlite = ((RadioButton) d.findViewById(R.id.radioSqlite)).isChecked();
            boolean full = ((RadioButton) d.findViewById(R.id.radioMysql)).isChecked()
                    || ((RadioButton) d.findViewById(R.id.radioMssql)).isChecked();
            boolean[] enabled = {true, !sqlite, full, full, full, !sqlite};
            for (int i = 0; i < fieldIds.length; i++) {
                d.findViewById(fieldIds[i]).setEnabled(enabled[i]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB165", e);
        }
    }

    /**
     * Writes the form into table db: a new row when tag is -1, else the row listed at tag. The
     * password is stored encrypted.
     */
    public static void saveConnection(DatabaseManager manager, int tag, String text, String server, String database,
                                      String username, String password, int type, int port) {
        try {
            if (text.equals("")) {
                AppContext.showMessage(R.string.db_manager_name_needed);
                return;
            }
            ArbDbSQL db = connections();
            ArbDbStatement st;
            if (tag < 0) {
                st = db.compileStatement(" insert into db (Text, Server, [Database], Username, Password, Type, Port, Number, Date, IsView, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                st.bindInt(8, db.getValueMax("db", "Number", "") + 1);
                st.bindStr(9, ArbSQLGlobal.getDateNow());
                st.bindBool(10, true);
                st.bindGuid(11, ArbSQLGlobal.newGuid());
            } else {
                st = db.compileStatement(" update db set Text = ?, Server = ?, [Database] = ?, Username = ?, Password = ?, Type = ?, Port = ? where GUID = ? ");
                st.bindGuid(8, manager.connectionsAdapter.items[tag].guid);
            }
            st.bindStr(1, text);
            st.bindStr(2, server);
            st.bindStr(3, database);
            st.bindStr(4, username);
            st.bindStr(5, ArbSQLGlobal.encrypt(password));
            st.bindInt(6, type);
            st.bindInt(7, port);
            if (tag < 0) st.executeInsert();
            else st.executeUpdate();
            st.close();
            if (manager.editDialog != null) manager.editDialog.dismiss();
            manager.refreshList(tag < 0);
        } catch (Exception e) {
            ArbGlobal.addError("DB160", e);
        }
    }

    /**
     * The online demo runs on the maker's web server, reached as a web connection.
     */
    public static void openOnlineDemo(DatabaseManager manager) {
        try {
            ArbSQLClass.TConnection demo = new ArbSQLClass.TConnection();
            demo.type = ArbSQLClass.TypeSQL.Web;
            ArbDbSQL db = new ArbDbSQL(AppContext.mainActivity, demo, false);
            if (!db.open()) {
                AppContext.showMessage(R.string.arb_meg_database_wrong);
                return;
            }
            manager.listDialog.dismiss();
            AppContext.database = db;
            AppContext.mainActivity.showProgram();
        } catch (Exception e) {
            ArbGlobal.addError("DB169", e);
        }
    }

    /**
     * Imports a connection from its QR code: the scanner's text comes back to the main activity
     * (request 8), which hands it to handleImportedText.
     */
    public void importConnection() {
        AppContext.openBarcodeScanner(AppContext.mainActivity, 8);
    }

    /**
     * A connection handed on as text: its lines (name, server, database, user, password, port,
     * type), or "v2_" and those lines encrypted with a password, which is asked first.
     */
    public void handleImportedText(String text) {
        try {
            text = text.trim();
            if (text.indexOf("v2_") != 0) {
                addConnectionLines(text);
                return;
            }
            EditText input = new EditText(AppContext.mainActivity);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.mainActivity);
            builder.setTitle(R.string.db_manager_password);
            builder.setView(input);
            builder.setPositiveButton(R.string.arb_ok, new OnClickDispatcher(this, input, text));
            builder.setNegativeButton(R.string.arb_cancel, null);
            builder.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("DB170", e);
        }
    }

    private void addConnectionLines(String text) {
        // The lines keep their places (PosServerScreen's code leaves the unused ones blank).
        String[] lines = text.split("\\n");
        String[] values = {"", "", "", "", "", "0", "0"};
        for (int i = 0; i < lines.length && i < values.length; i++) {
            values[i] = lines[i].trim();
        }
        saveConnection(this, -1, values[0], values[1], values[2], values[3], values[4],
                ArbConvert.StrToInt(values[6], 0), ArbConvert.StrToInt(values[5], 0));
    }

    /**
     * Decrypts an imported connection text with password and adds the connection it holds. The
     * decrypted text must begin with prefix too, which tells a wrong password.
     */
    public void decryptImport(String text, String password, String prefix) {
        try {
            String decrypted = new ArbAES().decrypt(text.substring(prefix.length()), password);
            if (decrypted.indexOf(prefix) != 0) {
                AppContext.showMessage(R.string.arb_meg_sure_password);
                return;
            }
            addConnectionLines(decrypted.substring(prefix.length()));
        } catch (Exception e) {
            ArbGlobal.addError("DB171", e);
        }
    }
}
