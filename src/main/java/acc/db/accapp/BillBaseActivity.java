/*
 * Base screen for editing a bill. It keeps the bill's lines in one BillItemsAdapter backed by the
 * billItems array, recomputes the header totals from those lines and from the discount, extra, tax
 * and payment fields, and writes the header to Bills before the lines go through
 * AppStorage.saveBillItems. startSetting must run first: it binds the input views, the total
 * fields and their text watchers, and hides the rows that BillSettings switch off; resetForm then
 * clears the form for a new bill. A line enters through addItemToBill or a barcode, passes through
 * queryMaterialItem to addCursorItem, and is appended to the list by refreshItems(false).
 * insertBill and updateBill share one tail: saveItems, an optional entry bond, notifyBalanceCheck
 * and a UserStatus log entry.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Abstract base of the bill screens. The non-final hooks that return fixed values (store, cost and
 * currency GUIDs, unit factor, items-table name, isEditableItems and the like) are the points a
 * concrete screen can override, and the methods here read them through those calls. The five rate
 * flags are shared by the toggle buttons, refreshButtonsAndTotals and the totals calculation, so a
 * flag and its field's value must change together.
 */
public abstract class BillBaseActivity extends PosSyncActivity {
   public static final int MODE_NONE = 0;
   // The option and storage statics are read through these two names (BillEditActivity, TransferOperation).
   public static final AppStorage storage = null;
   public static final AppOptions options = null;
   /** The loaded bill may not be changed: its rows open no editor. */
   public boolean isReadOnly;
   /** List options set in startSetting: the search list, the header row and the search box. */
   public boolean enableSearch, showHeader, isSearchable;
   /** False when the screen has its own layout instead of the base record layout (set before onCreate). */
   public boolean isDefaultLayout = true;
   /** List options set in startSetting: the search list limited by date; adding new records allowed. */
   public boolean useDateRange, allowAdd = true;
   /** Set once a bill has been loaded into the form (setLoaded). */
   public boolean loaded;
   /** The bill's items may be edited (not locked by another user). */
   public boolean isEditable;
   /** The bill list query of the pattern (AppContext.getBillsSql). */
   public String mainSql = "";
   /** The extra-costs button of the bill (its text shows the extra count). */
   public ArbDbButton extraButton;
   /**
    * Bill date picker. resetForm moves it to now when it is set, and uploadBill reads the bill's
    * date and date-time from it without a null check, so it must be set before an entry bond is
    * written.
    */
   public CalendarEdit calendarEdit;
   public ArbDBEditText infoEdit;
   /**
    * Barcode input of the POS card. handleBarcodeInput empties it after a match and selects its
    * text after a miss, so the next scan replaces the text.
    */
   public ArbDBEditPos barcodeEdit;
   public MaterialsEdit materialEdit;
   public ArbDBEditText qtyEdit;
   public ArbDBEditText priceEdit;
   /**
    * Unit picker for the line being entered. findMaterialByBarcode moves it to the position of the
    * matched barcode column, so the first barcode selects the first unit; clearItemInputs empties
    * it.
    */
   public Spinner unitSpinner;
   public ArbDBEditText itemNoteEdit;
   public CostEdit costEdit;
   public StoresEdit storeEdit;
   /**
    * Units and prices of the current material, rebuilt by loadUnits. addItemToBill reads the unit
    * type, factor and name from it at unitIndex; when it is null the line gets factor 1 and no
    * unit name.
    */
   public UnitPriceAdapter unitAdapter;
   public ArbDBEditText discValueEdit;
   public ArbDBEditText discRateEdit;
   public ArbDBEditText extraValueEdit;
   public ArbDBEditText extraRateEdit;
   public ArbDBEditText giftQtyEdit;
   public ArbDBEditText rawDiscountEdit;
   public ArbDBEditText taxEdit;
   public ArbDbButton camButton;
   /**
    * Lines of the bill, sized to 1000 in startSetting. addCursorItem writes each new line at the
    * slot after selectedIndex, and refreshItems hands the whole array to the adapter.
    */
   public PosItemData[] billItems;
   public Button taxTypeButton;
   public Button extraTypeButton;
   public Button discTypeButton;
   public Button discTableTypeButton;
   public Button extraTableTypeButton;
   public ArbDBEditTotal totalEdit;
   public ArbDBEditTotal totalFinalEdit;
   public ArbDBEditTotal totalNetEdit;
   public ArbDBEditTotal discountEdit;
   public ArbDBEditTotal extraEdit;
   public ArbDBEditTotal taxTotalEdit;
   public ArbDBEditTotal summaryEdit;
   public ArbDBEditTotal discTableEdit;
   public ArbDBEditTotal extraTableEdit;
   public ArbDBEditTotal payCashEdit;
   public ArbDBEditTotal payBankEdit;
   public ArbDBEditTotal payPointsEdit;
   /**
    * Pattern options of this screen, filled with defaults in the constructor. In this class only
    * startSetting changes one afterwards: it switches off showMaterialsPanel when fewer than two
    * unit columns are configured.
    */
   public final BillSettings settings;
   /**
    * Bill pattern of the screen. applyOffers takes only offers whose OffersFormSource rows list
    * this GUID.
    */
   public String patternGUID;
   /**
    * Bound to the ReferenceGUID column on insert and on update; resetForm sets it back to the zero
    * GUID.
    */
   public String referenceGUID;
   /**
    * Entry bond linked to the bill. When it is not the zero GUID, insertBill and updateBill write
    * the bond through uploadBill; resetForm and onSetupHook clear it.
    */
   public String entryGUID;
   public boolean isChanged;
   /**
    * Price column of Materials chosen for the bill. getPriceField falls back to
    * settings.priceNullKey when this is empty or the screen is view-only.
    */
   public String priceField;
   /**
    * Whether the line price may be typed. startSetting clears it without the allow_price_change
    * permission and then makes priceEdit read-only; refreshItems passes it to the adapter.
    */
   public boolean priceEditable;
   public String priceTypeGUID;
   /**
    * User written as EditorGUID. startSetting and resetForm set it to the current user, and so do
    * insertBill and updateBill unless settings.useDefaultCurrency is on.
    */
   public String editorGUID;
   /**
    * Written to the IsPosted column; resetForm sets it from settings.autoSaveEnabled.
    */
   public boolean isPosted;
   /**
    * Slot of the last added line in billItems, -1 before any. addCursorItem increments it before
    * writing, and refreshItems(false) passes selectedIndex + 1 to loadItems.
    */
   public int selectedIndex;
   /**
    * The single list adapter of the shown lines. It owns the row objects that saveItems writes and
    * changes in place (GUIDs, split discount and extra amounts).
    */
   public final BillItemsAdapter itemsAdapter;
   /** The same rows adapter under the name the bill menu uses. */
   public final BillItemsAdapter materialRows;
   /**
    * Rate-or-amount flags of the header discount, extra and tax fields. buildBillTotals reads each
    * flag together with its field, and refreshButtonsAndTotals shows % or $ on the toggle from it.
    */
   public boolean discIsRate;
   public boolean extraIsRate;
   /**
    * Rate-or-amount flags of the two table fields. In addItemToBill a non-zero table value in rate
    * mode replaces the rate typed for the line.
    */
   public boolean discTableIsRate;
   public boolean extraTableIsRate;
   public boolean taxIsRate;
   /**
    * Material of the line being entered; set back to the zero GUID after each add and on reset.
    */
   public String currentMaterialGUID;
   /**
    * Selected unit position for the next line, -1 for none. With -1, addItemToBill uses factor 1
    * and an empty unit name.
    */
   public int unitIndex;
   public boolean unitSelected;
   /**
    * Watcher with mode 0, attached in startSetting to the discount, extra, tax and three payment
    * fields.
    */
   public final EditWatcher recalculate;
   // true while refreshButtonsAndTotals runs from the recalculate watcher (EditWatcher mode 0)
   public boolean refreshingTotals;
   /**
    * True only while refreshItems writes the adapter's discount-table total into discTableEdit,
    * the field discTableWatcher watches. updatingExtraTable plays the same role for the extra
    * table.
    */
   public boolean updatingDiscTable;
   public final EditWatcher discTableWatcher;
   public boolean updatingExtraTable;
   public final EditWatcher extraTableWatcher;
   /**
    * Language flag used to name the report imported on request 15 in onActivityResult.
    */
   public boolean printLatin;
   /**
    * Guard of startAutoSave. It is raised before the save thread starts, so a second call returns
    * at once.
    */
   public boolean autoSaveRunning;

   /**
    * Every settings value starts at a fixed default. All account, store, cost, currency, pattern,
    * user, branch and agent GUIDs start at the zero GUID. The index defaults start at -1, so
    * refreshItems keeps the app's default price level. Most show options start off; the three
    * panels, save, edit, delete, auto-save, the VAT and date rows and a few more start on.
    */
   public BillBaseActivity() {
      BillSettings x = new BillSettings();
      x.billMode = 0;
      x.billType = 0;
      x.entryMode = 0;
      x.defaultPriceIndex = -1;
      x.defaultUnitIndex = -1;
      x.isViewOnly = false;
      x.showMaterialsPanel = true;
      x.showItemsPanel = true;
      x.showQtyPanel = true;
      x.defaultRemark = "";
      x.saveEnabled = true;
      x.showPosCard = false;
      x.printEnabled = false;
      x.showNoteButton = false;
      x.editEnabled = true;
      x.showCameraButton = false;
      x.deleteEnabled = true;
      x.hideAllOptions = false;
      x.showVatRow = true;
      x.useDefaultCurrency = false;
      x.showCustomer = false;
      x.showPayType = false;
      x.showDiscountRow = false;
      x.showNotesRow = false;
      x.showCostRow = false;
      x.showStoreRow = false;
      x.showDateRow = true;
      x.showBalanceRow = false;
      x.showCostPriceRow = false;
      x.showQtyRow = false;
      x.isPriceChanged = false;
      x.showPrintRow = false;
      x.showUnitRow = false;
      x.showSubItems = false;
      x.showSubTotal = false;
      x.autoSaveEnabled = true;
      x.showExtraRow = false;
      x.hideTaxRows = false;
      x.showStockRow = false;
      x.showDeleteButton = false;
      x.showCurrency = false;
      x.showDelivery = false;
      x.showSupply = false;
      x.showReference = false;
      x.useTaxes = false;
      x.defaultIndex = -1;
      x.priceNullKey = "PriceNull";
      x.cashAccGUID = "00000000-0000-0000-0000-000000000000";
      x.bankAccGUID = "00000000-0000-0000-0000-000000000000";
      x.pointsAccGUID = "00000000-0000-0000-0000-000000000000";
      x.accountGUID = "00000000-0000-0000-0000-000000000000";
      x.customerGUID = "00000000-0000-0000-0000-000000000000";
      x.discAccGUID = "00000000-0000-0000-0000-000000000000";
      x.extraAccGUID = "00000000-0000-0000-0000-000000000000";
      x.groupsGUID = "00000000-0000-0000-0000-000000000000";
      x.taxAccGUID = "00000000-0000-0000-0000-000000000000";
      x.subItemsAccGUID = "00000000-0000-0000-0000-000000000000";
      x.storeGUID = "00000000-0000-0000-0000-000000000000";
      x.costGUID = "00000000-0000-0000-0000-000000000000";
      x.currencyGUID = "00000000-0000-0000-0000-000000000000";
      x.patternGUID = "00000000-0000-0000-0000-000000000000";
      x.userGUID = "00000000-0000-0000-0000-000000000000";
      x.branchGUID = "00000000-0000-0000-0000-000000000000";
      x.agentGUID = "00000000-0000-0000-0000-000000000000";
      x.discDefaultOn = false;
      x.taxDefaultOn = true;
      x.extraDefaultOn = false;
      x.showDiscountTable = false;
      x.showExtraTable = false;
      x.isActive = true;
      x.isLocked = false;
      x.isShared = false;
      x.isImported = false;
      x.useDiscAcc = false;
      x.useExtraAcc = false;
      x.useTaxAcc = false;
      x.useCashAcc = false;
      x.useBankAcc = false;
      x.usePointsAcc = false;
      x.isCompact = false;
      x.isWide = false;
      x.extraTableDefault = 0.0D;
      x.taxDefault = 0.0D;
      x.discTableDefault = 0.0D;
      x.defaultMaterialUnit = -1;
      this.settings = x;
      this.patternGUID = "00000000-0000-0000-0000-000000000000";
      this.referenceGUID = "00000000-0000-0000-0000-000000000000";
      this.entryGUID = "00000000-0000-0000-0000-000000000000";
      this.isChanged = false;
      this.priceField = "";
      this.priceEditable = true;
      this.priceTypeGUID = "00000000-0000-0000-0000-000000000000";
      this.editorGUID = "00000000-0000-0000-0000-000000000000";
      // A fresh screen counts as posted until resetForm applies the auto-save option.
      this.isPosted = true;
      this.selectedIndex = -1;
      // One adapter serves under both field names, so rows changed through materialRows are the
      // same rows that itemsAdapter saves.
      BillItemsAdapter adapter = new BillItemsAdapter();
      adapter.hasUnsavedChanges = false;
      this.itemsAdapter = adapter;
      this.materialRows = adapter;
      this.discIsRate = false;
      this.extraIsRate = false;
      this.discTableIsRate = false;
      this.extraTableIsRate = false;
      this.taxIsRate = false;
      this.currentMaterialGUID = "00000000-0000-0000-0000-000000000000";
      this.unitIndex = -1;
      this.unitSelected = false;
      // The integer passed to EditWatcher selects its role: 0 for the header money fields, 1 for
      // the discount table and 2 for the extra table, matching where startSetting attaches each
      // watcher.
      this.recalculate = new EditWatcher(this, 0);
      this.updatingDiscTable = false;
      this.discTableWatcher = new EditWatcher(this, 1);
      this.updatingExtraTable = false;
      this.extraTableWatcher = new EditWatcher(this, 2);
      this.printLatin = false;
      this.autoSaveRunning = false;
   }

