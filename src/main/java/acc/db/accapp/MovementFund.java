/*
 * An Android screen for entering and viewing the lines of one fund voucher. The voucher pattern is
 * read from BondsPatterns using the GUID passed in the extras. onCreate reads the pattern flags,
 * and startSetting then wires the views, sets ready and calls refresh, which starts a
 * FundMovementThread to load existing lines. Lines the user enters are validated, stored in the
 * shared items array (itemCount marks the last used slot) and shown through a MovementListAdapter
 * that loadItems rebuilds each time. Totals are recomputed from the adapter rows. Saving and
 * printing hand the date to a MovementFundThread in mode 1 or 0.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class MovementFund extends ChangeTrackingActivity {

    /**
     * Filled from the "PatternsGUID" extra. It keys the pattern query and the AppStorage add and
     * modified-state permission checks in onCreate and validateAndAddItem.
     */
    public String patternGuid = "";
    public String patternName = "";

    /**
     * Taken from the pattern's DefAccGUID column and preselected in accountEdit, except for
     * pattern type 5, where the account list is filtered instead.
     */
    public String defaultAccountGuid = "";

    public boolean currencyEnabled = false;
    /**
     * The pattern's Type column. The value 5 changes three things: the account list, the starting
     * date and the hideTieEquivalent flag given to the adapter.
     */
    public int patternType = 0;

    public ArbDBEditText debitEdit,creditEdit,noteEdit;
    public ArbDBEditTotal debitTotal, creditTotal;

    public AccountsEdit itemAccountEdit;

    public AccountsEdit accountEdit;

    public CostEdit costEdit;

    public CalendarEdit dateEdit;

    public ListView itemsList;

    public static final int DEFAULT_FLAG = 0;

    public boolean costCenterEnabled = false;

    /**
     * Read from IsDeleteFinal, then forced to false in onCreate when AppOptions.isFeatureEnabled()
     * is false.
     */
    public boolean deleteFinal = false;

    /**
     * Set to true only when startSetting gets past all its setup without an exception.
     */
    public boolean loaded = false;

    /**
     * Set in startSetting's finally block, so it becomes true even if setup threw. loadItems and
     * updateTotals do nothing until then.
     */
    public boolean ready = false;

    /**
     * The super call is kept but its result is dropped; the pattern name read in onCreate is
     * returned instead.
     */
    @Override
    public final String getTitleHelp() {
        super.getTitleHelp();
        return patternName;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isScreenLandscape())
            setContentView(R.layout.linear_movement_fund);
        else
            setContentView(R.layout.linear_movement_fund_portrait);

        applyLayoutStyles(this);

        try{

            // If no pattern row matches, errorSettingClose runs and onCreate returns; the finally
            // block still closes the cursor before the return completes.
            patternGuid=getExtrasGUID("PatternsGUID");
            String sqlRead=" select * from BondsPatterns"
                    +" where GUID = '"+patternGuid+"' ";
            ArbDbCursor sqcol= AppContext.getDatabase().rawQuery(sqlRead);
            try {
                sqcol.moveToFirst();
                if (!sqcol.isAfterLast()) {

                    patternName = sqcol.getStr(AppContext.getNameColumn());

                    // These flag reads have their results discarded, so the matching columns have
                    // no effect on this screen.
                    sqcol.getBool("IsFieldDebit");
                    sqcol.getBool("IsFieldCredit");

                    costCenterEnabled = sqcol.getBool("IsCostCenter");
                    costAccBoth= sqcol.getBool("IsCostAccBoth");

                    currencyEnabled = sqcol.getBool("IsFieldCurrency");

                    sqcol.getBool("IsFieldTie");
                    sqcol.getBool("IsFieldEquivalent");

                    defaultAccountGuid = sqcol.getGuid("DefAccGUID");
                    patternType = sqcol.getInt("Type");

                    deleteFinal= sqcol.getBool("IsDeleteFinal");

                }else{
                    errorSettingClose();return;
                }
            } finally {
                sqcol.close();
            }

            // Any deleteFinal value from the pattern is overridden when the feature is off. The
            // currency and cost-center flags are then overridden the same way just below.
            if(!AppOptions.isFeatureEnabled()) {
                deleteFinal=false;
            }

            //disable currency
            currencyEnabled=false;
            //disable costcenter
            if(!AppOptions.isReportAllowed())
                costCenterEnabled=false;

            TextView title = findViewById(R.id.move_title);
            title.setOnClickListener(new MenuClickListener(6));
            title.setOnLongClickListener(new LongClickConfirmListener(this,1));
            title.setText(patternName);

            ImageView back = findViewById(R.id.move_btn_back);
            back.setOnClickListener(new ActivityClickListener(this,1));
            back.setOnLongClickListener(new LongClickConfirmListener(this,0));

            // The bank section is shown only for appType 1 or 5; otherwise it keeps its layout
            // visibility.
            if(AppStorage.appType==1 || AppStorage.appType==5)
                findViewById(R.id.move_layout_banks).setVisibility(View.VISIBLE);

            // startSetting must run before startBackgroundTask because it creates the views and
            // edits that refresh and the loaders read.
            startSetting();

            startBackgroundTask();

            gravityLayoutView(R.id.foot_note);
            gravityLayoutView(R.id.foot_data);

            //If Modified Disable
            if(!AppOptions.readOnly && AppStorage.isAddIdEnabled(patternGuid) &&
                    AppStorage.isModifiedIdState(patternGuid) &&
                    AppStorage.appType!=3) {

            }else{
                // The top bar, input area and bottom buttons stay visible only when the screen is
                // not read-only, the pattern allows adding and is in modified state, and appType
                // is not 3. The empty branch above exists just to express that condition.
                findViewById(R.id.move_layout_top).setVisibility(View.GONE);
                findViewById(R.id.move_layout_input).setVisibility(View.GONE);
                findViewById(R.id.linear_botton).setVisibility(View.GONE);
            }

        }catch(Exception e){
            // Any failure while reading the pattern or building the screen is logged and the
            // activity is closed.
            ArbGlobal.addError("Acc287",e);
            errorSettingClose();
        }

    }


    @Override
    public final void startSetting() {

        try {

            reloadBalanceOnQuit = true;

            itemsList = findViewById(R.id.move_table);


            ImageView img_msg_note = findViewById(R.id.move_msg_note);
            img_msg_note.setImageResource(R.drawable.image_msg_note);
            img_msg_note.setOnClickListener(new MovementFundClickListener(this,2));

            ImageView img_msg_debit = findViewById(R.id.move_msg_debit);
            // Both images share listener action 1; the tags 1 and 2 are what tell a debit click
            // from a credit click.
            img_msg_debit.setTag(1);
            img_msg_debit.setOnClickListener(new MovementFundClickListener(this,1));

            ImageView img_msg_credit = findViewById(R.id.move_msg_credit);
            img_msg_credit.setTag(2);
            img_msg_credit.setOnClickListener(new MovementFundClickListener(this,1));

            accountEdit = findViewById(R.id.move_account);
            accountEdit.labelView=findViewById(R.id.move_el_account);

            // For type 5, only visible leaf accounts of Type 1 are offered, and each must be
            // linked to a visible employee. Accounts that appear as a ParentGuid are excluded.
            if(patternType==5){
                // only leaf accounts that belong to visible employees
                accountEdit.loadAccounts(this," (IsView = 1) and (Type = 1)" +
                        " and (Accounts.GUID not in (select ParentGuid from Accounts))"+
                        "  and (GUID in (select AccountGUID from Employees where IsView = 1))");

            }else {
                accountEdit.loadLeafAccounts(this);

                accountEdit.setGUID(defaultAccountGuid);
            }

            dateEdit = findViewById(R.id.move_date);
            dateEdit.bindHost(this);

            if(patternType==5){
                // start from the first day of the current month
                Calendar instance = Calendar.getInstance();
                // Calendar.MONTH is zero-based and is passed unchanged, so setDate is expected to
                // take the same convention. The day is fixed to 1.
                dateEdit.setDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), 1);
            }

            itemAccountEdit = findViewById(R.id.move_item_account);
            itemAccountEdit.labelView=findViewById(R.id.move_el_item_account);
            // These hold fields make the item account editor keep each account's IsForceCostCenter
            // and CostGUID values alongside its selection.
            itemAccountEdit.hold1Field="IsForceCostCenter";
            itemAccountEdit.hold2Field="CostGUID";
            itemAccountEdit.loadLeafAccounts(this);
            itemAccountEdit.setOnSetGuid(new FundActionListener(this,0));

            costEdit = findViewById(R.id.move_item_cost);
            costEdit.labelView=findViewById(R.id.move_el_item_cost);
            // Only visible leaf cost centers whose Type is not 1 can be chosen for a line.
            costEdit.loadCosts(this," (IsView = 1)  and (Cost.GUID not in (select ParentGUID from Cost)) and (Type <> 1)");

            ArbDbButton btn_add = findViewById(R.id.move_add);
            btn_add.setOnClickListener(new MovementFundClickListener(this,3));
            btn_add.setOnLongClickListener(new ItemLongClickListener(this,16));
            btn_add.setIconResource(R.drawable.image_item_add);

            ArbDbButton btn_remove = findViewById(R.id.move_remove);
            btn_remove.setOnClickListener(new MovementFundClickListener(this,5));
            btn_remove.setIconResource(R.drawable.image_item_remove);

            ArbDbButton btn_edit = findViewById(R.id.move_edit);
            btn_edit.setOnClickListener(new MovementFundClickListener(this,4));
            btn_edit.setIconResource(R.drawable.image_item_edit);

            ArbDbButton btn_item_refresh = findViewById(R.id.move_refresh);
            btn_item_refresh.setOnClickListener(new MovementFundClickListener(this,0));
            btn_item_refresh.setIconResource(R.drawable.image_item_refresh);

            creditTotal = findViewById(R.id.move_credit_total);
            debitTotal = findViewById(R.id.move_debit_total);

            // debitEdit is bound to the view move_credit and creditEdit to move_debit. Any change
            // to these ids or to the edits that validateAndAddItem reads has to keep this pairing
            // in mind.
            debitEdit = findViewById(R.id.move_credit);
            creditEdit = findViewById(R.id.move_debit);
            noteEdit = findViewById(R.id.move_note);

            //Add Listener
            accountEdit.setOnSetGuid(new FundActionListener(this,1));
            // FieldClearWatcher indices 0, 1 and 2 tell the watcher which field changed: date,
            // debitEdit or creditEdit.
            dateEdit.addTextChangedListener(new FieldClearWatcher(this,0));
            debitEdit.addTextChangedListener(new FieldClearWatcher(this,1));
            creditEdit.addTextChangedListener(new FieldClearWatcher(this,2));

            if (!currencyEnabled) {
                findViewById(R.id.move_el_currency).setVisibility(View.GONE);
                findViewById(R.id.move_currency).setVisibility(View.GONE);
                findViewById(R.id.move_label_currency).setVisibility(View.GONE);
            }

            if (!costCenterEnabled) {
                findViewById(R.id.move_el_item_cost).setVisibility(View.GONE);
                findViewById(R.id.move_item_cost).setVisibility(View.GONE);
                findViewById(R.id.move_label_cost).setVisibility(View.GONE);

            }

            // Price and stock inputs are hidden for every pattern; this screen records only debit,
            // credit, note and cost.
            findViewById(R.id.move_label_price).setVisibility(View.GONE);
            findViewById(R.id.move_el_price).setVisibility(View.GONE);
            findViewById(R.id.move_price).setVisibility(View.GONE);

            findViewById(R.id.move_label_stock).setVisibility(View.GONE);
            findViewById(R.id.move_el_stock).setVisibility(View.GONE);
            findViewById(R.id.move_stock).setVisibility(View.GONE);

            setLayoutColorAndLang();


            super.startSetting();

            // A value of -1 means no lines. addItem increments before writing, so the first line
            // lands in slot 0 and itemCount+1 is the line count.
            itemCount = -1;


            loaded=true;

            gravityTextView(R.id.move_label_total);


        } catch (Exception e) {
            ArbGlobal.addError("Acc152",e);
        }finally {
            // The finally block marks the screen ready and starts the first load even after a
            // setup exception, so refresh must cope with partly wired views.
            ready=true;
            refresh();
        }

    }

    /**
     * Called when loading finishes; it saves with exit_after_save true, so the screen closes after
     * the save thread completes.
     */
    @Override
    public final void onLoadComplete(){
        try{
            saveMovement(true);
        }catch (Exception e){
            ArbGlobal.addError("Acc895",e);
        }
    }

    /**
     * Fixed capacity of 1000 lines, shared by reference with every MovementListAdapter built in
     * loadItems.
     */
    public final ItemData[] items=new ItemData[1000];

    public int itemCount = -1;

    public boolean costAccBoth = false;

    public MovementListAdapter itemsLoader;

    /**
     * Rebuilds the list adapter from the shared items array and the given account and date. It
     * then asks the UI thread to redraw and recompute totals.
     */
    public final void loadItems(final String acc_guid,final String date, final boolean is_remove_all){

        if(!ready) return;

        // The all-zero GUID is the editors' "nothing selected" value; no list is built without an
        // account.
        if(acc_guid.equals("00000000-0000-0000-0000-000000000000")) return;

        showWaitDialog=true;

        showMessageOnUi( null, R.string.dlg_loading,false);

        try{

            boolean hideTieEquivalent=patternType==5;

            // The adapter receives the current line count (itemCount+1) and the pattern's
            // cost-center flags. hideTieEquivalent is true only for pattern type 5.
            itemsLoader=new MovementListAdapter(this,itemsList,items,(itemCount+1),acc_guid,date, is_remove_all,hideTieEquivalent,costCenterEnabled,costAccBoth);

            // UiUpdateTask3 action 29 runs on the UI thread; per the comments below, it leads to
            // calculateTotals and updateView.
            runOnUiThread(new UiUpdateTask3(this,29));


        }catch(Exception e){
            ArbGlobal.addError("Acc152",e);
        }finally {
            // The wait dialog is closed in finally, so it is dismissed even when building the
            // adapter fails.
            closeDialogWait(null);
        }
    }

    /**
     * Reads the date and account on the calling thread, then loads the list in the background with
     * FundMovementThread mode 0.
     */
    public final void refresh(){
        String date=dateEdit.getDate();
        String account=accountEdit.getGUID();
        showMessageById(R.string.dlg_loading);
        new FundMovementThread(this,account, date, 0).start();
    }

    /** After the list was loaded (UiUpdateTask3): the totals of the shown lines. */
    public final void calculateTotals(){
        updateTotals();
    }

    /** After the list was loaded: the list redraws with its rows. */
    public final void updateView(){
        if (itemsLoader != null) {
            itemsLoader.notifyDataSetChanged();
        }
    }

    /**
     * Adds every row's cost into totalCredit and every row's price into totalDebit, then shows
     * only the difference on one side. For example, costs 300 and prices 100 give 200 in
     * debitTotal and an empty creditTotal. Equal sums put the formatted zero in creditTotal. Each
     * sum has its own try, so an error in one, such as a null itemsLoader, is logged and leaves
     * that sum at its partial value.
     */
    public final void updateTotals(){

        try{

            if(ready) {

                double totalCredit = 0, totalDebit = 0;

                try {
                    for (int i = 0; i < itemsLoader.count; i++) {
                        totalCredit += itemsLoader.rows[i].cost;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc012", e);
                }

                try {
                    for (int i = 0; i < itemsLoader.count; i++) {
                        totalDebit += itemsLoader.rows[i].price;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc006", e);
                }

                if (totalCredit > totalDebit) {
                    debitTotal.setText(AppStorage.formatAmount(totalCredit - totalDebit, false));
                    creditTotal.setText("");
                } else {
                    debitTotal.setText("");
                    creditTotal.setText(AppStorage.formatAmount(totalDebit - totalCredit, false));
                }


                debitTotal.setTextColor(-14983909);
                creditTotal.setTextColor(Color.BLUE);

            }

        }catch (Exception e){
           ArbGlobal.addError("Acc305",e);
        }


    }

    /**
     * Saving goes ahead only when not read-only and either no item account is pending (zero GUID)
     * or the pending line passes validateAndAddItem. Mode 1 then saves in the background.
     */
    public final void saveMovement(final boolean exit_after_save){
        if(!AppOptions.readOnly && (itemAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") || validateAndAddItem())) {
            String date = dateEdit.getDate();
            String dateTime = dateEdit.getDateTime();

            showMessageById(R.string.dlg_saving);
            new MovementFundThread(this, date, dateTime, exit_after_save, 1).start();
        }
    }

    /**
     * Follows the same pending-line rule as saveMovement but skips the read-only check. It starts
     * MovementFundThread in mode 0.
     */
    public final void printReport(final boolean exit_after_save){
        if(itemAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") || validateAndAddItem()) {

            String date = dateEdit.getDate();
            String dateTime = dateEdit.getDateTime();

            showMessageById(R.string.dlg_saving);
            new MovementFundThread(this, date, dateTime, exit_after_save, 0).start();
        }
    }


    /**
     * Prints or shares the current list. The print manager's dataHost is set to itemsLoader, so a
     * list must have been loaded first. The title is pattern name, date text and account name,
     * each followed by a semicolon.
     */
    public final void shareReport(boolean share) {

        AccountSnapshot acc=new AccountSnapshot(0);
        acc.title = patternName;
        acc.subtitle = accountEdit.getName();

        String title = patternName+";"+dateEdit.getText()+";"+accountEdit.getName()+";";
        AppState.printManager.dataHost = itemsLoader;

        try {

            new FundPrintThread(AppState.printManager, this, title, share,
                    AppContext.printerName, SettingsActivity.isPrintPreview, acc).start();

        } catch (Exception e) {
            ArbGlobal.addError("Acc881",e);
        }

    }


    /**
     * Validates the pending line and adds it. The account must be set and must differ from the
     * voucher account, and exactly one of debit and credit may be positive. For example, 50 and 0
     * pass, while 0 and 0 fail because they are equal. Returns false with a message when the
     * pattern does not allow adding or any check fails.
     */
    public final boolean validateAndAddItem(){

        try {

            if (AppStorage.isAddIdEnabled(patternGuid) && AppStorage.isModifiedIdState(patternGuid)) {

                double cdebit = debitEdit.getDouble();
                double ccredit = creditEdit.getDouble();
                String item_name = noteEdit.getStr();
                String item_account_guid = itemAccountEdit.getGUID();
                String item_cost_guid = costEdit.getGUID();
                String item_cost_name = costEdit.getName();

                if (item_account_guid.equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.txt_acc_err);
                    return false;
                }

                if ((cdebit > 0 && ccredit > 0) || cdebit == ccredit) {
                    AppContext.showMessage(R.string.txt_credit_err);
                    return false;
                }

                if ( item_account_guid.equals(accountEdit.getGUID())) {
                    AppContext.showMessage(R.string.txt_same_acc);
                    return false;
                }

                addItem(item_account_guid, cdebit, ccredit, item_name,item_cost_name,item_cost_guid);

                // Clearing the item account back to the zero GUID lets a later save skip
                // validation because nothing is pending.
                itemAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");

                debitEdit.setText("");
                creditEdit.setText("");
                noteEdit.setText("");


                updateTotals();
                return true;
            }else{
                showMes(R.string.txt_not_allowed);
                return false;
            }
        }catch (Exception ex){
            ArbGlobal.addError("Acc022",ex);
            return false;
        }
    }


    /**
     * Adds one line only when the account GUID exists in Accounts; otherwise nothing is stored.
     * ItemData fields are reused: name holds a fresh GUID as the row key, barcode the account
     * GUID, price the debit, cost the credit, category the note, and taxName/taxGuid the cost
     * center. decimals holds the 1-based line number.
     */
    public final void addItem(String account_guid, double debit, double credit, String note,String cost,String costGuid) {

        ItemData[] it=items;

        try {

            String sql = " select GUID, Code, "+ AppContext.getNameColumn() +" as Name from Accounts ";
            sql += " where GUID = '" + account_guid + "'";

            ArbDbCursor sqcol = null;
            try {
                sqcol = AppContext.getDatabase().rawQuery(sql);
                sqcol.moveToFirst();

                if (!sqcol.isAfterLast()) {

                    itemCount++;

                    it[itemCount]=new ItemData();

                    it[itemCount].decimals =(itemCount+1);

                    it[itemCount].name = ArbSQLGlobal.newGuid();
                    it[itemCount].barcode = sqcol.getGuid("GUID");
                    it[itemCount].itemCode = sqcol.getStr("Code");
                    it[itemCount].itemName = sqcol.getStr("Name");

                    it[itemCount].price=debit;
                    it[itemCount].cost=credit;

                    it[itemCount].category = note;

                    it[itemCount].taxName = cost;
                    it[itemCount].taxGuid = costGuid;


                    it[itemCount].isActive=true;

                    String accGUI=accountEdit.getGUID();
                    String acc_date=dateEdit.getDate();

                    // The adapter is rebuilt on every add so the new slot is included in the
                    // itemCount+1 rows it is given.
                    loadItems(accGUI,acc_date,false);

                    //Select Row
                    String fnd=it[itemCount].name;

                    // The new row is found again by its generated GUID, then becomes the selected
                    // and scrolled-to position.
                    AccountEditAdapter orig = itemsLoader;
                    for (int x = 0; x < orig.count; x++) {
                        if (orig.rows[x].name.equals(fnd)) {
                            orig.previousPosition = x;
                            orig.listView.setSelection(x);
                            break;
                        }
                    }

                }

            } finally {
                if(sqcol!=null) sqcol.close();
            }
            updateTotals();
        } catch (Exception e) {
            ArbGlobal.addError("Acc126",e);
        }
       updateTotals();
    }


    public void clickOriginItems(View view) {

    }

    /**
     * These handlers are bound from the layout and forward to the same add, refresh, print and
     * save paths as the buttons.
     */
    public void clickAddItems(View view) {
        validateAndAddItem();
    }

    public void clickRefresh(View view) {
        refresh();
    }


    public void clickPrint(View view) {
        printReport(false);
    }

    public void clickSave(View view) {
        saveMovement(false);
    }
}
