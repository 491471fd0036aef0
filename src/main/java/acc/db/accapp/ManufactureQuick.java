/*
 * Sets up a quick manufacturing screen with a read-only picker over ManufactForms rows that have
 * IsView=1, plus quantityEdit, nameEdit, dateEdit and noteEdit, with the quantity starting at 1.
 * Saving runs off the UI thread: clickSave shows a progress dialog and starts a BackgroundTask3
 * that receives it. The search button is wired to ClickActionListener with code 0.
 */
package acc.db.accapp;

import acc.db.acclib.ManufacturingEdit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class ManufactureQuick extends ScreenBaseActivity {


    public ArbDBEditText quantityEdit = null;
    public ArbDBEditText nameEdit = null;
    public ArbDBEditText dateEdit = null;
    public ArbDBEditText noteEdit = null;
    public ManufacturingEdit manufacturingEdit = null;

    public void clickSave(View v) {
        // The dialog is created first and handed to the task, and the task is started without
        // waiting for it.
        final ProgressDialog progressThread = ProgressDialog.show(this, "", getLang(R.string.txt_str_saving), true);
        BackgroundTask3 workerThread = new BackgroundTask3(this, progressThread, 10);
        workerThread.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manufacture);
        try {
            setLayoutColorAndLang();
            ImageView img = findViewById(R.id.btnSearch);
            img.setOnClickListener(new ClickActionListener(this, 0));

            TextView txtView = findViewById(R.id.lblButtomText);
            txtView.setText(AppContext.translate(R.string.txt_manufactures));
            txtView.setOnClickListener(new MenuClickListener(6));
            txtView.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            manufacturingEdit = (ManufacturingEdit) findViewById(R.id.editName);
            // The table, display column, filter and read-only mode are set before init, which
            // receives the server database.
            manufacturingEdit.tableName = "ManufactForms";
            manufacturingEdit.nameField = AppContext.getNameColumn();
            manufacturingEdit.whereClause = "(IsView=1)";
            manufacturingEdit.setReadOnly();
            manufacturingEdit.searchOnOpen = false;
            manufacturingEdit.init(this, AppContext.getServerDb());

            quantityEdit = (ArbDBEditText) findViewById(R.id.editQty);
            nameEdit = (ArbDBEditText) findViewById(R.id.editSize);
            dateEdit = (ArbDBEditText) findViewById(R.id.editDate);
            noteEdit = (ArbDBEditText) findViewById(R.id.editNotes);

            quantityEdit.setInt(1);
            gravityTextView(R.id.heading);
            // The clear-list button is reused as a save button, with the save icon and
            // ClickActionListener code 22.
            ArbDbButton buttonAddNew = findViewById(R.id.buttonClearList);
            buttonAddNew.setIconResource(R.drawable.ic_actions_save);
            buttonAddNew.setOnClickListener(new ClickActionListener(this, 22));


        } catch (Exception e) {
            ArbGlobal.addError("Acc337", e);
        }
    }
}