   /**
    * Handles one scanned or typed POS code. On a match the field is emptied and
    * startAutoSave(true) runs. On a miss the text stays selected, so the next scan overwrites it,
    * and startAutoSave(false) runs. startAutoSave does nothing unless the POS card is shown.
    * Errors are logged under Acc294 and never reach the caller.
    */
   public static void handleBarcodeInput(BillBaseActivity activity, String barcode) {
      try {
         if (activity.findMaterialByBarcode(barcode)) {
            activity.barcodeEdit.setText("");
            activity.startAutoSave(true);
            return;
         }

         activity.barcodeEdit.selectAll();
         activity.startAutoSave(false);
      } catch (Exception e) {
         ArbGlobal.addError("Acc294", e);
      }
   }

   /**
    * Unit factor of the bill's amounts, 1 here. saveItems multiplies money by it, while
    * loadBillTotals and updateDefaultPrice divide by it, so an override must keep both directions
    * in step. With a factor of 2, a stored Disc of 10 shows as 5 and is saved back as 10.
    */
   public double getUnitFactor() {
      return 1.0D;
   }

   /**
    * GUID of the bill on screen, held by the record base. insertBill replaces it when the new bill
    * becomes current.
    */
   public String getCurrentGUID() {
      return this.currentGuid;
   }

   /**
    * Totals are built from the adapter's freshly recomputed line sums plus the six header fields,
    * each read as a rate or an amount according to its flag. rate scales the result; the on-screen
    * totals use 1.
    */
   public final CalculatedBillTotals buildBillTotals(double rate) {
      return AppStorage.calculateTotals(
         this.itemsAdapter.recalculateTotals(),
         this.discountEdit,
         this.extraEdit,
         this.taxTotalEdit,
         this.payCashEdit,
         this.payBankEdit,
         this.payPointsEdit,
         this.discIsRate,
         this.extraIsRate,
         this.taxIsRate,
         rate
      );
   }

   /**
    * Default store, the zero GUID here. refreshItems and the stock joins of queryMaterialItem use
    * it, and saveItems gives it to lines that have no store of their own.
    */
   public String getStoreGUID() {
      return "00000000-0000-0000-0000-000000000000";
   }

   /**
    * Table name of the bill lines, passed on to refreshItems.
    */
   public String getItemsTable() {
      return "BillItems";
   }

