/*
 * Builds the materials inventory report. startReport wires the filter widgets from the layout,
 * onLoadData registers the report's columns, and refreshReport reads the filters, builds one SQL
 * string and sends it with the options to MaterialsInventoryPreview through an Intent. When
 * pricesEnabled is set, the SQL calls the stored procedure proMaterialsInventoryReports with
 * positional arguments. Otherwise it is a SELECT over posted, non-recycled bills that sums signed
 * quantities per material. startReport must run before refreshReport or getUnityName, because the
 * widget fields it assigns start out null.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OrderReportSpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsInventoryReport extends BaseReportActivity {
	/**
	 * Price spinner index that startReport selects once the prices are loaded.
	 */
	public static final int DEFAULT_INDEX = 0;

    public PriceSpinner priceSpinner;
    public CheckBox serviceMaterialsBox;
    public CheckBox  storeMaterialsBox;
    public CurrencySpinner currencySpinner;
    public UsersEdit usersEdit2;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public StoresEdit storeEdit;
    public PartsEdit partsEdit;
    public OrderReportSpinner orderSpinner;
    public CostEdit costEdit;
    public PricePolicySpinner pricePolicySpinner;
    public CheckBox includeTaxBox;
    public CheckBox balanceMaterialsBox;
    public CheckBox emptyMaterialsBox;
    public TextView infoText;
    @Override
    public final void onLoadData()
    {
        // Columns are registered in the same order as the aliases of the SELECT built in
        // refreshReport (Code, Name, GroupName, PartName, Unity, Qty, QtyPos, Price, Total,
        // UserName, MaterialGUID, UnitFact, MatBarcode, Notes, StoreName, ExpireDate), so adding
        // or moving a column here needs the matching change in that SELECT.
        addItem(1, 2, R.string.MyCode, "Code");
        addItem(2, 2, R.string.MyName, "Name");
        addItem(1.5, 2,R.string.MyGroupName, "GroupName").visible = false;
        addItem(1.5, 2, R.string.MyPartName,"PartName").visible = false;
        // Unity is a plain text row when getShowUnityCount() is below 2, and an optional hidden column
        // otherwise.
        if(AppOptions.getShowUnityCount() < 2)
            addTextRow("Unity");
        else
            addItem(1, 2, R.string.MyUnity, "Unity").visible = false;
        addOptionalRow(R.string.MyQty,"Qty");
        // QtyPos is a selectable column only when backups are allowed; refreshReport passes its
        // checked state to the procedure under the same condition and a fixed flag otherwise.
        if(AppOptions.isBackupAllowed())
            addItem(1, 4, R.string.MyQtyPos, "QtyPos").visible = false;
        else
            addTextRow("QtyPos");
        addRowAndGet(R.string.MyPrice,"Price");
        addRowAndGet(R.string.MyTotal,"Total");
        addItem(1, 2, R.string.MyUserName, "UserName").visible = false;
        addTextRow("MaterialGUID");
        addTextRow("UnitFact");
        addItem(1, 2, R.string.MyBarcode, "MatBarcode").visible = false;
        addItem(1, 2, R.string.MyNotes, "Notes").visible = false;
        addItem(1,2,R.string.MyStore,"StoreName").visible=false;
        // ExpireDate can only be chosen when pricesEnabled, the procedure path, which receives its
        // checked state; the plain SELECT always returns a blank ExpireDate.
        if(pricesEnabled)
            addItem(1,9,R.string.MyExpireDate,"ExpireDate").visible=false;
        else
            addTextRow("ExpireDate");
    }

    public final String getUnityName()
    {
        // The value is spliced straight after each SQL Case in refreshReport, so values 1 to 4
        // pick the Unit2..Unit5 columns and any other value falls to the base unit; unitySpinner
        // must already be set by startReport.
        return unitySpinner.getUnity();
    }
    public UnitySpinner unitySpinner;
    @Override
    public final int getTitleId() {
        return R.string.MyMaterialsInventoryReport;
    }
    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect, so the key is in place whenever the layout id is
        // requested.
        reportKey = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }
    @Override
    public final void setEndHistory()
    {
        super.setEndHistory();
        // materialGuid is applied after mainGuid, so when both checks pass the second setGUID call
        // overrides the first.
        if(!mainGuid.equals("00000000-0000-0000-0000-000000000000"))
            materialsEdit.setGUID(mainGuid);
        if(!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
            materialsEdit.setGUID(materialGuid);

    }
    @Override
    public final void refreshReport(boolean isEnglish) {
        // Fixed false flag reused as filler for several procedure arguments below.
        String validValue = SqlQuoting.boolToFlag(false);
        super.refreshReport(isEnglish);
        try
        {
            String currentGuid = currencySpinner.getGUID();
            // Stops before any query is built when isCurrencyMissing reports true for the chosen
            // currency.
            if(isCurrencyMissing(currentGuid))
                return;
            ArbGlobal.addMes("isShowPrices: " + previewPrices);
            // Hides Price and Total when prices may not be previewed; this method only ever hides
            // them.
            if(!previewPrices) {
                findItem("Price").visible = previewPrices;
                findItem("Total").visible = previewPrices;
            }
            if(!priceSpinner.validatePrice())
                return;
            // The pricing policy matters only for price index 0, the same case in which typePrice
            // below is shifted by the policy index, so it is validated only then.
            if(priceSpinner.getIndex() == 0 && !pricePolicySpinner.validatePolicy())
                return;
            dateFrom = dateFromEdit.getDateBegin();
            dateTo = dateToEdit.getDateEnd();
            String currentGuid2 = groupsEdit.getReportGUID();
            String currentGuid3 = materialsEdit.getGUID();
            String currentGuid4 = storeEdit.getReportGUID();
            String currentGuid5 = usersEdit2.getGUID();
            String currentGuid6 = costEdit.getReportGUID();
            String currentGuid7 = partsEdit.getGUID();
            boolean isTax = includeTaxBox.isChecked();
            boolean isBalanceMaterials = balanceMaterialsBox.isChecked();
            boolean isEmptyMaterials = emptyMaterialsBox.isChecked();
            int indexCost = pricePolicySpinner.getIndex();
            // The order choice is parsed as an integer with 0 as the fallback; in the SELECT path
            // 1, 2 and 3 order by material, group and part name, and anything else orders by code.
            int indexOrder = ArbConvert.StrToInt(orderSpinner.getGUID(),0);
            setGroupFilter(groupsEdit, materialsEdit, currencySpinner,costEdit);
            String fieldName = AppContext.getNameColumn();
            if(isEnglish)
                fieldName = AppContext.getLatinNameColumn();
            boolean isCost=false;
            String fieldPrice = priceSpinner.getGUID();
            ArbGlobal.addMes("fieldPrice: " + priceSpinner.getGUID());
            // The price key PriceNull marks a cost-based report and leaves fieldPrice unprefixed;
            // any other key X becomes Materials.X, and the Case expressions in the SELECT append 2
            // to 5 to it for the other units (Materials.X2 .. Materials.X5).
            if (fieldPrice.equals("PriceNull")) {
                isCost = true;
            }
            else
                fieldPrice = "Materials." + fieldPrice;
            ArbGlobal.addMes("fieldPrice: " + fieldPrice);
             // Whether the StoreName and UserName columns are checked decides both the matching
             // procedure flags and, in the SELECT path, whether store and user names are selected
             // and grouped.
             boolean showStore = isItemChecked("StoreName");
            boolean showUser = isItemChecked("UserName");
            String sqlSelectStr;
            if(pricesEnabled) {
                int typePrice = priceSpinner.getIndex();
                // Index 0 is folded into a number past the spinner's own range: with 6 price
                // entries and policy index 2, typePrice becomes 0 + 6 + 2 = 8; other indexes pass
                // through unchanged.
                if (typePrice == 0)
                    typePrice = typePrice + priceSpinner.getCount() + pricePolicySpinner.getIndex();
                ArbGlobal.addMes("typePrice: " + typePrice);
                // Arguments are positional, so their order and count must match the procedure's
                // parameter list; the dates are quoted inline while GUIDs, flags and texts go
                // through SqlQuoting.
                sqlSelectStr = "EXECUTE proMaterialsInventoryReports '" + dateFrom + "', '" + dateTo + "' ";
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(currentGuid4);
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(currentGuid2);
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(materialsEdit.getGUID());
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(usersEdit2.getGUID());
                sqlSelectStr += ", " + SqlQuoting.intToString(typePrice);
                // The unit index is shifted down by one, so spinner index 0 is sent as -1.
                sqlSelectStr += ", " + SqlQuoting.intToString(unitySpinner.getIndex() - 1);
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(currentGuid6);
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(currentGuid);
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(isBalanceMaterials);
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(showStore);
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(showUser);
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(isItemChecked("ExpireDate"));
                sqlSelectStr += ", " + SqlQuoting.quoteGuidOrDefault(getFilterGuid());
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(isEnglish);
                // Localized labels for the total rows are passed as Unicode text.
                sqlSelectStr += ", " + SqlQuoting.quoteUnicodeText(getLang("Total material"));
                sqlSelectStr += ", " + SqlQuoting.quoteUnicodeText(getLang("Total negative material"));
                sqlSelectStr += ", " + SqlQuoting.quoteUnicodeText(getLang("Total Final"));
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(true);
                // The QtyPos flag is sent twice when backups are allowed, and the filler flag
                // twice otherwise, keeping the argument count the same in both branches.
                if (AppOptions.isBackupAllowed()) {
                    sqlSelectStr += ", " + SqlQuoting.boolToFlag(isItemChecked("QtyPos"));
                    sqlSelectStr += ", " + SqlQuoting.boolToFlag(isItemChecked("QtyPos"));
                } else {
                    sqlSelectStr += ", " + validValue;
                    sqlSelectStr += ", " + validValue;
                }
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(storeMaterialsBox.isChecked());
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(serviceMaterialsBox.isChecked());
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + SqlQuoting.quotedGuid(partsEdit.getGUID());
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + SqlQuoting.intToString(-1);
                sqlSelectStr += ", " + Double.toString(0.0);
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + SqlQuoting.intToString(indexOrder);
                // Whether the last card price is used comes from a static setting in
                // SettingsActivity, not from this screen.
                sqlSelectStr += ", " + SqlQuoting.boolToFlag(SettingsActivity.isUsePriceLastCardReport);
                sqlSelectStr += ", " + validValue;
                sqlSelectStr += ", " + validValue;

            }
            else {

                // Qty sums Qty plus BonusQty per material, negated when BillsPatterns.IsInput is
                // 0, and divides by the chosen unit's factor: an output bill with Qty 10, BonusQty
                // 2 and Unit2Fact 12 under unit 1 contributes (10 + 2) * -1 / 12 = -1. Total is
                // selected as a constant 0.
                sqlSelectStr = " select  Materials.Code,  Materials." + fieldName + " as Name,  Groups." + fieldName + " as GroupName,  Coalesce(Parts." + fieldName + ", '') as PartName,  Case " + getUnityName() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity,  sum( (BillItems.Qty + BillItems.BonusQty) *  Case BillsPatterns.IsInput    When 0 then -1    else 1  end  / Case " + getUnityName() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty , Materials.QtyPos as QtyPos ,Case " + getUnityName() + "   When 1 then " + fieldPrice + "2   When 2 then " + fieldPrice + "3   When 3 then " + fieldPrice + "4   When 4 then " + fieldPrice + "5   else " + fieldPrice + " end as Price  , 0 as Total ";
                sqlSelectStr += (showUser ? " , Coalesce(Users." + fieldName + ", '') as UserName " : " , '' as UserName ");
                sqlSelectStr += " , Materials.Guid as MaterialGUID ";
                sqlSelectStr += ",Case " + getUnityName() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact, ";
                sqlSelectStr += " Case " + getUnityName() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MatBarcode, ";
                sqlSelectStr += " Materials.Notes as Notes, ";
                sqlSelectStr += (showStore ? " Coalesce(Stores." + fieldName + ", '') as StoreName " : " '' as StoreName ");
                sqlSelectStr += " , '' as ExpireDate ";
                // Groups and Stores are inner joins, so bill items without a matching group or
                // store row drop out; Parts and Users are left joins whose names fall back through
                // Coalesce.
                sqlSelectStr += " from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID  inner join Groups ON Groups.GUID = Materials.GroupGUID   left join Parts ON Parts.GUID = Materials.PartGUID   inner join Stores on Stores.Guid = BillItems.StoreGUID  left join Users on Users.Guid = Bills.UserGUID ";
                sqlSelectStr += " where Bills.Date >= '" + dateFrom + "'";
                sqlSelectStr += " and Bills.Date <= '" + dateTo + "'";
                // Only posted bills outside the recycle bin count.
                sqlSelectStr += " and (Bills.IsRecycleBin = 0) ";
                sqlSelectStr += " and (Bills.IsPosted = 1) ";
                if (!currentGuid2.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and (Materials.GroupGUID in (" + AppState.getGroupGuids(currentGuid2) + ")) ";
                if (!currentGuid3.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and BillItems.MaterialGUID = '" + currentGuid3 + "'";
                if (!currentGuid5.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and Bills.UserGUID = '" + currentGuid5 + "'";
                if (!currentGuid4.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and (BillItems.StoreGUID in (" + AppState.getStoreGuids(currentGuid4, true) + ")) ";
                if (!currentGuid6.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and (BillItems.CostGUID in (" + AppState.getCostGuids(currentGuid6, true) + ")) ";
                if (!currentGuid7.equals("00000000-0000-0000-0000-000000000000"))
                    sqlSelectStr += " and Materials.PartGUID = '" + currentGuid7 + "' ";
                // A material whose Type is not 1 passes only when the stores box's flag equals 1,
                // and one whose Type is not 0 passes only when the services box's flag equals 1.
                sqlSelectStr += " and (Materials.Type = 1 or " + SqlQuoting.boolToFlag(storeMaterialsBox.isChecked()) + " = 1) ";
                sqlSelectStr += " and (Materials.Type = 0 or " + SqlQuoting.boolToFlag(serviceMaterialsBox.isChecked()) + " = 1) ";
                // Rows whose selected unit factor is 0 are excluded, which keeps the Qty division
                // from dividing by zero.
                sqlSelectStr += "and (Case " + getUnityName() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";
                String str2 = getPatternsList();
                if (!str2.equals(""))
                    sqlSelectStr += " and BillsPatternsGUID in (" + str2 + ")";
                // Every non-aggregated SELECT expression, including each Case on the unit, is
                // repeated in GROUP BY, so a new selected column needs its own entry here.
                sqlSelectStr += " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.Notes, Materials.QtyPos, Materials." + fieldName + " , Groups." + fieldName + " , Parts." + fieldName;
                sqlSelectStr += ",Case " + getUnityName() + "   When 1 then " + fieldPrice + "2   When 2 then " + fieldPrice + "3   When 3 then " + fieldPrice + "4   When 4 then " + fieldPrice + "5   else " + fieldPrice + " end ";
                sqlSelectStr += ",Case " + getUnityName() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end ";
                sqlSelectStr += ",Case " + getUnityName() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end ";
                sqlSelectStr += ",Case " + getUnityName() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";
                // User and store grouping is added only when those columns are selected, so when
                // they are unchecked a material's total is not split into several rows.
                if (showUser)
                    sqlSelectStr += " , Users." + fieldName;
                if (showStore)
                    sqlSelectStr += " , BillItems.StoreGUID, Stores." + fieldName;
                if (indexOrder == 1)
                    sqlSelectStr += " order by Materials." + fieldName;
                else if (indexOrder == 2)
                    sqlSelectStr += " order by Groups." + fieldName;
                else if (indexOrder == 3)
                    sqlSelectStr += " order by Parts." + fieldName;
                else
                    sqlSelectStr += " order by Materials.Code ";
            }
            // The options read above travel to MaterialsInventoryPreview as extras;
            // putReportExtras receives the same intent together with the SQL string and language
            // flag.
            reportType = getLocalized(R.string.MyMaterialsInventory);
            final Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("isIncludeTax", isTax);
            intent.putExtra("isBalanceMaterials", isBalanceMaterials);
            intent.putExtra("isEmptyMaterials", isEmptyMaterials);
            intent.putExtra("fieldName", fieldName);
            intent.putExtra("unityName", getUnityName());
            intent.putExtra("fieldPrice", fieldPrice);
            intent.putExtra("indexOrder", indexOrder);
            intent.putExtra("groupGUID", currentGuid2);
            intent.putExtra("materialGUID", currentGuid3);
            intent.putExtra("partGUID", currentGuid7);
            intent.putExtra("isStoreMaterials", storeMaterialsBox.isChecked());
            intent.putExtra("isServiceMaterials", serviceMaterialsBox.isChecked());
            putReportExtras(intent, sqlSelectStr, isEnglish);
        }
        catch (Exception e)
        {
            // Any exception while building the query is logged under Acc460, and the steps after
            // the failure are skipped.
            ArbGlobal.addError("Acc460", e);
        }
    }

    @Override
    public void startReport(View rootView) {
        // Runs the base setup first, then looks up each filter widget in rootView and loads its
        // data; the fields assigned here are the ones refreshReport reads.
        super.startReport(rootView);
        infoText = (TextView) rootView.findViewById(R.id.itemsText);
        usersEdit2 = (UsersEdit) rootView.findViewById(R.id.usersEdit);
        usersEdit2.setupUsers(this);
        groupsEdit = (GroupsEdit) rootView.findViewById(R.id.groupsEdit);
        groupsEdit.loadGroups(this, false);
        materialsEdit = (MaterialsEdit) rootView.findViewById(R.id.materialsEdit);
        materialsEdit.loadMaterials(this, false);
        storeEdit = (StoresEdit) rootView.findViewById(R.id.stores_edit);
        storeEdit.loadViewStores(this);
        partsEdit = (PartsEdit) rootView.findViewById(R.id.party_edit);
        partsEdit.loadParts(this);
        costEdit = (CostEdit) rootView.findViewById(R.id.cost_edit);
        costEdit.loadCostCenters(this);
        includeTaxBox = (CheckBox) rootView.findViewById(R.id.isTaxBox);
        storeMaterialsBox = (CheckBox) rootView.findViewById(R.id.chkStoresMaterial);
        serviceMaterialsBox = (CheckBox) rootView.findViewById(R.id.chkServicesMaterial);
        emptyMaterialsBox = (CheckBox) rootView.findViewById(R.id.isEmptyMaterials);
        balanceMaterialsBox = (CheckBox) rootView.findViewById(R.id.isBalanceMaterials);
        priceSpinner = (PriceSpinner) rootView.findViewById(R.id.priceSpinner);
        // Prices are loaded before the default index is selected, so the entry exists when it is
        // chosen.
        priceSpinner.loadPrices(this, true);
        priceSpinner.setSelection(MaterialsInventoryReport.DEFAULT_INDEX);
        orderSpinner = (OrderReportSpinner) rootView.findViewById(R.id.orderSpinner);
         // These eight options must be switched off before the loop below, which reads the same
         // flags to drop indexes 4 to 11.
         orderSpinner.showOrderOption10 = false;
        orderSpinner.showOrderOption9 = false;
        orderSpinner.showOrderOption4 = false;
        orderSpinner.showOrderOption11 = false;
        orderSpinner.showOrderOption5 = false;
        orderSpinner.showOrderOption6 = false;
        orderSpinner.showOrderOption7 = false;
        orderSpinner.showOrderOption8 = false;
        try {
            // keep only the order options that are still enabled
            int vlen = ResourceIdTables.orderItems.length -1 -1 -1 -1 - 1-1-1-1;
            String[] vg = new String[vlen];
            int[] ni = new int[vlen];
            int p = -1;
            for (int i = 0; i < ResourceIdTables.orderItems.length; i++) {
                boolean visible = true;
                if (orderSpinner.showOrderOption4 == false && i == 4)
                    visible = false;
                if (orderSpinner.showOrderOption5 == false && i == 5)
                    visible = false;
                if (orderSpinner.showOrderOption6 == false && i == 6)
                    visible = false;
                if (orderSpinner.showOrderOption7 == false && i == 7)
                    visible = false;
                if (orderSpinner.showOrderOption8 == false && i == 8)
                    visible = false;
                if (orderSpinner.showOrderOption9 == false && i == 9)
                    visible = false;
                if (orderSpinner.showOrderOption10 == false && i == 10)
                    visible = false;
                if (orderSpinner.showOrderOption11 == false && i == 11)
                    visible = false;
                if (visible) {
                    p++;
                    ni[p] = ResourceIdTables.orderItems[i];
                    vg[p] = Integer.toString(i);
                }
            }
            orderSpinner.loadItems(this, vg, ni);
        }
        catch(Exception e){
            ArbGlobal.addError("Acc229",e);
        }
        // The first kept option is selected once the items are loaded.
        orderSpinner.setIndex(0);
        currencySpinner = (CurrencySpinner) rootView.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        priceSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 13));
        unitySpinner = (UnitySpinner) rootView.findViewById(R.id.unitySpinner);
        unitySpinner.loadUnits(this);
        // With fewer than 2 units shown, txtUsers is hidden, matching the Unity column becoming a
        // plain text row in onLoadData.
        if (AppOptions.getShowUnityCount() < 2) {

            rootView.findViewById(R.id.txtUsers).setVisibility(View.GONE);
        }

        // The info panel is shown only when both the option and pricesEnabled are set.
        if (AppOptions.showInfoPanel){
            if(pricesEnabled)
                rootView.findViewById(R.id.LinearInfo).setVisibility(View.VISIBLE);
        }

        pricePolicySpinner = (PricePolicySpinner) rootView.findViewById(R.id.pricePolicySpinner);
        pricePolicySpinner.label = (TextView) rootView.findViewById(R.id.textPricePolicy);
        // Policy items are loaded after the label is attached, then entry 2 is selected as the
        // starting policy.
        pricePolicySpinner.loadPolicyItems(this);
        pricePolicySpinner.setSelection(2);
        // When reports are not allowed, the cost center label keeps its layout visibility and
        // costEdit's tag is cleared.
        if (AppOptions.isReportAllowed()) {
            rootView.findViewById(R.id.txtCostCenter).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }
        // Loads the bill patterns that getPatternsList later turns into the BillsPatternsGUID
        // filter.
        loadPatterns("", true, false, false, false,false);
    }

}
