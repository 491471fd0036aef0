/*
 * Developer settings screen that shows a few numeric and flag settings and offers buttons for bulk
 * maintenance on the database. onCreate looks up the widgets and calls loadSettings, which copies
 * the inherited setting fields and AppOptions flags into them; onSettingsLoaded copies the widget
 * values back the other way. The click handlers write SQL directly through
 * AppContext.getDatabase(). They discount material prices into Offer, purge records dated before a
 * chosen day and empty several tables, remove assemble operations with their bills, remove
 * customers with their accounts, drop imported bills, insert a test NotesCancel row, and write a
 * VersionCode option before restarting the app.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import app.activation.ActivationUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Fields such as maxActBalance, maxActDay, lastActDay and isActHideTransfer are used unqualified
 * but not declared here, so they come from SettingsActivity or its ancestors.
 */
public class SettingDeveloper extends SettingsActivity {

    /**
     * Generic widget names; loadSettings and onSettingsLoaded fix the mapping: A to
     * isActHideTransfer, and B, C and D to AppOptions.developerFlagB, developerFlagC and
     * developerFlagD.
     */
    public CheckBox checkBoxFlagA, checkBoxFlagB, checkBoxFlagC, checkBoxFlagD;
    public ArbDBEditText firstIntEdit, secondIntEdit;
    public ArbDBEditText rateEdit, versionCodeEdit;
    /**
     * Holds the cut-off date that clickDeleteAll reads.
     */
    public CalendarEdit dateEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_developer);
        try {
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new CardActionClickListener(this, 2));
            TextView textViewTopic = findViewById(R.id.textViewTopic);
            textViewTopic.setText(R.string.Setting_Developer);
            textViewTopic.setOnClickListener(new MenuClickListener(6));
            textViewTopic.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            ArbGlobal.addMes("04");
            setLayoutColorAndLang();
            ArbGlobal.addMes("05");
            ArbGlobal.addMes("06");
            dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
            dateEdit.bindHost(this);
            // Moves the control one day past the value it held after bindHost, so the default
            // cut-off for clickDeleteAll is one day later than that initial date.
            dateEdit.setDate(ArbDateTime.incDay(dateEdit.getDate(), 1));
            ArbGlobal.addMes("07");
            rateEdit = (ArbDBEditText) findViewById(R.id.rateEdit);
            firstIntEdit = (ArbDBEditText) findViewById(R.id.firstIntEdit);
            secondIntEdit = (ArbDBEditText) findViewById(R.id.secondIntEdit);
            checkBoxFlagA = (CheckBox) findViewById(R.id.checkBoxFlagA);
            checkBoxFlagB = (CheckBox) findViewById(R.id.checkBoxFlagB);
            checkBoxFlagC = (CheckBox) findViewById(R.id.checkBoxFlagC);
            checkBoxFlagD = (CheckBox) findViewById(R.id.checkBoxFlagD);
            // Must come after every widget lookup above, because loadSettings dereferences all
            // seven widgets; a null here would be caught below and close the screen.
            loadSettings();
            ActivationUtils activationState = AppState.activation;
            // The experiments section stays hidden when activation state is missing or the device
            // is not marked known.
            if (activationState != null && activationState.isKnownDevice) {
                findViewById(R.id.layoutExperiments).setVisibility(View.VISIBLE);
            }
            versionCodeEdit = (ArbDBEditText) findViewById(R.id.versionCodeEdit);
            // Prefills the value that clickFixDatabase will store as VersionCode; the user can
            // edit it before pressing the button.
            versionCodeEdit.setInt(2400001);
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsLoaded() {
        try {
            // Reverses loadSettings, copying each widget into its field; if one getter throws, the
            // fields assigned before it keep their new values and the rest keep their old ones.
            maxActBalance = rateEdit.getDouble();
            maxActDay = firstIntEdit.getInt();
            lastActDay = secondIntEdit.getInt();
            isActHideTransfer = checkBoxFlagA.isChecked();
            AppOptions.developerFlagB = checkBoxFlagB.isChecked();
            AppOptions.developerFlagC = checkBoxFlagC.isChecked();
            AppOptions.developerFlagD = checkBoxFlagD.isChecked();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    public final void loadSettings() {
        rateEdit.setDouble2(maxActBalance);
        firstIntEdit.setInt(maxActDay);
        secondIntEdit.setInt(lastActDay);
        checkBoxFlagA.setChecked(isActHideTransfer);
        checkBoxFlagB.setChecked(AppOptions.developerFlagB);
        checkBoxFlagC.setChecked(AppOptions.developerFlagC);
        checkBoxFlagD.setChecked(AppOptions.developerFlagD);
    }

    /**
     * Passes true, so the discounted Offer is stored as a truncated integer.
     */
    public void clickDiscountCorrect(View view) {
        applyDiscount(true);
    }

    /**
     * Passes false, so the discounted Offer is stored through AppStorage.formatAmount instead.
     */
    public void clickDiscountMaterials(View view) {
        applyDiscount(false);
    }

    // Sets each material's Offer to its Consumer price reduced by the given percentage
    public final void applyDiscount(boolean isCorrect) {
        try {
            // The rate is a percentage; zero or negative returns before any query, so nothing is
            // changed.
            double discountRate = ((ArbDBEditText) findViewById(R.id.discountEdit)).getDouble();
            if (discountRate <= 0) return;
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(
                    "select GUID, Code, Name, Consumer from Materials ");
            try {
            // Visits every material row and updates each one by its own GUID.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String guidMaterial = cursor.getGuid("GUID");
                double price = cursor.getDouble("Consumer");
                // Example: Consumer 250 with rate 10 gives 250 - 2500/100 = 225; a rate of 100
                // gives 0, and a rate above 100 gives a negative price.
                price = price - (price * discountRate) / 100.00;
                // Only a warning: the update below still runs and stores the zero.
                if (price == 0) AppContext.showMessage(cursor.getStr("Code") + "-" + cursor.getStr("Name") + ": 0");
                // The int cast truncates toward zero, so a discounted price of 99.9 becomes Offer
                // 99.
                if (isCorrect == true)
                    AppContext.getDatabase().execSQL(
                            "update Materials set Offer = " + Integer.toString((int) price) + " where GUID = '" + guidMaterial + "'");
                else
                    AppContext.getDatabase().execSQL(
                            "update Materials set Offer = " + AppStorage.formatAmount(price, true) + " where GUID = '" + guidMaterial + "'");
                cursor.moveToNext();
            }
            } finally {
                // The finally block closes the cursor even when an update throws; rows updated
                // before the failure stay updated, as no rollback is attempted here.
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc661", e);
        }
    }

    public void clickDeleteAll(View view) {
        try {
            // Without braces, the nested if makes the method return only when the connection is
            // not SQLite2 and ArbDeveloper.isApp is false; either condition alone lets it continue
            // to the discountAllowed check.
            if (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2)
                if (ArbDeveloper.isApp == false) return;
            if (AppStorage.discountAllowed == false) return;
            // Comparisons use a strict less-than, so records dated on the chosen day itself are
            // kept.
            String deletingDate = dateEdit.getDate();
            AppContext.getDatabase().execSQL("delete from TransferOperation where Date <" + SqlQuoting.quotedDate(deletingDate));
            AppContext.getDatabase().execSQL("delete from AssembleOperation where Date <" + SqlQuoting.quotedDate(deletingDate));

            // Child rows are removed before Bills because their subqueries read GUIDs from Bills;
            // deleting Bills first would empty those subqueries and leave the children behind.
            // EntryBonds and Pos below follow the same order.
            AppContext.getDatabase().execSQL("delete from PaymentTerms where RefGUID in (select GUID from Bills where Date  <" + SqlQuoting.quotedDate(deletingDate) + ")");
            AppContext.getDatabase().execSQL("delete from BillExtra where ParentGUID in (select GUID from Bills where Date  <" + SqlQuoting.quotedDate(deletingDate) + ")");
            AppContext.getDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where Date  <" + SqlQuoting.quotedDate(deletingDate) + ")");
            AppContext.getDatabase().execSQL("delete from Bills where Date  <" + SqlQuoting.quotedDate(deletingDate));
            AppContext.getDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select GUID from EntryBonds where Date  <" + SqlQuoting.quotedDate(deletingDate) + ")");
            AppContext.getDatabase().execSQL("delete from EntryBonds where Date  <" + SqlQuoting.quotedDate(deletingDate));
            AppContext.getDatabase().execSQL("delete from Bonds where Date  <" + SqlQuoting.quotedDate(deletingDate));
            AppContext.getDatabase().execSQL("delete from Permanences where Date  <" + SqlQuoting.quotedDate(deletingDate));

            // These tables, like the web tables and the rest below, are emptied completely,
            // whatever their dates.
            AppContext.getDatabase().execSQL("delete from StoresInventory");
            AppContext.getDatabase().execSQL("delete from CurrencyBulletin");

            AppContext.getDatabase().execSQL("delete from Banknotes");
            AppContext.getDatabase().execSQL("delete from Reservations");

            AppContext.getDatabase().execSQL("delete from PosSeparate");
            AppContext.getDatabase().execSQL("delete from PosItems where ParentGUID in (select GUID from Pos where Date  <" + SqlQuoting.quotedDate(deletingDate) + ")");
            AppContext.getDatabase().execSQL("delete from Pos where Date  <" + SqlQuoting.quotedDate(deletingDate));
            AppContext.getDatabase().execSQL("delete from PosBonds where Date  <" + SqlQuoting.quotedDate(deletingDate));

            AppContext.getDatabase().execSQL("delete from OrdersWeb");
            AppContext.getDatabase().execSQL("delete from OrdersItemsWeb");
            AppContext.getDatabase().execSQL("delete from PaymentsWeb");

            // Stock quantities are zeroed on every material, not only on those linked to deleted
            // documents.
            AppContext.getDatabase().execSQL("update Materials set Qty = 0, QtyPos = 0");
            AppContext.getDatabase().execSQL("delete from UserStatus");
            AppContext.getDatabase().execSQL("delete from LocationUser");
            AppContext.getDatabase().execSQL("delete from Serial");
            AppContext.getDatabase().execSQL("delete from RoleSystem");
            // Reached only after every statement has succeeded.
            AppContext.mainActivity.showRepairDatabase(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc662", e);
        }
    }

    public void clickDeleteAssemble(View view) {
        try {
            // Reads every assemble operation, with no date filter.
            String sql = "select GUID, BillOutGUID, BillInGUID from AssembleOperation ";
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String assembleGUID = cursor.getGuid("GUID");
                String billOutGUID = cursor.getGuid("BillOutGUID");
                String billInGUID = cursor.getGuid("BillInGUID");
                // Each operation row is deleted first, then its input and output bills are passed
                // to AppStorage.deleteBill.
                AppContext.getDatabase().execSQL("delete from AssembleOperation where GUID = '" + assembleGUID + "'");
                AppStorage.deleteBill(billInGUID, "00000000-0000-0000-0000-000000000000", true);
                AppStorage.deleteBill(billOutGUID, "00000000-0000-0000-0000-000000000000", true);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }

    public void clickDeleteCustomers(View view) {
        try {
            // Every customer except the default and cash customers configured in AppOptions is
            // selected for deletion.
            String sql = "select GUID, AccountGUID from Customers where GUID <> '" + AppOptions.guidDefaultCustomer +
                    "' and GUID <> '" + AppOptions.guidCashCustomer + "'";
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            try {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String customerGUID = cursor.getGuid("GUID");
                    String customerAccGUID = cursor.getGuid("AccountGUID");
                    // Each customer is removed together with the account it references, one
                    // customer per loop pass.
                    AppContext.getDatabase().execSQL("delete from Customers where GUID = " + SqlQuoting.quotedGuid(customerGUID));
                    AppContext.getDatabase().execSQL("delete from Accounts where GUID = " + SqlQuoting.quotedGuid(customerAccGUID));
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }


    public void clickAds(View view) {
        // An empty URL means no ads link is configured, so the method returns without doing
        // anything.
        if (AppOptions.adsUrl.equals("")) return;
        AppContext.mainActivity.openAdsUrl(this, AppOptions.adsUrl);
    }

    public void clickTest(View view) {
        try {
            // Clears processor statistics before the insert, so the messages that showProcessorMes
            // displays cover this insert.
            ArbDbProcessorActivity.resetStatistics();
            ArbGlobal.addMes("-----------------------Test");

            // The new Number is one above the current maximum, e.g. 41 becomes 42.
            int recID = AppContext.getMaxNumber("NotesCancel", "") + 1;
            String recGUID = ArbSQLGlobal.newGuid();
            String recModifiedDate = AppContext.getDateTimeNow();
            String recUserName = AppContext.currentUserGuid;

            ArbGlobal.addMes("Number: " + Integer.toString(recID));
            ArbGlobal.addMes("GUID: " + recGUID);
            ArbGlobal.addMes("Code: " + "Code");
            ArbGlobal.addMes("Name: " + "مرحبا");
            ArbGlobal.addMes("LatinName: " + "LatinName");
            ArbGlobal.addMes("Notes: " + "Notes");
            ArbGlobal.addMes("ModifiedDate: " + recModifiedDate);
            ArbGlobal.addMes("UserGUID: " + recUserName);


            // Every column except Number, GUID, ModifiedDate and UserGUID is a fixed literal; Ord
            // is 100, and Color and IsView are 0.
            String sql = " insert into " + "NotesCancel " +
                    " (Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, Notes, Ord, Color, IsView, ModifiedDate, UserGUID) values " +
                    " (" +
                    Integer.toString(recID) +
                    ", " + "'" + recGUID + "'" +
                    ", " + "'Code'" +
                    ", " + "'مرحبا'" +
                    ", " + "'LatinName'" +
                    ", " + "'00000000-0000-0000-0000-000000000000'" +
                    ", " + "'00000000-0000-0000-0000-000000000000'" +
                    ", " + "'Notes'" +
                    ", " + Integer.toString(100) +
                    ", " + Integer.toString(0) +
                    ", " + Integer.toString(0) +
                    ", " + "'" + recModifiedDate + "'" +
                    ", '" + recUserName + "'" +
                    ")";
            // The full statement is logged before it runs, so the message log holds it even when
            // execSQL throws.
            ArbGlobal.addMes("------------");
            ArbGlobal.addMes(sql);
            ArbGlobal.addMes("------------");


            AppContext.getDatabase().execSQL(sql);

            ArbGlobal.addMes("Success");
            AppContext.showMessage(R.string.Ok);
            showProcessorMes();
        } catch (Exception e) {
            ArbGlobal.addError("Acc661", e);
            ArbGlobal.addMes("Error");
            AppContext.showMessage(R.string.ErrorThrow);
        }
    }

    public void clickReintegration(View view) {
        try {
            // The entry items and entry bonds are found through Bills.EntryGUID, and the bill
            // items through Bills.GUID, so Bills must be deleted last.
            AppContext.getDatabase().execSQL("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
            AppContext.getDatabase().execSQL("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
            AppContext.getDatabase().execSQL("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
            AppContext.getDatabase().execSQL("delete from Bills where IsImport = 1 ");
            // The export state is reset on every Pos row, not only on rows tied to the deleted
            // imported bills.
            AppContext.getDatabase().execSQL("update Pos set IsExport = 0, TaxID = 0");
            AppContext.getDatabase().execSQL("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }

    // Overwrites the stored version code and restarts the app
    public void clickFixDatabase(View view) {
        try {
            // Taken from the edit field, which onCreate prefills.
            int currentVersionCode = versionCodeEdit.getInt();
            // The main database is written unless it is MSSQL; the local database is written only
            // when it is SQLite2. The two options are separate, so either, both or neither may be
            // written.
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                AppOptions.insertOption(AppContext.getDatabase(), "VersionCode", Integer.toString(currentVersionCode), "00000000-0000-0000-0000-000000000000");
            if (AppContext.getLocalDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2)
                AppOptions.insertOption(AppContext.getLocalDatabase(), "VersionCode", Integer.toString(currentVersionCode), "00000000-0000-0000-0000-000000000000");
            // The restart follows both writes, and is skipped if either insert throws.
            AppContext.mainActivity.restartApp();
        } catch (Exception e) {
            ArbGlobal.addError("Acc663", e);
        }
    }
}