   // Returns which of the material's five barcodes matches, or -1.
   public final int findBarcodeIndex(String materialGuid, String barcode) {
      // Reads the material's five barcode columns and returns the position of the first one equal
      // to barcode, so a match in Barcode3 gives 2. No material row, an empty barcode or any error
      // gives -1, and the finally block closes the cursor in every case. findMaterialByBarcode
      // uses the result as a unit spinner position; addItemByBarcode passes it to markItemScanned.
      try {
         String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials  where GUID = '"
            + materialGuid
            + "' ";
         ArbDbCursor cursor = null;
         try {
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            // The empty-barcode guard keeps an empty string from matching empty barcode columns.
            if (!cursor.isAfterLast() && !barcode.equals("")) {
               String barcode1 = cursor.getStr("Barcode");
               String barcode2 = cursor.getStr("Barcode2");
               String barcode3 = cursor.getStr("Barcode3");
               String barcode4 = cursor.getStr("Barcode4");
               String barcode5 = cursor.getStr("Barcode5");
               if (barcode1.equals(barcode)) {
                  return 0;
               }

               if (barcode2.equals(barcode)) {
                  return 1;
               }

               if (barcode3.equals(barcode)) {
                  return 2;
               }

               if (barcode4.equals(barcode)) {
                  return 3;
               }

               if (barcode5.equals(barcode)) {
                  return 4;
               }
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc353", e);
      }

      return -1;
   }

   /**
    * Value that notifyBalanceCheck passes to endSaveBill as the quantity-block flag. Screens with
    * editable items answer through hasMaterialOverride. Other screens block sales that are not
    * returns unless the user has allow_sale_none_material. Example: billType 1 under pattern type
    * 0 is a sale and not a return, so it is blocked without that permission; billType 3 under type
    * 1 is a return, so it is not blocked.
    */
   public final boolean isQtyBlocked() {
      if (this.isEditableItems()) {
         return this.hasMaterialOverride();
      }

      return !this.isSaleReturn() && this.isSaleType() && !AppStorage.isViewIdState("allow_sale_none_material");
   }

   /**
    * Sale types are billType 1 and 3. Under pattern type 1, type 3 also counts as a return (see
    * isSaleReturn).
    */
   public final boolean isSaleType() {
      int type = this.settings.billType;
      return type == 1 || type == 3;
   }

   /**
    * Hook, false here. When a screen returns true, isQtyBlocked and notifyBalanceCheck take their
    * answers from hasMaterialOverride and isExtraEnabled, and insertBill and updateBill show no
    * saved message.
    */
   public boolean isEditableItems() {
      return false;
   }

   /**
    * Hook read by isQtyBlocked, and only on screens whose isEditableItems returns true.
    */
   public boolean hasMaterialOverride() {
      return false;
   }

   @Override
   public String buildFilterSql(String text) {
      super.buildFilterSql(text);
      // Builds the bill search query. The parent's returned string is not used. Bills are listed
      // newest first (date, then number, both descending) and joined to Customers for the name,
      // under the aliases Number, GUID, Code, Name, Date, Color, Notes and Notes2. Rows are capped
      // at AppOptions.maxRows with TOP on MSSQL and LIMIT elsewhere. On an error the partly built
      // text is logged and returned.
      String sql = "";

      try {
         // The parent's recycle filter names IsRecycleBin without a table; this query joins
         // Customers, so every occurrence gets the Bills prefix.
         String recycleFilter = this.extraFilter.replace("IsRecycleBin", "Bills.IsRecycleBin");
         String where;
         // Empty text adds no search condition, which leaves only the recycle filter as the where
         // clause.
         if (!text.equals("")) {
            // Single quotes are doubled so the text stays inside the SQL string literals: O'Neil
            // becomes O''Neil.
            String safeText = text.replace("'", "''");
            String filter = " ((Customers." + AppContext.getNameColumn() + " LIKE '%" + safeText + "%') ";
            filter = filter + " or (Bills.NumberRegester = '" + safeText + "') ";
            // On MSSQL, Bills.Number is converted to varchar before it is compared with the text;
            // other engines compare it to the quoted text directly.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
               filter = filter + " or (CONVERT(varchar, Bills.Number) = '" + safeText + "') ";
            } else {
               filter = filter + " or (Bills.Number = '" + safeText + "') ";
            }

            // The GUID test runs on the raw text, so only GUID-shaped input adds the exact
            // Bills.GUID match.
            if (ArbSQLGlobal.isValueGUID(text)) {
               filter = filter + " or (Bills.GUID = '" + safeText + "') ";
            }

            where = filter + " ) ";
         } else {
            where = "";
         }

         sql = " select ";
         ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
         ArbSQLClass.TypeSQL msSql = ArbSQLClass.TypeSQL.MSSQL;
         if (typeSQL == msSql) {
            sql = " select  top " + Integer.toString(AppOptions.maxRows);
         }

         // The bill number fills both Number and Name, Code is empty, the customer name goes to
         // Notes and the bill's own notes to Notes2.
         sql = sql + " Bills.Number as Number, Bills.GUID as GUID, '' as Code,  ";
         sql = sql + " Bills.Number as Name, ";
         sql = sql + " Bills.Date as Date, ";
         sql = sql + " Bills.Color as Color, ";
         sql = sql + " coalesce(Customers." + AppContext.getNameColumn() + ", '') as Notes, ";
         sql = sql + " Bills.Notes as Notes2 ";
         sql = sql + " from Bills ";
         sql = sql + " left join Customers on Customers.GUID = Bills.CustGUID ";
         // Three cases: text and recycle filter are joined with and; either one alone becomes the
         // where clause; with neither there is no where. Example: text 12 on SQLite with no
         // recycle filter yields a where on the customer name LIKE '%12%', NumberRegester = '12'
         // or Number = '12', followed by the order and LIMIT maxRows.
         if (!where.equals("")) {
            sql = sql + " where " + where;
            if (!recycleFilter.equals("")) {
               sql = sql + " and " + recycleFilter;
            }
         } else if (!recycleFilter.equals("")) {
            sql = sql + " where " + recycleFilter;
         }

         sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";
         if (AppContext.getDatabase().typeSQL != msSql) {
            return sql + " LIMIT " + Integer.toString(AppOptions.maxRows);
         }

         return sql;
      } catch (Exception e) {
         ArbGlobal.addError("Acc259", e);
         ArbGlobal.addMes(sql);
         return sql;
      }
   }

   /**
    * Hook, false here. For screens with editable items, notifyBalanceCheck passes it to
    * endSaveBill as the check flag.
    */
   public boolean isExtraEnabled() {
      return false;
   }

   /**
    * Extra where clause of the list: the parent's filter unchanged. buildFilterSql uses a copy
    * prefixed with Bills.
    */
   @Override
   public final String extraWhereSql() {
      return this.extraFilter;
   }

   /**
    * A return needs pattern type 1 and bill type 2 or 3, so with pattern type 1 a bill type 3 bill
    * is both a sale and a return.
    */
   public final boolean isSaleReturn() {
      BillSettings x = this.settings;
      if (x.type == 1) {
         int type = x.billType;
         return type == 2 || type == 3;
      }

      return false;
   }

   /**
    * Rewrites the header of an existing bill and then its lines, in this order: the Bills update,
    * saveItems, the entry bond when entryGUID is set, endSaveBill through notifyBalanceCheck, and
    * the UserStatus log with state 1. Exceptions propagate to the caller, and steps already done
    * stay done.
    */
   public final void updateBill(String guid, String date, String dateTime, String billPatternGuid, int payType, String notes, String custAccGuid, String custGuid, String storeGuid, String costGuid, CalculatedBillTotals totals, String currencyGuid, double currencyVal, String regNumber, boolean newItemGuids) throws Exception {
      BillSettings x = this.settings;
      // The editor becomes the current user unless settings.useDefaultCurrency is on; in that case
      // the editorGUID already held is written.
      if (!x.useDefaultCurrency) {
         this.editorGUID = AppContext.currentUserGuid;
      }

      ArbDbStatement statement = AppContext.getDatabase()
         .compileStatement(
            " update Bills set  Date = ?, DateTime = ?, DeliveryDate = ?, SupplyDate = ?, billsPatternsGUID = ?, PayType = ?, Notes = ?, CustAccGUID = ?, CustGUID = ?, NumberRegester = ?, StoreGUID = ?, CostGUID = ?, QtyItems = ?, TotalMats = ?, Total = ?, TotalFinal = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, PayCash = ?, PayBank = ?, PayPoints = ?, Color = ?, ReferenceGUID = ?, EntryGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, DeviceSave = ?, DeviceID = ?, IsPosted = ?, EditorGUID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? "
         );
      // Parameters follow the column list. DeliveryDate and SupplyDate both receive the bill date,
      // and the GUID in the where clause is parameter 40.
      statement.bindDate(1, date);
      statement.bindDateTime(2, dateTime);
      statement.bindDate(3, date);
      statement.bindDate(4, date);
      statement.bindGuid(5, billPatternGuid);
      statement.bindInt(6, payType);
      statement.bindStr(7, notes);
      statement.bindGuid(8, custAccGuid);
      statement.bindGuid(9, custGuid);
      statement.bindStr(10, regNumber);
      statement.bindGuid(11, storeGuid);
      statement.bindGuid(12, costGuid);
      // The totals go to QtyItems, TotalMats, Total, TotalFinal and TotalNet, then the discount,
      // extra and tax amount-and-rate pairs, then the cash, bank and points payments. insertBill
      // binds the same fields in the same order, starting at parameter 15.
      statement.bindDouble(13, totals.amount);
      statement.bindDouble(14, totals.subtotalC);
      statement.bindDouble(15, totals.subtotalD);
      statement.bindDouble(16, totals.grossTotal);
      statement.bindDouble(17, totals.netTotal);
      statement.bindDouble(18, totals.discountAmount);
      statement.bindDouble(19, totals.discountPercent);
      statement.bindDouble(20, totals.extraAmount);
      statement.bindDouble(21, totals.extraPercent);
      statement.bindDouble(22, totals.taxAmount);
      statement.bindDouble(23, totals.taxPercent);
      statement.bindDouble(24, totals.deductionOne);
      statement.bindDouble(25, totals.deductionTwo);
      statement.bindDouble(26, totals.deductionThree);
      // The Color column receives the bill colour (colorValue).
      statement.bindInt(27, this.colorValue);
      statement.bindGuid(28, this.referenceGUID);
      statement.bindGuid(29, this.entryGUID);
      statement.bindGuid(30, currencyGuid);
      statement.bindDouble(31, currencyVal);
      // The device fields, offline flag, modification time and saving user come from AppContext at
      // the moment of saving.
      statement.bindInt(32, AppContext.getDeviceSave());
      statement.bindInt(33, AppContext.deviceId);
      statement.bindBool(34, this.isPosted);
      statement.bindGuid(35, this.editorGUID);
      statement.bindInt(36, this.securityLevel);
      statement.bindBool(37, AppContext.settingsHolder.isOffline);
      statement.bindDateTime(38, AppContext.getDateTimeNow());
      statement.bindGuid(39, AppContext.currentUserGuid);
      statement.bindGuid(40, guid);
      statement.executeUpdate();
      // Lines are written only after the header update succeeded. The view-only flag is passed on
      // to the item writer.
      this.saveItems(guid, newItemGuids, x.isViewOnly);
      if (!this.entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
         // Type 1 marks the entry bond of an updated bill; insertBill uses 2.
         this.uploadBill(1, this.entryGUID, guid);
      }

      this.notifyBalanceCheck(guid);
      int activeItems = this.itemsAdapter.countActiveItems();
      // The log uses the record base's currentIndex and currentGuid rather than the guid argument,
      // and counts the adapter's active lines.
      this.logBillAction(this.currentIndex, this.currentGuid, 1, totals.subtotalC, activeItems);
      if (!this.isEditableItems()) {
         this.showMes(R.string.msg_saved);
      }
   }

   /**
    * Price column used for material prices. It returns priceField unless that is empty or the
    * screen is view-only; otherwise it returns settings.priceNullKey, which the constructor sets
    * to PriceNull. A non-empty priceField on an editable screen is returned unchanged.
    */
   public final String getPriceField() {
      boolean empty = this.priceField.equals("");
      BillSettings x = this.settings;
      if (!empty && !x.isViewOnly) {
         return this.priceField;
      }

      return x.priceNullKey;
   }

   /**
    * Pushes the lines and display options into the shared adapter and binds it to the list. reload
    * true starts over: it resets the selection, copies every option from the settings, calls
    * loadItems with start 0 and attaches a click dispatcher. reload false only updates readOnly
    * and loads from the slot after selectedIndex. Both paths then set the store, cost-price,
    * auto-save and total-edit options, rebind the adapter and copy the adapter's table totals into
    * the table fields.
    */
   public final void refreshItems(boolean reload) throws Exception {
      ListView listView = (ListView)this.findViewById(R.id.bill_items_list);
      BillSettings x = this.settings;
      BillItemsAdapter adapter = this.itemsAdapter;
      if (reload) {
         // A reload resets both the screen's selection and, below, the adapter's selection and
         // maxIndex to -1.
         this.selectedIndex = -1;
         PosItemData[] items = this.billItems;
         String currentGuid = this.getCurrentGUID();
         String priceFieldName = this.getPriceField();
         String itemsTable = this.getItemsTable();
         String priceTypeGuid = this.priceTypeGUID;
         boolean editable = this.priceEditable;
         String currencyGuid = this.getCurrencyGUID();
         String storeGuid = this.getStoreGUID();
         boolean readOnly = this.isReadOnly;
         boolean saleType = this.isSaleType();
         boolean newBill = this.settings.billType == 0;
         itemsTable.equals("");
         adapter.readOnly = readOnly;
         adapter.priceTypeGuid = priceTypeGuid;
         adapter.showMaterials = x.showMaterialsPanel;
         adapter.showItems = x.showItemsPanel;
         adapter.showQty = x.showQtyPanel;
         adapter.showUnits = x.isUnity;
         adapter.showExtraRow = x.showExtraRow;
         adapter.hideTaxRows = x.hideTaxRows;
         adapter.showPrintRow = x.showPrintRow;
         adapter.showDiscountRow = x.showDiscountRow;
         adapter.showBalanceRow = x.showBalanceRow;
         adapter.showCostPriceRow = x.showCostPriceRow;
         adapter.showCostRow = x.isCostCenterItems;
         adapter.showStoreRow = x.isFieldStore;
         adapter.showQtyRow = x.showQtyRow;
         // The settings' isPriceChanged seeds hasUnsavedChanges, which saveItems later passes to
         // the item writer.
         adapter.hasUnsavedChanges = x.isPriceChanged;
         adapter.useTaxes = x.isVAT;
         // Tax columns show only for sale types (billType 1 or 3).
         adapter.showTaxes = saleType;
         adapter.isNewBill = newBill;
         adapter.priceFieldName = priceFieldName;
         adapter.isViewOnly = x.isViewOnly;
         adapter.priceEditable = editable;
         adapter.listView = listView;
         adapter.activity = this;
         adapter.activity2 = this;
         // The app-wide default price level stays in place unless the pattern sets a price index
         // or a unit index. In that case both pattern values replace the adapter's defaults, even
         // one that is still -1.
         adapter.defaultPriceIndex = AppContext.getDefaultPriceLevel();
         int priceIndex = x.defaultPriceIndex;
         if (priceIndex != -1 || x.defUnitIndex != -1) {
            adapter.defaultPriceIndex = priceIndex;
            adapter.defaultUnitIndex = x.defUnitIndex;
         }

         adapter.defaultStoreGuid = AppContext.getDefaultStoreGuid();
         adapter.highlightColor = this.getResources().getColor(R.color.bill_row_highlight);
         adapter.selectedIndex = -1;
         adapter.maxIndex = -1;
         adapter.loadItems(items, 0, currentGuid, true, priceTypeGuid, currencyGuid, storeGuid);
         // Row clicks go through ListRowClickDispatcher with mode 4.
         listView.setOnItemClickListener(new ListRowClickDispatcher(adapter, 4));
         adapter.attach(this);
      } else {
         adapter.readOnly = this.isReadOnly;
         // Append path used after addCursorItem: loadItems gets selectedIndex + 1 as its start and
         // false as its reload flag. The other adapter options keep the values set by the last
         // reload.
         adapter.loadItems(this.billItems, this.selectedIndex + 1, this.getCurrentGUID(), false, this.priceTypeGUID, this.getCurrencyGUID(), this.getStoreGUID());
      }

      adapter.storeGuid = this.getStoreGUID();
      boolean priceVisible;
      // Cost or purchase price shows only on editable billType 1 screens with either option on.
      // startSetting gives materialEdit.stockOnly the same test.
      if ((AppOptions.showCostPrice || AppOptions.showPurchasePrice) && !this.settings.isViewOnly && this.settings.billType == 1) {
         priceVisible = true;
      } else {
         priceVisible = false;
      }

      adapter.showCostPrice = priceVisible;
      adapter.autoSave = x.autoSaveEnabled;
      // On view-only screens allowTotalEdit keeps whatever value it had. Otherwise it needs both
      // the settings switch and the allow_price_change permission.
      if (!x.isViewOnly) {
         adapter.allowTotalEdit = SettingsActivity.isChangePriceTotalAcc && AppStorage.isViewIdState("allow_price_change");
      }

      listView.setAdapter(adapter);
      // When the discount table is shown and the adapter reports it enabled, the field takes the
      // adapter's amount and the rate flag takes its active state. updatingDiscTable is raised
      // around the write so code that reads the flag can tell this write from typing.
      if (x.isShowDiscTable) {
         StateFlags state = adapter.getPriceTotal();
         if (state.enabled) {
            this.updatingDiscTable = true;
            this.discTableIsRate = state.active;
            this.discTableEdit.setPrice(state.amount);
            this.updatingDiscTable = false;
         }
      }

      if (x.isShowExtraTable) {
         StateFlags state = adapter.getRateTotal();
         if (state.enabled) {
            this.updatingExtraTable = true;
            this.extraTableIsRate = state.active;
            this.extraTableEdit.setPrice(state.amount);
            this.updatingExtraTable = false;
         }
      }

      // The list header ends hidden after each refresh; addItemByBarcode shows it while scanning.
      adapter.setHeaderVisible(this, false);
   }

   // Applies the active offer discount for the material, if any.
   public final void applyOffers(String materialGuid) {
      // The material's group is read first, because an offer can name the group instead of the
      // material.
      String groupGuid = AppContext.getDatabase().getValueGuid("Materials", "GroupGUID", SqlHelpers.concatThree("GUID = '", materialGuid, "'"));
      String dateNow = AppContext.getDateNow();
      // The query keeps offers of Type 1 that are flagged IsFullDate or whose FromDate to ToDate
      // span contains today's date string, whose source list includes this screen's patternGUID,
      // and that name the material or its group or list the material among their items. SqlHelpers
      // joins the fragments in this order, so each fragment must end where the next one begins.
      StringBuilder builder = SqlHelpers.newBuilderFive(
         " select     DiscOffer as DiscOffer,      IsDiscRate as IsDiscRate   from OffersForm    where Type = 1    and (IsFullDate = 1 or (FromDate <= '",
         dateNow,
         "' and ToDate >= '",
         dateNow,
         "'))   and ('"
      );
      SqlHelpers.appendAll(
         builder,
         this.patternGUID,
         "' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) )      and (     OffersForm.MaterialGUID = '",
         materialGuid,
         "'     or OffersForm.GroupGUID = '"
      );
      String sql = SqlHelpers.appendFour(
         builder,
         groupGuid,
         "'     or '",
         materialGuid,
         "' in (select OffersFormItems.MaterialGUID from OffersFormItems where OffersFormItems.ParentGUID = OffersForm.GUID)    )  "
      );
      // If several offers match, the first row returned wins; the query sets no order.
      ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);

      try {
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            double discOffer = cursor.getDouble("DiscOffer");
            boolean isDiscRate = cursor.getBool("IsDiscRate");
            ArbGlobal.addMes("discOffer: " + discOffer);
            ArbGlobal.addMes("isDiscRate: " + isDiscRate);
            // A non-zero offer fills the line's discount rate field when IsDiscRate is set and the
            // discount value field otherwise, except on returns and view-only screens. Example:
            // DiscOffer 5 with IsDiscRate true puts 5 into discRateEdit, which addItemToBill turns
            // into 5% of qty × price.
            if (discOffer != 0.0D && !this.isSaleReturn() && !this.settings.isViewOnly) {
               if (isDiscRate) {
                  this.discRateEdit.setPrice(discOffer);
               } else {
                  this.discValueEdit.setPrice(discOffer);
               }
            }
         }
      } finally {
         // The cursor is closed even when a read throws; the exception still propagates.
         cursor.close();
      }
   }

   /**
    * Sets the five % or $ toggle labels from the rate flags, then shows the totals computed at
    * rate 1. Everything sits in one try block, so any failure also skips the totals, and the error
    * is only logged under Acc1070.
    */
   public final void refreshButtonsAndTotals() {
      try {
         if (this.taxIsRate) {
            this.taxTypeButton.setText("%");
         } else {
            this.taxTypeButton.setText("$");
         }

         if (this.discIsRate) {
            this.discTypeButton.setText("%");
         } else {
            this.discTypeButton.setText("$");
         }

         if (this.extraIsRate) {
            this.extraTypeButton.setText("%");
         } else {
            this.extraTypeButton.setText("$");
         }

         if (this.discTableIsRate) {
            this.discTableTypeButton.setText("%");
         } else {
            this.discTableTypeButton.setText("$");
         }

         if (this.extraTableIsRate) {
            this.extraTableTypeButton.setText("%");
         } else {
            this.extraTableTypeButton.setText("$");
         }

         // Rate 1 keeps the displayed totals in the screen's units, whereas saveItems scales line
         // amounts by getUnitFactor.
         CalculatedBillTotals totals = this.buildBillTotals(1.0D);
         // The summary shows the amount left after the cash, bank and points payments.
         this.summaryEdit.setPrice(totals.netTotal);
         // totalEdit, totalFinalEdit and totalNetEdit take subtotalD, grossTotal and subtotalC,
         // the same values that insertBill and updateBill bind to Total, TotalFinal and TotalMats.
         this.totalEdit.setPrice(totals.subtotalD);
         this.totalFinalEdit.setPrice(totals.grossTotal);
         this.totalNetEdit.setPrice(totals.subtotalC);
      } catch (Exception e) {
         ArbGlobal.addError("Acc1070", e);
      }
   }

   public final void loadUnits(String materialGuid) {
      try {
         // Builds a fresh unit adapter for the material from the bill's price column and price
         // type, and shows it in the spinner. Its default unit is selected only when it is not the
         // first entry and lies inside the list; position 0 is the spinner's own starting choice.
         // Errors are logged under Acc350.
         UnitPriceAdapter adapter = this.unitAdapter = new UnitPriceAdapter(this, materialGuid, this.getPriceField(), this.priceTypeGUID);
         this.unitSpinner.setAdapter(adapter);
         UnitPriceAdapter units = this.unitAdapter;
         int index = units.defaultIndex;
         if (index != 0 && index < units.itemCount) {
            this.unitSpinner.setSelection(index);
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc350", e);
      }
   }

   public void onDataReady() {
   }

   /**
    * The item writer (AppStorage.saveBillItems) reads each row under the BillItems column names;
    * saveItems fills the row's older names, copied across here: VAT inclusive/exclusive come from
    * the split signed VAT difference, disc/extra with their rates from the line discount and extra.
    */
   private static ReportFilter toItemRow(ReportFilter row) {
      row.guid = row.userGuid;
      row.materialGuid = row.hostGuid;
      row.price = row.totalAmount;
      // Quantities arrive already multiplied by the unit factor: 2 boxes at factor 12 are saved as
      // qty 24, and 1 gift box as bonusQty 12.
      row.qty = row.taxAmount;
      row.bonusQty = row.qtyGiftAmount;
      row.unity = row.count;
      row.unitFact = row.rate;
      row.vatInclusive = row.discountAmount;
      row.vatExclusive = row.extraAmount;
      row.vatCelsius = row.cashAmount;
      row.vatGuid = row.editorGuid;
      row.disc = row.boxAmount;
      row.discCelsius = row.qtyAmount;
      row.extra = row.bankAmount;
      row.extraCelsius = row.futuresAmount;
      row.total = row.weight;
      row.totalFinal = row.discountTotal;
      row.costGuid = row.posPatternsGuid;
      row.storeGuid = row.itemGuid;
      row.notes = row.note;
      row.printer = row.status;
      // The same object is returned, now carrying both sets of names.
      return row;
   }

   public void saveItems(String billGuid, boolean newItemGuids, boolean viewOnly) throws Exception {
      // Turns each adapter line into a ReportFilter row and hands the list to
      // AppStorage.saveBillItems in one call. A line is skipped when findItemIndex finds its GUID
      // or its quantity is zero. Money fields are multiplied by getUnitFactor and quantities by
      // the line's unit factor. A line without a cost centre or store takes getCostGUID or
      // getStoreGUID. The adapter's row objects are changed in place.
      double rate = this.getUnitFactor();
      String defaultCostGuid = this.getCostGUID();
      String defaultStoreGuid = this.getStoreGUID();
      BillItemsAdapter adapter = this.itemsAdapter;
      ArrayList<ReportFilter> list = new ArrayList<>();

      for (int i = 0; i < adapter.itemCount; i++) {
         if (adapter.findItemIndex(adapter.items[i].guid) == -1) {
            PosItemData item = adapter.items[i];
            if (item.qty != 0.0D) {
               // At most one of the two amounts is non-zero. A positive vatDifference becomes the
               // extra amount and a negative one the discount with its sign removed: -3 gives
               // discount 3 and extra 0, 2 gives extra 2, and 0 leaves both at 0.
               item.discountAmount = 0.0D;
               item.extraAmount = 0.0D;
               double raw = item.vatDifference;
               if (raw > 0.0D) {
                  item.extraAmount = raw;
               }

               if (raw < 0.0D) {
                  item.discountAmount = raw * -1.0D;
               }

               // The fresh GUID is written into the adapter row itself, so the row built below and
               // any later save use the new GUID.
               if (newItemGuids) {
                  item.guid = ArbSQLGlobal.newGuid();
               }

               ReportFilter row = new ReportFilter();
               PosItemData source = adapter.items[i];
               row.userGuid = source.guid;
               row.hostGuid = source.partGuid;
               // The money values (unit price, split discount and extra, line discount and extra,
               // net and final totals) are scaled by rate. The discount and extra rates and the
               // tax remainder are copied unscaled.
               row.totalAmount = source.unitPrice * rate;
               double qty = source.qty;
               double factor = source.factor;
               row.taxAmount = qty * factor;
               row.count = source.unityId;
               row.rate = factor;
               row.discountAmount = source.discountAmount * rate;
               row.extraAmount = source.extraAmount * rate;
               row.cashAmount = source.remainder;
               row.editorGuid = source.vatGuid;
               row.note = source.remarks;
               row.status = source.printer;
               row.boxAmount = source.discount * rate;
               row.qtyAmount = source.discountCelsius;
               row.bankAmount = source.extra * rate;
               row.futuresAmount = source.extraCelsius;
               row.qtyGiftAmount = source.price * factor;
               row.weight = source.netTotal * rate;
               row.discountTotal = source.finalTotal * rate;
               // A zero GUID on the line means it has no cost centre or store of its own, so the
               // bill-level default fills it.
               if (source.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  row.posPatternsGuid = defaultCostGuid;
               } else {
                  row.posPatternsGuid = adapter.items[i].costGuid;
               }

               if (adapter.items[i].storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  row.itemGuid = defaultStoreGuid;
               } else {
                  row.itemGuid = adapter.items[i].storeGuid;
               }

               list.add(toItemRow(row));
            }
         }
      }

      // autoSave and hasUnsavedChanges belong to the adapter; refreshItems sets them from the
      // settings.
      AppStorage.saveBillItems(billGuid, list, adapter.autoSave, adapter.hasUnsavedChanges, viewOnly);
   }

   public final boolean findMaterialByBarcode(String text) {
      // Selects the material for a scanned code and returns whether one was found. findBarcodeInfo
      // may return a title that replaces the scanned text; the result is trimmed, and an empty
      // code returns false. A match in any of the five barcode columns sets the material field and
      // moves the unit spinner to that barcode's position when the spinner has that many entries,
      // so a hit on Barcode2 selects the second unit. Errors return false.
      try {
         DialogTexts info = MaterialQueries.findBarcodeInfo(text);
         String barcode = (!info.title.equals("") ? info.title : text).trim();
         if (!barcode.equals("")) {
            String safeBarcode = barcode.replace("'", "''");
            String materialGuid = AppContext.getDatabase()
               .getValueGuid(
                  "Materials",
                  "GUID",
                  " Barcode = '" + safeBarcode + "' or Barcode2 = '" + safeBarcode + "' or Barcode3 = '" + safeBarcode + "' or Barcode4 = '"
                     + safeBarcode + "' or Barcode5 = '" + safeBarcode + "' "
               );
            // getValueGuid returns the zero GUID when nothing matches, and then the form is left
            // untouched.
            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
               this.materialEdit.setGUID(materialGuid);
               int index = this.findBarcodeIndex(materialGuid, barcode);
               if (index != -1 && this.unitSpinner.getCount() > index) {
                  this.unitSpinner.setSelection(index);
               }

               return true;
            }
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc497", e);
      }

      return false;
   }

   public final void addItemByBarcode(String text) {
      // One step of the marking scan loop. The code is resolved the same way as in
      // findMaterialByBarcode, then markItemScanned receives the barcode position and the
      // material. When it returns true and the list has lines, the header is shown and the scanner
      // reopens with request 22, whose result comes back here through onActivityResult. An empty
      // list stops the loop with a message; no match, or a false result, ends it silently.
      try {
         DialogTexts info = MaterialQueries.findBarcodeInfo(text);
         String barcode = (!info.title.equals("") ? info.title : text).trim();
         if (!barcode.equals("")) {
            String safeBarcode = barcode.replace("'", "''");
            String materialGuid = AppContext.getDatabase()
               .getValueGuid(
                  "Materials",
                  "GUID",
                  " Barcode = '" + safeBarcode + "' or Barcode2 = '" + safeBarcode + "' or Barcode3 = '" + safeBarcode + "' or Barcode4 = '"
                     + safeBarcode + "' or Barcode5 = '" + safeBarcode + "' "
               );
            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
               int index = this.findBarcodeIndex(materialGuid, barcode);
               if (this.itemsAdapter.markItemScanned(index, materialGuid)) {
                  BillItemsAdapter adapter = this.itemsAdapter;
                  if (adapter.itemCount == 0) {
                     this.showMesDialog(R.string.msg_no_items);
                     return;
                  }

                  adapter.setHeaderVisible(this, true);
                  AppContext.openBarcodeScanner(this, 22);
               }
            }
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc497", e);
      }
   }

   /**
    * Hook that uploadBill calls with the poster before generateBillEntry, so a screen can adjust
    * it first; empty here.
    */
   public void onBillSaved(BillPoster poster) {
   }

   @Override
   public void onPreSave(boolean first, boolean second) {
      // The pre-save hook and the reset hook both forward their two flags to notifyStateChanged.
      this.notifyStateChanged(first, second);
   }

   public final void startAutoSave(boolean found) {
      // Starts the background save thread of POS card screens at most once at a time. With
      // showPosCard off, or a run already in progress, it returns at once. The flag is raised
      // before the thread starts, so a second scan cannot start another thread. found is passed to
      // ActionThread3 with mode 1.
      if (!this.settings.showPosCard || this.autoSaveRunning) {
         return;
      }

      this.autoSaveRunning = true;
      new ActionThread3(found, 1, this).start();
   }

   public final void printBill(boolean isLatin) {
      // Opens StylePrint for the bill report. isPrintLatinDefault flips the requested language, so
      // with that default on, printBill(false) asks for the Latin report. Returns (billType 2 or
      // 3) use the base name Bill_return. AppStorage.applyLanguageSuffix builds the file name from
      // the active index, the base name and isLatinReport.
      String reportName = "Bill";

      try {
         if (SettingsActivity.isPrintLatinDefault) {
            isLatin ^= true;
         }

         Intent intent = new Intent(this, StylePrint.class);
         intent.putExtra("typeReport", "Bill");
         int index = AppOptions.getActiveIndex(isLatin);
         boolean latinReport = AppContext.isLatinReport();
         int type = this.settings.billType;
         intent.putExtra("fileReport", AppStorage.applyLanguageSuffix(index, type == 2 || type == 3 ? "Bill_return" : reportName, latinReport));
         intent.putExtra("isLatin", isLatin);
         this.startActivity(intent);
      } catch (Exception e) {
         ArbGlobal.addError("Acc259", e);
      }
   }

   @Override
   public void onResetHook(boolean first, boolean second) {
      this.notifyStateChanged(first, second);
   }

   public final void postToUi(String text) {
      // Posts the text to the UI thread as UiActionTask mode 12, so it may be called from a
      // background thread. Screens without a camera button skip it entirely.
      if (this.camButton == null) {
         return;
      }

      this.runOnUiThread(new UiActionTask(this, text, 12));
   }

   public final void loadBillTotals(ArbDbCursor cursor) {
      // Fills the header discount, extra, tax and payment fields from a Bills row. For each of
      // discount, extra and tax, a non-zero rate column selects rate mode and shows the rate;
      // otherwise the amount divided by the unit factor is shown. Disc 10 with DiscCelsius 0 shows
      // 10 as an amount; DiscCelsius 5 shows 5%. Each flag is set before its field is written, so
      // anything reacting to the field's text change reads the matching mode.
      try {
         double disc = cursor.getDouble("Disc") / this.getUnitFactor();
         double discRate = cursor.getDouble("DiscCelsius");
         this.discIsRate = discRate != 0.0D;
         if (this.discIsRate) {
            this.discountEdit.setPrice(discRate);
         } else {
            this.discountEdit.setPrice(disc);
         }

         double extra = cursor.getDouble("Extra") / this.getUnitFactor();
         double extraRate = cursor.getDouble("ExtraCelsius");
         this.extraIsRate = extraRate != 0.0D;
         if (this.extraIsRate) {
            this.extraEdit.setPrice(extraRate);
         } else {
            this.extraEdit.setPrice(extra);
         }

         double tax = cursor.getDouble("Tax") / this.getUnitFactor();
         double taxRate = cursor.getDouble("TaxCelsius");
         this.taxIsRate = taxRate != 0.0D;
         // Only tax has a fallback: when both tax columns are 0, its mode comes from
         // settings.isVATRate.
         if (tax == 0.0D && taxRate == 0.0D) {
            this.taxIsRate = this.settings.isVATRate;
         }

         if (this.taxIsRate) {
            this.taxTotalEdit.setPrice(taxRate);
         } else {
            this.taxTotalEdit.setPrice(tax);
         }

         this.payCashEdit.setPrice(cursor.getDouble("PayCash") / this.getUnitFactor());
         this.payBankEdit.setPrice(cursor.getDouble("PayBank") / this.getUnitFactor());
         this.payPointsEdit.setPrice(cursor.getDouble("PayPoints") / this.getUnitFactor());
      } catch (Exception e) {
         ArbGlobal.addError("Acc498", e);
      }
   }

   public final void setSaveEnabled(boolean isSave) {
      ArbGlobal.addMes("isSave: " + isSave);
      // The print button, record buttons and delete button change together: state 1 when saving is
      // possible, state 2 otherwise.
      if (isSave) {
         this.findViewById(R.id.bill_print_button).setEnabled(true);
         this.setButtonState(1);
         this.setDeleteState(1);
         return;
      }

      this.findViewById(R.id.bill_print_button).setEnabled(false);
      this.setButtonState(2);
      this.setDeleteState(2);
   }

   public final void bindButtons(boolean withBarcode) {
      // Wires the bill action buttons; the number given to each BillActionClickListener or
      // LongClickAction selects its action. The barcode and entry-bond buttons are wired only when
      // withBarcode is true. A failure stops the remaining wiring and is logged under Acc266.
      try {
         ArbDbButton countButton = (ArbDbButton)this.findViewById(R.id.bill_count_button);
         countButton.setOnClickListener(new BillActionClickListener(this, 5));
         countButton.setOnLongClickListener(new LongClickAction(this, 2));
         countButton.setIconForOrientation(this, R.drawable.pos_icon_print);
         ArbDbButton printButton = (ArbDbButton)this.findViewById(R.id.bill_print_button);
         printButton.setOnClickListener(new BillActionClickListener(this, 6));
         printButton.setIconForOrientation(this, R.drawable.ic_bill_print);
         ((ArbDbButton)this.findViewById(R.id.bill_action_button7)).setOnClickListener(new BillActionClickListener(this, 7));
         ((ArbDbButton)this.findViewById(R.id.bill_action_button8)).setOnClickListener(new BillActionClickListener(this, 8));
         ArbDbButton updateButton = (ArbDbButton)this.findViewById(R.id.bill_update_button);
         updateButton.setOnClickListener(new BillActionClickListener(this, 0));
         updateButton.setIconResource(R.drawable.ic_bill_update);
         if (withBarcode) {
            ArbDbButton barcodeButton = (ArbDbButton)this.findViewById(R.id.bill_barcode_button);
            barcodeButton.setOnClickListener(new BillActionClickListener(this, 3));
            barcodeButton.setOnLongClickListener(new LongClickAction(this, 0));
            barcodeButton.setIconResource(R.drawable.pos_icon_action);
            ((ArbDbButton)this.findViewById(R.id.bill_entry_bonds_button)).setOnClickListener(new BillActionClickListener(this, 2));
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc266", e);
      }
   }

   public void clickAddItems(View view) {
      // Adds the typed line with messages on, so validation failures are shown.
      this.addItemToBill(true);
   }

   public void clickDiscTable(View view) {
      // Toggles the discount table between rate and amount and spreads the current table value
      // over the lines in the new mode through distributePrice. Nothing happens when the pattern
      // hides the table. Example: a table value of 10 in amount mode becomes distributePrice(10,
      // true) after the toggle.
      try {
         if (this.settings.isShowDiscTable) {
            this.discTableIsRate ^= true;
            BillItemsAdapter adapter = this.itemsAdapter;
            if (adapter != null) {
               adapter.distributePrice(this.discTableEdit.getDouble(), this.discTableIsRate);
            }

            this.refreshButtonsAndTotals();
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc1016", e);
      }
   }

   public void clickDiscount(View view) {
      // The header toggles only flip the mode and recompute. The field's number stays, so 10 as an
      // amount becomes 10%.
      this.discIsRate ^= true;
      this.refreshButtonsAndTotals();
   }

   public void clickExtra(View view) {
      this.extraIsRate ^= true;
      this.refreshButtonsAndTotals();
   }

   public void clickExtraTable(View view) {
      // Same as clickDiscTable, for the extra table, through distributeRate.
      try {
         if (this.settings.isShowExtraTable) {
            this.extraTableIsRate ^= true;
            BillItemsAdapter adapter = this.itemsAdapter;
            if (adapter != null) {
               adapter.distributeRate(this.extraTableEdit.getDouble(), this.extraTableIsRate);
            }

            this.refreshButtonsAndTotals();
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc1012", e);
      }
   }

   public void clickTax(View view) {
      this.taxIsRate ^= true;
      this.refreshButtonsAndTotals();
   }

   // Hides the account buttons that are not configured and resizes their bar.
   public final void updateButtonVisibility() {
      BillSettings x = this.settings;
      // An option shows only if the pattern enables it and has a default account (a non-zero
      // GUID). The discount and extra tables share the account of their header option.
      boolean cash = x.isShowPayFirst && !x.defCashAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean bank = x.isShowPayFirstBank && !x.defBankAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean points = x.isShowPayFirstPoints && !x.defPointsAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean discount = x.isShowDisc && !x.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean discTable = x.isShowDiscTable && !x.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean extra = x.isShowExtra && !x.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean extraTable = x.isShowExtraTable && !x.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean tax = x.isShowTax && !x.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000");
      boolean subItems = x.showSubItems && !x.subItemsAccGUID.equals("00000000-0000-0000-0000-000000000000");
      // hideAllOptions hides the discount, extra, tax and sub-item options but leaves the three
      // payments alone.
      if (x.hideAllOptions) {
         subItems = false;
         discount = false;
         discTable = false;
         extra = false;
         extraTable = false;
         tax = false;
      }

      // Views are only ever hidden here, never shown again, so a later call cannot bring back an
      // option hidden earlier.
      if (!discount) {
         this.findViewById(R.id.bill_discount_layout).setVisibility(View.GONE);
      }

      if (!discTable) {
         this.findViewById(R.id.bill_disc_table_layout).setVisibility(View.GONE);
      }

      if (!extraTable) {
         this.findViewById(R.id.bill_extra_table_layout).setVisibility(View.GONE);
      }

      if (!extra) {
         this.findViewById(R.id.bill_extra_layout).setVisibility(View.GONE);
      }

      if (!tax) {
         this.findViewById(R.id.bill_tax_layout).setVisibility(View.GONE);
      }

      if (!subItems) {
         this.findViewById(R.id.bill_sub_items_layout).setVisibility(View.GONE);
      }

      if (!cash) {
         this.findViewById(R.id.bill_pay_cash_layout).setVisibility(View.GONE);
      }

      if (!bank) {
         this.findViewById(R.id.bill_pay_bank_layout).setVisibility(View.GONE);
      }

      if (!points) {
         this.findViewById(R.id.bill_pay_points_layout).setVisibility(View.GONE);
      }

      // The options row goes when discount, extra and tax are all off. The net total row goes when
      // no payment is on or isShowTotalNet is off.
      if (!discount && !extra && !tax) {
         this.findViewById(R.id.bill_options_row).setVisibility(View.GONE);
      }

      if (!cash && !bank && !points || !SettingsActivity.isShowTotalNet) {
         this.findViewById(R.id.bill_total_net_row).setVisibility(View.GONE);
      }

      // The totals bar weight starts at 4 when a discount or extra option shows and at 3
      // otherwise, then loses 1 for each empty group (tables, tax and sub-items, payments); a
      // result of 1 or less becomes 2. Example: discount and tax shown with no tables and no
      // payments gives 4 - 1 - 1 = 2; nothing shown gives 3 - 3 = 0, raised to 2.
      int weight;
      if (!discount && !extra) {
         weight = 3;
      } else {
         weight = 4;
      }

      if (!discTable && !extraTable) {
         weight--;
      }

      if (!tax && !subItems) {
         weight--;
      }

      if (!cash && !bank && !points) {
         weight--;
      }

      try {
         int layoutWeight = weight <= 1 ? 2 : weight;
         View view = (LinearLayout)this.findViewById(R.id.bill_totals_layout);
         // New layout params with width 0 and match-parent height, so the weight decides the width
         // inside a horizontal parent.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
         params.weight = layoutWeight;
         view.setLayoutParams(params);
      } catch (Exception e) {
         ArbGlobal.addError("Acc1137", e);
      }
   }

   @Override
   public void resetForm() {
      BillSettings x = this.settings;
      // Clears the form for a new bill: first the parent's fields, then the bill links and totals,
      // then the pattern defaults, then the line inputs, and finally the list is reloaded. Any
      // error is logged under Acc593 and skips the remaining steps.
      this.clearFields(true);

      try {
         this.entryGUID = "00000000-0000-0000-0000-000000000000";
         this.unitIndex = -1;
         this.referenceGUID = "00000000-0000-0000-0000-000000000000";
         // A new bill is edited by the current user.
         this.editorGUID = AppContext.currentUserGuid;
         this.selectedIndex = -1;
         TextView note = this.noteField;
         if (note != null) {
            note.setText("");
         }

         // The total and payment fields are emptied before the pattern defaults below may refill
         // them.
         this.discountEdit.setText("");
         this.extraEdit.setText("");
         this.taxTotalEdit.setText("");
         this.payCashEdit.setText("");
         this.payBankEdit.setText("");
         this.payPointsEdit.setText("");
         this.discTableEdit.setText("");
         this.extraTableEdit.setText("");
         // Bills of auto-save patterns start as posted; others start unposted.
         if (x.autoSaveEnabled) {
            this.isPosted = true;
         } else {
            this.isPosted = false;
         }

         CalendarEdit edit = this.calendarEdit;
         if (edit != null) {
            edit.setToNow();
         }

         // Rate modes return to the pattern defaults, and the discount and extra tables follow the
         // header discount and extra modes.
         this.taxIsRate = x.isVATRate;
         boolean discRate = this.discIsRate = x.isDiscRate;
         boolean extraRate = this.extraIsRate = x.isExtraRate;
         this.discTableIsRate = discRate;
         this.extraTableIsRate = extraRate;
         // A default tax value is shown only when the pattern has a tax account. Removing the key
         // listener stops typing in the field, and nothing here restores it, so the field stays
         // locked for later bills on this screen.
         if (!x.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            double value = x.defTax;
            if (value != 0.0D) {
               this.taxTotalEdit.setPrice(value);
               this.taxTotalEdit.setKeyListener(null);
            }
         }

         // A default discount goes into the discount table when the pattern shows one, and into
         // the header discount otherwise; either way the field is locked and its % or $ toggle
         // disabled. The extra default below works the same way.
         if (!x.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            double value = x.defDisc;
            if (value != 0.0D) {
               if (x.isShowDiscTable) {
                  this.discTableEdit.setPrice(value);
                  this.discTableEdit.setKeyListener(null);
                  this.discTableTypeButton.setEnabled(false);
                  ArbGlobal.addMes("editDiscTable:True2");
               } else {
                  this.discountEdit.setPrice(value);
                  this.discountEdit.setKeyListener(null);
                  this.discTypeButton.setEnabled(false);
               }
            }
         }

         if (!x.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            double value = x.defExtra;
            if (value != 0.0D) {
               if (x.isShowExtraTable) {
                  this.extraTableEdit.setPrice(value);
                  this.extraTableEdit.setKeyListener(null);
                  this.extraTableTypeButton.setEnabled(false);
               } else {
                  this.extraEdit.setPrice(value);
                  this.extraEdit.setKeyListener(null);
                  this.extraTypeButton.setEnabled(false);
               }
            }
         }

         // The line entry fields are cleared just as after an add.
         this.currentMaterialGUID = "00000000-0000-0000-0000-000000000000";
         this.materialEdit.clear();
         this.qtyEdit.setText("");
         this.priceEdit.setText("");
         this.itemNoteEdit.setText("");
         this.costEdit.clear();
         this.storeEdit.clear();
         this.discValueEdit.setText("");
         this.discRateEdit.setText("");
         this.extraValueEdit.setText("");
         this.extraRateEdit.setText("");
         this.giftQtyEdit.setText("");
         this.rawDiscountEdit.setText("");
         this.taxEdit.setText("");
         // The list is rebuilt with reload true, which also resets both selections to -1.
         this.refreshItems(true);
         this.postToUi("");
      } catch (Exception e) {
         ArbGlobal.addError("Acc593", e);
      }
   }

   public final void updateDefaultPrice(String materialGuid) {
      // Puts the material's price into priceEdit. The price comes from the column named by
      // getPriceField, is converted from the material's currency when AppOptions.isPartCurrency is
      // on, is divided by the unit factor and is then converted for the current user by
      // AppContext.convertPrice. No material row gives 0. The finally block closes the cursor, and
      // a query error propagates.
      String sql = " select " + this.getPriceField()
         + " as Price , Materials.CurrencyGUID, Materials.CurrencyVal from Materials  where Materials.GUID = '"
         + materialGuid + "' ";
      ArbDbCursor cursor = null;
      double price;

      try {
         cursor = AppContext.getDatabase().rawQuery(sql);
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            price = cursor.getDouble("Price");
            if (AppOptions.isPartCurrency) {
               price = AppContext.convertCurrency(cursor.getGuid("CurrencyGUID"), price, cursor.getDouble("CurrencyVal"));
            }
         } else {
            price = 0.0D;
         }
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      double unitPrice = price / this.getUnitFactor();
      double converted = AppContext.convertPrice(this.getCurrentUserGUID(), unitPrice);
      this.priceEdit.setPriceNone(converted);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Three request codes are handled: 6 (a single scan selects a material), 22 (the scan loop
      // of addItemByBarcode) and 15 (a report file to import). The parent sees every result first.
      if (requestCode == 6) {
         // Any result other than RESULT_OK is ignored.
         if (resultCode != RESULT_OK) {
            return;
         }

         try {
            this.findMaterialByBarcode(data.getStringExtra("SCAN_RESULT").trim());
         } catch (Exception e) {
            ArbGlobal.addError("Acc527", e);
         }
      } else {
         try {
            // A cancelled scan on request 22 ends the loop without reopening the scanner.
            if (requestCode == 22) {
               if (resultCode == RESULT_OK) {
                  this.addItemByBarcode(data.getStringExtra("SCAN_RESULT").trim());
               }

               return;
            }

            // The imported report gets a name built the same way as in printBill, from printLatin
            // and the bill type (Bill_return for types 2 and 3).
            if (requestCode == 15 && resultCode == RESULT_OK) {
               int index = AppOptions.getActiveIndex(this.printLatin);
               boolean latinReport = AppContext.isLatinReport();
               int type = this.settings.billType;
               AppStorage.importReport(this, data, AppStorage.applyLanguageSuffix(index, type != 2 && type != 3 ? "Bill" : "Bill_return", latinReport), AppContext.isLatinReport());
            }
         } catch (Exception e) {
            ArbGlobal.addError("Acc527", e);
         }
      }
   }

   public final void addCursorItem(ArbDbCursor cursor, double qty, double price, int unitType, String unitName, double factor, double discValue, double discRate, double extraValue, double extraRate, double rawDiscount, double taxValue, double giftQty, String note, String costGuid, String costName, String storeGuid, String storeName) {
      // Appends one line from a cursor built by queryMaterialItem's SQL. The line goes into
      // billItems at selectedIndex + 1 (capacity 1000), gets a new GUID and its one-based position
      // as type, and takes the caller's values. refreshItems(false) then adds it to the list,
      // which selects the line and scrolls to it. The cursor is closed on both success and
      // failure; totals are refreshed only on success.
      try {
         cursor.moveToFirst();
         if (!cursor.isAfterLast()) {
            this.selectedIndex++;
            PosItemData item = new PosItemData();
            this.billItems[this.selectedIndex] = item;
            item.type = this.selectedIndex + 1;
            item.guid = ArbSQLGlobal.newGuid();
            item.partGuid = cursor.getGuid("GUID");
            item.extraText = cursor.getStr("Name");
            item.unitPrice = price;
            item.qty = qty;
            item.factor = factor;
            item.unityId = unitType;
            item.unityName = unitName;
            item.remarks = note;
            item.discountCelsius = discRate;
            item.extraCelsius = extraRate;
            item.discount = discValue;
            item.extra = extraValue;
            // The gift quantity is kept in the line's price field and the raw discount in
            // vatDifference; saveItems reads both back from these fields.
            item.price = giftQty;
            item.costGuid = costGuid;
            item.costName = costName;
            item.storeGuid = storeGuid;
            item.storeName = storeName;
            item.stockType = cursor.getInt("MatType");
            item.vatDifference = rawDiscount;
            item.remainder = taxValue;
            // On VAT patterns the material's tax replaces the typed tax value: TaxType 0 stores
            // the tax price negated, and any other type stores it as is. Example: TaxPrice 15 with
            // TaxType 0 gives a remainder of -15.
            if (this.settings.isVAT) {
               item.vatGuid = cursor.getGuid("TaxGUID");
               cursor.getStr("TaxName");
               item.remainderBase = cursor.getDouble("TaxPrice");
               item.remainderMode = cursor.getInt("TaxType");
               double taxPrice = cursor.getDouble("TaxPrice");
               if (cursor.getInt("TaxType") == 0) {
                  item.remainder = taxPrice * -1.0D;
               } else {
                  item.remainder = taxPrice;
               }
            }

            item.stockLimit = cursor.getDouble("Warehouse");
            // Short stock on a sale only warns; the line is still added.
            if (this.isSaleType() && !item.hasEnoughStock()) {
               this.showMesDialog(R.string.msg_item_stock_short);
            }

            this.refreshItems(false);
            BillItemsAdapter adapter = this.itemsAdapter;
            String guid = this.billItems[this.selectedIndex].guid;

            try {
               // The adapter position is looked up by the new GUID, and the first match is
               // selected and scrolled to.
               for (int i = 0; i < adapter.itemCount; i++) {
                  if (adapter.items[i].guid.equals(guid)) {
                     adapter.selectedIndex = i;
                     adapter.listView.setSelection(i);
                     break;
                  }
               }
            } catch (Exception e) {
               ArbGlobal.addError("Acc304", e);
            }
         }
      } catch (Exception e) {
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Exception closeError) {
               ArbGlobal.addError("Acc128", closeError);
               return;
            }
         }

         ArbGlobal.addError("Acc128", e);
         return;
      }

      try {
         cursor.close();
         this.refreshButtonsAndTotals();
      } catch (Exception e) {
         ArbGlobal.addError("Acc128", e);
      }
   }

   /**
    * The preview and printing entries differ only in the arguments passed to printWithOptions:
    * Latin, preview, A4 and header. previewWithout drops the header, and the printing entries
    * preview only when SettingsActivity.isPrintPreview is on.
    */
   public void previewA4(View view) {
      this.printWithOptions(view, false, true, true, true);
   }

   public void previewA4Latin(View view) {
      this.printWithOptions(view, true, true, true, true);
   }

   public void previewBill(View view) {
      this.printWithOptions(view, false, true, false, true);
   }

   public void previewLatin(View view) {
      this.printWithOptions(view, true, true, false, true);
   }

   public void previewWithout(View view) {
      this.printWithOptions(view, false, true, false, false);
   }

   public void printingLatin(View view) {
      this.printWithOptions(view, true, SettingsActivity.isPrintPreview, false, true);
   }

   public void printingWithout(View view) {
      this.printWithOptions(view, false, SettingsActivity.isPrintPreview, false, false);
   }

   public final void addItemToBill(boolean showMessages) {
      // Builds a line from the entry fields and adds it. Without edit rights it stops, with a
      // message only when showMessages is set. Checks run in order: a material is chosen, the
      // quantity is non-zero, the note has at most 100 characters; the note message shows even
      // when showMessages is false. On success the line goes to queryMaterialItem, the entry
      // fields are cleared and the totals recomputed. Errors are logged under Acc592.
      BillSettings x = this.settings;
      if (!this.canEditRecord()) {
         if (showMessages) {
            this.showMes(R.string.msg_access_denied);
         }

         return;
      }

      try {
         double price = this.priceEdit.getDouble();
         double discRate = this.discRateEdit.getDouble();
         double extraRate = this.extraRateEdit.getDouble();
         double discValue = this.discValueEdit.getDouble();
         double extraValue = this.extraValueEdit.getDouble();
         double rawDiscount = this.rawDiscountEdit.getDouble();
         double taxValue = this.taxEdit.getDouble();
         double giftQty = this.giftQtyEdit.getDouble();
         // With the price panel hidden, the line is priced at 0.
         double itemPrice = !x.showItemsPanel ? 0.0D : price;
         double qty = this.qtyEdit.getDouble();
         int index = this.unitIndex;
         int unitType = 0;
         UnitPriceAdapter units;
         double factor;
         String unitName;
         // The unit type, factor and name come from the unit adapter only when a unit is selected
         // and the adapter exists; otherwise the line uses factor 1 and no name. An out-of-range
         // unit index leaves the type at 0.
         if (index != -1 && (units = this.unitAdapter) != null) {
            try {
               ItemSettings[] unitList = units.units;
               if (unitList != null && index < unitList.length) {
                  unitType = unitList[index].type;
               }
            } catch (Exception e) {
               ArbGlobal.addError("Acc033", e);
            }

            factor = this.unitAdapter.getFactor(this.unitIndex);
            unitName = this.unitAdapter.getUnitName(this.unitIndex);
         } else {
            factor = 1.0D;
            unitName = "";
         }

         String note = this.itemNoteEdit.getStr();
         String materialGuid = this.materialEdit.getGUID();
         String costGuid = this.costEdit.getGUID();
         String storeGuid = this.storeEdit.getGUID();
         String costName = this.costEdit.getStr();
         String storeName = this.storeEdit.getStr();
         if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (showMessages) {
               this.showMes(R.string.msg_item_material_required);
            }
         } else if (qty == 0.0D) {
            if (showMessages) {
               this.showMes(R.string.msg_item_qty_required);
            }
         } else if (note.length() > 100) {
            this.showMes(R.string.msg_item_note_too_long);
         } else {
            // A non-zero discount or extra table in rate mode replaces the rate typed for the
            // line.
            if (x.isShowDiscTable && this.discTableIsRate) {
               double tableRate = this.discTableEdit.getDouble();
               if (tableRate != 0.0D) {
                  discRate = tableRate;
               }
            }

            if (x.isShowExtraTable && this.extraTableIsRate) {
               double tableRate = this.extraTableEdit.getDouble();
               if (tableRate != 0.0D) {
                  extraRate = tableRate;
               }
            }

            // A non-zero rate wins over the typed amount and is turned into one: qty 3 at price 20
            // with a 10% rate gives 60 × 10 / 100 = 6. With rate 0 the typed amount passes
            // unchanged. The amount is taken before the unit factor is applied.
            double amount = qty * itemPrice;
            this.queryMaterialItem(
               showMessages,
               materialGuid,
               qty,
               itemPrice,
               unitType,
               unitName,
               factor,
               discRate != 0.0D ? amount * discRate / 100.0D : discValue,
               discRate,
               extraRate != 0.0D ? amount * extraRate / 100.0D : extraValue,
               extraRate,
               rawDiscount,
               taxValue,
               giftQty,
               note,
               costGuid,
               costName,
               storeGuid,
               storeName
            );
            this.currentMaterialGUID = "00000000-0000-0000-0000-000000000000";
            this.materialEdit.clear();
            this.priceEdit.setText("");
            this.qtyEdit.setText("");
            this.itemNoteEdit.setText("");
            this.rawDiscountEdit.setText("");
            this.taxEdit.setText("");
            this.discValueEdit.setText("");
            this.discRateEdit.setText("");
            this.extraValueEdit.setText("");
            this.extraRateEdit.setText("");
            this.giftQtyEdit.setText("");
            this.costEdit.clear();
            this.storeEdit.clear();
            this.refreshButtonsAndTotals();
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc592", e);
      }
   }

   // Loads the material row and adds it; on SQL Server with messages on, this runs on a background thread.
   public final void queryMaterialItem(boolean interactive, String materialGuid, double qty, double price, int unitType, String unitName, double factor, double discValue, double discRate, double extraValue, double extraRate, double rawDiscount, double taxValue, double giftQty, String note, String costGuid, String costName, String storeGuid, String storeName) {
      // The SQL reads the material's name from the current language column, its stock as inventory
      // plus POS quantity in getStoreGUID's store, its type, and its tax GUID, name, price and
      // type, with zero defaults when no tax or stock row exists.
      String sql = SqlHelpers.appendThree(
         new StringBuilder(" select Materials.GUID, Materials.")
            .append(AppContext.getNameColumn())
            .append(
               " as Name  , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse  , Materials.Type as MatType  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
            )
            .append(AppContext.getNameColumn())
            .append(
               ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Materials  left join Taxes on Taxes.GUID = TaxGUID  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
            )
            .append(this.getStoreGUID())
            .append("')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '")
            .append(this.getStoreGUID()),
         "')  where Materials.GUID = '",
         materialGuid,
         "'"
      );
      ArbDbCursor cursor = null;
      // Interactive adds on MSSQL show a wait dialog and pass every argument to QueryThread, so
      // the line is added whenever that thread finishes. All other cases query and add here, and
      // addCursorItem closes the cursor itself.
      if (interactive && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
         this.showProgress(null, R.string.msg_please_wait, false);
         new QueryThread(
               this,
               sql,
               qty,
               price,
               unitType,
               unitName,
               factor,
               discValue,
               discRate,
               extraValue,
               extraRate,
               rawDiscount,
               taxValue,
               giftQty,
               note,
               costGuid,
               costName,
               storeGuid,
               storeName
            )
            .start();
         return;
      }

      try {
         cursor = AppContext.getDatabase().rawQuery(sql);
         this.addCursorItem(
            cursor,
            qty,
            price,
            unitType,
            unitName,
            factor,
            discValue,
            discRate,
            extraValue,
            extraRate,
            rawDiscount,
            taxValue,
            giftQty,
            note,
            costGuid,
            costName,
            storeGuid,
            storeName
         );
      } catch (Exception e) {
         ArbGlobal.addError("Acc128", e);
         // The cursor is closed here only when an error escaped before addCursorItem could close
         // it.
         if (cursor != null) {
            try {
               cursor.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   public final void insertBill(boolean inBackground, boolean makeCurrent, String guid, String date, String dateTime, String billPatternGuid, int payType, String notes, String custAccGuid, String custGuid, String storeGuid, String costGuid, CalculatedBillTotals totals, String currencyGuid, double currencyVal, String regNumber, String numberFilter, boolean newItemGuids) throws Exception {
      // Inserts a new Bills header and its lines, with the same tail of steps as updateBill, under
      // the next free number: getMaxNumber over the rows matching numberFilter, plus 1, so a
      // maximum of 41 gives 42. IsImport is 0. The entry bond is written as type 2 and the log as
      // state 0 under the new number.
      BillSettings x = this.settings;
      if (!x.useDefaultCurrency) {
         this.editorGUID = AppContext.currentUserGuid;
      }

      int number = AppContext.getMaxNumber("Bills", numberFilter) + 1;
      ArbDbStatement statement = AppContext.getDatabase()
         .compileStatement(
            " insert into Bills  (Number, GUID, Date, DateTime, DeliveryDate, SupplyDate, BillsPatternsGUID, PayType, Notes, CustAccGUID, CustGUID, NumberRegester, StoreGUID, CostGUID, QtyItems, TotalMats, Total, TotalFinal, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, IsImport, Color, EntryGUID, ReferenceGUID, CurrencyGUID, CurrencyVal, DeviceSave, DeviceID, IsPosted, EditorGUID, SecurityID, IsOffline, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
         );
      statement.bindInt(1, number);
      statement.bindGuid(2, guid);
      statement.bindDate(3, date);
      statement.bindDateTime(4, dateTime);
      statement.bindDate(5, date);
      statement.bindDate(6, date);
      statement.bindGuid(7, billPatternGuid);
      statement.bindInt(8, payType);
      statement.bindStr(9, notes);
      statement.bindGuid(10, custAccGuid);
      statement.bindGuid(11, custGuid);
      statement.bindStr(12, regNumber);
      statement.bindGuid(13, storeGuid);
      statement.bindGuid(14, costGuid);
      statement.bindDouble(15, totals.amount);
      statement.bindDouble(16, totals.subtotalC);
      statement.bindDouble(17, totals.subtotalD);
      statement.bindDouble(18, totals.grossTotal);
      statement.bindDouble(19, totals.netTotal);
      statement.bindDouble(20, totals.discountAmount);
      statement.bindDouble(21, totals.discountPercent);
      statement.bindDouble(22, totals.extraAmount);
      statement.bindDouble(23, totals.extraPercent);
      statement.bindDouble(24, totals.taxAmount);
      statement.bindDouble(25, totals.taxPercent);
      statement.bindDouble(26, totals.deductionOne);
      statement.bindDouble(27, totals.deductionTwo);
      statement.bindDouble(28, totals.deductionThree);
      // EntryGUID comes before ReferenceGUID in this column list, the reverse of updateBill, and
      // the bindings follow that order.
      statement.bindInt(29, 0);
      statement.bindInt(30, this.colorValue);
      statement.bindGuid(31, this.entryGUID);
      statement.bindGuid(32, this.referenceGUID);
      statement.bindGuid(33, currencyGuid);
      statement.bindDouble(34, currencyVal);
      statement.bindInt(35, AppContext.getDeviceSave());
      statement.bindInt(36, AppContext.deviceId);
      statement.bindBool(37, this.isPosted);
      statement.bindGuid(38, this.editorGUID);
      statement.bindInt(39, this.securityLevel);
      statement.bindBool(40, AppContext.settingsHolder.isOffline);
      statement.bindDateTime(41, AppContext.getDateTimeNow());
      statement.bindGuid(42, AppContext.currentUserGuid);
      statement.executeInsert();
      this.saveItems(guid, newItemGuids, x.isViewOnly);
      if (!this.entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
         this.uploadBill(2, this.entryGUID, guid);
      }

      // The new bill becomes the current record unless the save runs in the background without
      // makeCurrent; a background save with makeCurrent false leaves the screen on the bill it
      // showed before.
      if (!inBackground || makeCurrent) {
         this.currentGuid = guid;
         this.currentIndex = number;
      }

      this.notifyBalanceCheck(guid);
      int activeItems = this.itemsAdapter.countActiveItems();
      this.logBillAction(number, guid, 0, totals.subtotalC, activeItems);
      if (!this.isEditableItems()) {
         this.showMes(R.string.msg_bill_saved_new);
      }
   }

   @Override
   public void startSetting() {
      // bills are numbered (Number); they have no Code column to generate
      this.autoCode = false;
      // The record base numbers bills by Number and dates and orders the list by Date.
      this.numberColumn = "Number";
      this.dateColumn = "Date";
      this.orderColumn = "Date";
      this.enableSearch = true;
      this.showHeader = true;
      // Without allow_price_change, the price field is made read-only further below.
      if (!AppStorage.isViewIdState("allow_price_change")) {
         this.priceEditable = false;
      }

      this.isSearchable = true;
      // Fixed capacity of 1000 lines for addCursorItem.
      this.billItems = new PosItemData[1000];
      (this.barcodeEdit = (ArbDBEditPos)this.findViewById(R.id.bill_barcode_edit)).setOnKeyListener(new EnterKeyHandler(this, 0));
      this.barcodeEdit.setOnSetBarcode(new ItemSelectionHandler(this));
      (this.materialEdit = (MaterialsEdit)this.findViewById(R.id.bill_material_edit)).labelView = (TextView)this.findViewById(R.id.bill_material_label);
      BillSettings x = this.settings;
      if (x.showItemsPanel) {
         // The material picker uses the bill's price column only when the price panel is shown.
         this.materialEdit.priceMode = this.getPriceField();
      }

      MaterialsEdit edit = this.materialEdit;
      boolean stockOnly;
      // Same test as the cost-price column in refreshItems.
      if ((AppOptions.showCostPrice || AppOptions.showPurchasePrice) && !this.settings.isViewOnly && this.settings.billType == 1) {
         stockOnly = true;
      } else {
         stockOnly = false;
      }

      edit.stockOnly = stockOnly;
      edit.unitIndex = x.defUnitIndex;
      edit.hold6Field = "CostGUID";
      edit.loadMaterials(this, true);
      // A pattern with a default group limits the material picker to visible materials whose group
      // is in the GUID list from AppState.getGroupGuids.
      if (!x.defGroupGUID.equals("00000000-0000-0000-0000-000000000000")) {
         this.materialEdit.whereClause = "(IsView=1) and (GroupGUID in (" + AppState.getGroupGuids(x.defGroupGUID) + "))";
      }

      this.qtyEdit = (ArbDBEditText)this.findViewById(R.id.bill_qty_edit);
      this.priceEdit = (ArbDBEditText)this.findViewById(R.id.bill_price_edit);
      this.itemNoteEdit = (ArbDBEditText)this.findViewById(R.id.bill_item_note_edit);
      this.costEdit = (CostEdit)this.findViewById(R.id.bill_item_cost_edit);
      this.storeEdit = (StoresEdit)this.findViewById(R.id.bill_item_store_edit);
      this.costEdit.loadEmptyGroups(this);
      this.storeEdit.loadTopLevelStores(this);
      this.discValueEdit = (ArbDBEditText)this.findViewById(R.id.bill_disc_value_edit);
      this.discRateEdit = (ArbDBEditText)this.findViewById(R.id.bill_disc_rate_edit);
      this.extraValueEdit = (ArbDBEditText)this.findViewById(R.id.bill_extra_value_edit);
      this.extraRateEdit = (ArbDBEditText)this.findViewById(R.id.bill_extra_rate_edit);
      this.giftQtyEdit = (ArbDBEditText)this.findViewById(R.id.bill_gift_qty_edit);
      this.rawDiscountEdit = (ArbDBEditText)this.findViewById(R.id.bill_raw_discount_edit);
      this.taxEdit = (ArbDBEditText)this.findViewById(R.id.bill_tax_edit);
      TextView label = (TextView)this.findViewById(R.id.bill_total_label);
      this.totalEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_total);
      this.totalFinalEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_total_final);
      this.totalNetEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_total_net);
      this.discountEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_discount_total);
      this.extraEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_extra_total);
      this.taxTotalEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_tax_total);
      this.summaryEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_summary_total);
      this.discTableEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_disc_table_edit);
      this.extraTableEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_extra_table_edit);
      this.payCashEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_pay_cash_edit);
      this.payBankEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_pay_bank_edit);
      ArbDBEditTotal points = this.payPointsEdit = (ArbDBEditTotal)this.findViewById(R.id.bill_pay_points_edit);
      // Each total and money field gets this screen as its owner.
      this.totalEdit.owner = this;
      this.totalFinalEdit.owner = this;
      this.totalNetEdit.owner = this;
      this.discountEdit.owner = this;
      this.discTableEdit.owner = this;
      this.extraTableEdit.owner = this;
      this.extraEdit.owner = this;
      this.taxTotalEdit.owner = this;
      this.payCashEdit.owner = this;
      this.payBankEdit.owner = this;
      points.owner = this;
      this.summaryEdit.owner = this;
      this.priceEdit.owner = this;
      this.discValueEdit.owner = this;
      this.extraValueEdit.owner = this;
      this.rawDiscountEdit.owner = this;
      // camButton is not looked up here, so its listeners are bound only when it is already set at
      // this point.
      View cam = this.camButton;
      if (cam != null) {
         cam.setOnClickListener(new BillActionClickListener(this, 4));
         this.camButton.setOnLongClickListener(new LongClickAction(this, 1));
      }

      this.taxTypeButton = (Button)this.findViewById(R.id.bill_tax_type_button);
      this.discTypeButton = (Button)this.findViewById(R.id.bill_disc_type_button);
      this.extraTypeButton = (Button)this.findViewById(R.id.bill_extra_type_button);
      this.discTableTypeButton = (Button)this.findViewById(R.id.bill_disc_table_type_button);
      this.extraTableTypeButton = (Button)this.findViewById(R.id.bill_extra_table_type_button);
      this.unitSpinner = (Spinner)this.findViewById(R.id.bill_unit_spinner);
      this.materialEdit.setOnSetGuid(new ItemSelectionHandler(this));
      this.materialEdit.setOnGetStoreGUID(new ItemSelectionHandler(this));
      this.unitSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 3));
      ((ImageView)this.findViewById(R.id.bill_add_item_image)).setOnClickListener(new BillActionClickListener(this, 1));
      // The parent's setup runs after the views above are bound, and selectedIndex is reset after
      // it.
      super.startSetting();
      this.selectedIndex = -1;
      TextView discount = this.discountEdit;
      // One recalculate watcher serves the six header money fields; the two tables have their own
      // watchers.
      EditWatcher watcher = this.recalculate;
      discount.addTextChangedListener(watcher);
      this.extraEdit.addTextChangedListener(watcher);
      this.taxTotalEdit.addTextChangedListener(watcher);
      this.payCashEdit.addTextChangedListener(watcher);
      this.payBankEdit.addTextChangedListener(watcher);
      this.payPointsEdit.addTextChangedListener(watcher);
      this.discTableEdit.addTextChangedListener(this.discTableWatcher);
      this.extraTableEdit.addTextChangedListener(this.extraTableWatcher);
      this.summaryEdit.setReadOnly();
      // Fewer than two unit columns turns the unit panel off for the rest of this screen's life,
      // which also hides the spinner and its label below.
      if (AppOptions.getShowUnityCount() < 2) {
         x.showMaterialsPanel = false;
      }

      if (!x.showMaterialsPanel) {
         this.findViewById(R.id.pos_row_unity_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_unit_spinner).setVisibility(View.GONE);
         this.findViewById(R.id.bill_material_panel_label).setVisibility(View.GONE);
      }

      if (!x.showItemsPanel) {
         this.findViewById(R.id.bill_price_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_section_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_price_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_price_edit).setVisibility(View.GONE);
      }

      if (!x.showQtyPanel) {
         this.findViewById(R.id.pos_row_notes_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_note_edit).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_note_label).setVisibility(View.GONE);
      }

      // Each settings switch hides a row together with its label and field. Some views are hidden
      // by two switches, such as the raw discount by isUnity and by isVAT with hideTaxRows.
      if (!x.isUnity) {
         this.findViewById(R.id.pos_row_vat_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_raw_discount_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_raw_discount_edit).setVisibility(View.GONE);
      }

      if (!x.showExtraRow) {
         this.findViewById(R.id.pos_row_vat_celsius_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_tax_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_tax_edit).setVisibility(View.GONE);
      }

      if (x.isVAT && x.hideTaxRows) {
         this.findViewById(R.id.bill_raw_discount_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_raw_discount_edit).setVisibility(View.GONE);
         this.findViewById(R.id.bill_tax_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_tax_edit).setVisibility(View.GONE);
      }

      if (!x.showDiscountRow) {
         this.findViewById(R.id.pos_row_disc_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_disc_value_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_disc_value_edit).setVisibility(View.GONE);
      }

      if (!x.isCostCenterItems) {
         this.findViewById(R.id.bill_item_cost_row).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_cost_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_cost_edit).setVisibility(View.GONE);
      }

      if (!x.isFieldStore) {
         this.findViewById(R.id.bill_item_store_row).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_store_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_item_store_edit).setVisibility(View.GONE);
      }

      if (!x.showBalanceRow) {
         this.findViewById(R.id.pos_row_disc_celsius_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_disc_rate_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_disc_rate_edit).setVisibility(View.GONE);
      }

      // The POS card label and the barcode field are shown only here, by showPosCard.
      if (x.showPosCard) {
         this.findViewById(R.id.bill_pos_card_label).setVisibility(View.VISIBLE);
         this.findViewById(R.id.bill_barcode_edit).setVisibility(View.VISIBLE);
      }

      ArbGlobal.addMes("startSetting:050");
      if (!x.showCostPriceRow) {
         this.findViewById(R.id.pos_row_extra_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_extra_value_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_extra_value_edit).setVisibility(View.GONE);
      }

      if (!x.showQtyRow) {
         this.findViewById(R.id.pos_row_extra_celsius_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_extra_rate_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_extra_rate_edit).setVisibility(View.GONE);
      }

      if (!x.showPrintRow) {
         this.findViewById(R.id.pos_row_bonus_layout).setVisibility(View.GONE);
         this.findViewById(R.id.bill_gift_qty_label).setVisibility(View.GONE);
         this.findViewById(R.id.bill_gift_qty_edit).setVisibility(View.GONE);
      }

      // bill_hidden_row is always hidden.
      this.findViewById(R.id.bill_hidden_row).setVisibility(View.GONE);
      if (x.showNoteButton) {
         this.findViewById(R.id.bill_register_number_edit).setVisibility(View.VISIBLE);
      }

      if (x.showCameraButton && this.camButton != null) {
         this.findViewById(R.id.bill_camera_button).setVisibility(View.VISIBLE);
      }

      if (!this.priceEditable) {
         this.priceEdit.setReadOnly();
      }

      this.editorGUID = AppContext.currentUserGuid;
      // The discount and extra fields are enabled by allow_discount and allow_extra. Without
      // allow_modife_disc or allow_modife_extra, they and their tables become read-only and their
      // toggles are disabled.
      this.discountEdit.setEnabled(AppStorage.isViewIdState("allow_discount"));
      this.extraEdit.setEnabled(AppStorage.isViewIdState("allow_extra"));
      this.totalEdit.setReadOnly();
      this.totalNetEdit.setReadOnly();
      this.totalFinalEdit.setReadOnly();
      this.summaryEdit.setReadOnly();
      if (!AppStorage.isViewIdState("allow_modife_disc")) {
         ArbGlobal.addMes("editDiscTable:True1");
         this.discTableEdit.setReadOnly();
         this.discountEdit.setReadOnly();
         this.discTableTypeButton.setEnabled(false);
         this.discTypeButton.setEnabled(false);
      }

      if (!AppStorage.isViewIdState("allow_modife_extra")) {
         this.extraTableEdit.setReadOnly();
         this.extraEdit.setReadOnly();
         this.extraTableTypeButton.setEnabled(false);
         this.extraTypeButton.setEnabled(false);
      }
   }

   public final void notifyBalanceCheck(String billGuid) throws Exception {
      // Collects the post-save checks and passes them to AppStorage.endSaveBill. The sale alert
      // and ban levels apply only to sales that are not returns, and the purchase alert only to
      // billType 0; otherwise each is -1. The check flag is isExtraEnabled on screens with
      // editable items; elsewhere it is false on returns, the sale quantity options for sales and
      // checkPurchaseQty for the rest. Example: a billType 1 sale under pattern type 0 with
      // alertPrice 2 passes saleAlert 2 and purchaseAlert -1.
      int saleAlert = AppStorage.settings.alertPrice != -1 && this.isSaleType() && !this.isSaleReturn() ? AppStorage.settings.alertPrice : -1;
      int saleQtyAlert = AppStorage.settings.banPrice != -1 && this.isSaleType() && !this.isSaleReturn() ? AppStorage.settings.banPrice : -1;
      int purchaseId = SettingsActivity.alertPurchaseID;
      int purchaseAlert = purchaseId != -1 && this.settings.billType == 0 ? purchaseId : -1;
      ArbGlobal.addMes("isBalanceQtyBlock: " + this.isQtyBlocked());
      AppStorage.endSaveBill(
         this,
         billGuid,
         this.isEditableItems()
            ? this.isExtraEnabled()
            : !this.isSaleReturn()
               && (this.isSaleType() ? AppOptions.checkSaleQty || AppOptions.checkSaleMinQty || AppOptions.checkSaleMaxQty : AppOptions.checkPurchaseQty),
         this.isQtyBlocked(),
         saleAlert,
         saleQtyAlert,
         purchaseAlert
      );
   }

   @Override
   public void onSetupHook() {
      // Clears the entry bond link and gives each non-null line a new GUID, so a later save writes
      // the lines under GUIDs different from the ones they were loaded with. Totals are recomputed
      // afterwards.
      this.entryGUID = "00000000-0000-0000-0000-000000000000";
      BillItemsAdapter adapter = this.itemsAdapter;

      try {
         for (int i = 0; i < adapter.itemCount; i++) {
            PosItemData item = adapter.items[i];
            if (item != null) {
               item.guid = ArbSQLGlobal.newGuid();
            }
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc309", e);
      }

      this.refreshButtonsAndTotals();
   }

   public final boolean validateItems() {
      // Returns true for the first line that findItemIndex does not find and whose quantity is
      // negative, after a message naming that line. False means every line passed; false is also
      // returned after an error, which is only logged.
      BillItemsAdapter adapter = this.itemsAdapter;

      try {
         for (int i = 0; i < adapter.itemCount; i++) {
            if (adapter.findItemIndex(adapter.items[i].guid) == -1 && adapter.items[i].qty < 0.0D) {
               AppContext.showMessage(AppContext.translate(R.string.msg_item_invalid) + " \"" + adapter.items[i].extraText + "\"");
               return true;
            }
         }
      } catch (Exception e) {
         ArbGlobal.addError("Acc681", e);
      }

      return false;
   }

   public final void clearItemInputs() {
      // Empties the material, quantity, price and note inputs and drops the unit adapter. While
      // the adapter is null, addItemToBill uses factor 1 until loadUnits runs again.
      this.materialEdit.clear();
      this.qtyEdit.setText("");
      this.priceEdit.setText("");
      this.itemNoteEdit.setText("");
      this.unitAdapter = null;
      this.unitSpinner.setAdapter(null);
   }

   @Override
   public void selectRecord(int index, String guid) throws Exception {
      // After the parent selects a record, the slot count of added lines restarts at -1.
      super.selectRecord(index, guid);
      this.selectedIndex = -1;
   }

   /**
    * Empty here; every preview and printing entry above routes through it.
    */
   public void printWithOptions(View view, boolean isLatin, boolean preview, boolean isA4, boolean withHeader) {
   }

   public final void uploadBill(int type, String entryGuid, String billGuid) throws Exception {
      // Writes the bill's entry bond and then its accounting entry. The bond takes its date and
      // time from calendarEdit, plus the note field, the user, the unit factor and the security
      // level; type is 1 from updateBill and 2 from insertBill. A BillPoster on the current
      // database reaches onBillSaved before generateBillEntry. Exceptions propagate, so a failure
      // here fails the save after the header and lines are already written.
      AppStorage.saveEntryBond(
         type,
         entryGuid,
         this.calendarEdit.getDate(),
         this.calendarEdit.getDateTime(),
         this.noteField.getStr(),
         this.getCurrentUserGUID(),
         this.getUnitFactor(),
         this.securityLevel,
         true,
         AppContext.currentUserGuid,
         "00000000-0000-0000-0000-000000000000",
         "00000000-0000-0000-0000-000000000000"
      );
      BillPoster poster = new BillPoster(AppContext.getDatabase());
      this.onBillSaved(poster);
      poster.generateBillEntry(this, billGuid);
   }

   /**
    * Zero-GUID default; refreshItems and the unit adapter calls read the currency through this
    * method.
    */
   public String getCurrencyGUID() {
      return "00000000-0000-0000-0000-000000000000";
   }

   public String getCurrentUserGUID() {
      return AppContext.currentUserGuid;
   }

   /**
    * Click targets that do nothing here; being non-final, they can be given behaviour by a
    * subclass.
    */
   public void clickEntryBonds(View view) {
   }

   public void clickIntegratedBilling(View view) {
   }

   public void clickOriginalBills(View view) {
   }

   public void clickPrint(View view) {
   }

   public void clickSource00(View view) {
   }

   public void clickSource01(View view) {
   }

   /** Logs the saved bill in UserStatus (state 0 added, 1 changed) with its net total and line count. */
   public final void logBillAction(int number, String guid, int state, double amount, int lineCount) {
      insertUserStatus(number, guid, state, amount, lineCount);
   }

   /** Cost centre of the bill, the default of its rows (BillEditActivity: its cost field). */
   public String getCostGUID() {
      return "00000000-0000-0000-0000-000000000000";
   }

   /** Commits a half-filled line entry before saving (addItemToBill; messages only when asked). */
   public final void finishEditing(boolean showMessages) {
      addItemToBill(showMessages);
   }

   /** The shown bill is stored and has no pending changes, so it prints without saving first. */
   public final boolean canPrintNow() {
      return !currentGuid.equals("00000000-0000-0000-0000-000000000000") && !exitConfirm;
   }

   /** Refreshes the record buttons for the shown bill; callable from any thread. */
   public final void refreshControls() {
      updateUi();
   }

   /** Loads the pattern's access rights; POS app types open bills read-only (forceReadOnly). */
   public final void loadPatternOptions(String patternGuid, boolean allowLocked, boolean forceReadOnly) {
      loadPermissions(patternGuid, allowLocked, forceReadOnly);
   }

   /** After the pattern is loaded: the option buttons and the totals follow its settings. */
   public final void initViews() {
      updateButtonVisibility();
      refreshButtonsAndTotals();
   }

   /**
    * True when the shown bill needs no save before printing (stored, no pending changes): the save
    * thread (BillSaveThread) then only prints.
    */
   public final boolean hasPendingChanges() {
      return canPrintNow();
   }

   /** After a save with the refresh option: the form starts a new bill (posted to the UI thread). */
   public final void refreshUi() {
      runOnUiThread(new RecordScreenUiTask(this, 7));
   }

   /** After a save: the saved bill is shown again. */
   public final void restoreState(int number, String guid) {
      loadRecord(number, guid, false);
   }

   /** The bill menu's print: the bill report in the current language. */
   public final void printBill() {
      printBill(false);
   }

   // ===== Names the load tasks (UiActionTask 10/14/26) and the operation screens use =====

   /** After a bill was loaded: its totals and option buttons. */
   public final void updateView() {
      refreshButtonsAndTotals();
   }

   /** Called by the load task when the bill's fields are filled (true) or a load starts (false). */
   public final void setLoaded(boolean isLoaded) {
      this.loaded = isLoaded;
   }

   /** After a bill was loaded: the option buttons follow the pattern (updateButtonVisibility). */
   public final void refreshState() {
      updateButtonVisibility();
   }

   /** After a bill was loaded: the record buttons (refreshControls). */
   public final void updateControls() {
      updateUi();
   }

   /** After the form was reset: the option buttons again (updateButtonVisibility). */
   public final void refreshLayout() {
      updateButtonVisibility();
   }

   /** 1 for the compact layout (the user's compact-mode option), else 0. */
   public final int getScreenMode() {
      return AppOptions.compactMode ? 1 : 0;
   }
}
