/*
 * Shows a rename screen with an item list, a name edit, a code edit and an OK button. onCreate
 * attaches listener objects with numeric action codes to the back button, the refresh button, the
 * OK button and the list rows, then calls startRenaming. That method starts BackgroundTask3 with
 * action 19, the same code given to the row-click dispatcher, behind a progress dialog.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingRename extends ScreenBaseActivity {

    public ListView itemList;
    public PickerAdapter adapter;
    public ArbDBEditText nameEdit;
    public ArbDBEditText codeEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_rename);

        try {
            setLayoutColorAndLang();

            ImageView backButton = (ImageView) findViewById(R.id.id_back);
            backButton.setOnClickListener(new ActivityClickListener(this,0));
            ImageView refreshButton = (ImageView) findViewById(R.id.btn_stock);
            refreshButton.setOnClickListener(new RenameClickListener(this,0));


            TextView TxtTitle = (TextView) findViewById(R.id.id_title);
            TxtTitle.setText(getLang(R.string.menu_rename));
            TxtTitle.setOnClickListener(new MenuClickListener(6));
            TxtTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));


            itemList = (ListView) findViewById(R.id.list_items);

            // The background task is started before nameEdit, codeEdit and the OK button are
            // looked up.
            startRenaming();

            nameEdit = (ArbDBEditText)findViewById(R.id.editLatinName);
            codeEdit = (ArbDBEditText)findViewById(R.id.editCode);

            ArbDbButton retBtn = (ArbDbButton) findViewById(R.id.btnOK);

            retBtn.setOnClickListener(new RenameClickListener(this,1));

            itemList.setOnItemClickListener(new ListRowClickDispatcher(this, 19));

        } catch (Exception ex) {
            // Setup failures are logged and the screen is closed through errorSettingClose.
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();

        }
    }




    public final void startRenaming() {
        // The indeterminate dialog has an empty title and is shown before the task starts; the
        // dialog is handed to the task along with action 19.
        ProgressDialog dialog = ProgressDialog.show(this, "", AppContext.translate(R.string.progress_detail), true);
        new BackgroundTask3(this, dialog, 19).start();

    }


}
