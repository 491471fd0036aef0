/*
 * Screen where the user picks filters for the materials-profit report and builds the SQL that
 * MaterialsProfitsPreview then reshapes. startReport binds and loads every filter widget,
 * onLoadData declares the report fields, and refreshReport reads the widgets, builds the queries
 * and sends them with extras to the preview. When prices are enabled the main query calls the
 * stored procedure proMaterialsProfits with positional arguments. Otherwise it builds an aggregate
 * select over posted bill items, plus a secondary query of quantities moved before the start date.
 * The zero GUID string stands for "no filter" throughout.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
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

import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsProfitsReport extends BaseReportActivity 
{

    public UsersEdit usersEdit3;
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;
    public StoresEdit storesEdit;
    public PartsEdit partsEdit;
    public CostEdit costEdit;
    public UnitySpinner unitySpinner;
    public TextView totalView;
    public CheckBox sqlOutputBox;

    public static final int DEFAULT_INDEX = 0;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public CurrencySpinner currencySpinner;

    public CheckBox includeTaxBox;
    public CheckBox emptyMaterialsBox;
    public CheckBox servicesBox;
    
    @Override
    public final int getTitleId() 
    {
        return R.string.materials_profits_report;
    }

    @Override
    public final int getLayoutId() 
    {
        // Setting reportKey here means it is assigned whenever the base class asks for the layout.
        reportKey = "materials_profits_report";
        return R.layout.materials_profits_report;
    }

    /**
     * The base setup runs first, then each filter widget is bound and filled before loadPatterns
     * runs last.
     */
    @Override
    public void startReport(View thisView) 
    {
        super.startReport(thisView);

        usersEdit3 = thisView.findViewById(R.id.users);
        usersEdit3.setupUsers(this);

        groupsEdit = thisView.findViewById(R.id.groups);
        groupsEdit.loadGroups(this, false);

        materialsEdit = thisView.findViewById(R.id.materials);
        materialsEdit.loadMaterials(this, false);

        storesEdit = thisView.findViewById(R.id.stores);
        storesEdit.loadViewStores(this);

        partsEdit = thisView.findViewById(R.id.parts);
        partsEdit.loadParts(this);

        totalView = thisView.findViewById(R.id.totalView);
        priceSpinner = thisView.findViewById(R.id.priceSpinner);
        // The price list is loaded and its first entry selected; that first index is the one
        // refreshReport treats as average or policy pricing.
        priceSpinner.loadPrices(this, true);
        priceSpinner.setSelection(0);

        costEdit = thisView.findViewById(R.id.costs);
        costEdit.loadCostCenters(this);

        includeTaxBox = thisView.findViewById(R.id.includeTaxBox);
        emptyMaterialsBox = thisView.findViewById(R.id.emptyMaterialsBox);
        servicesBox = thisView.findViewById(R.id.servicesBox);
        sqlOutputBox = thisView.findViewById(R.id.chkBox);

        priceSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 14));
        
        pricePolicySpinner = thisView.findViewById(R.id.pricePolicySpinner);
        pricePolicySpinner.label = (TextView) thisView.findViewById(R.id.textPricePolicy);
        pricePolicySpinner.loadPolicyItems(this);
        // The policy spinner starts on its second entry.
        pricePolicySpinner.setSelection(1);

        currencySpinner = thisView.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        unitySpinner = thisView.findViewById(R.id.unitySpinner);
        unitySpinner.loadUnits(this);

        // The users_layout group is hidden when getShowUnityCount is below 2.
        if (AppOptions.getShowUnityCount() < 2) {
            thisView.findViewById(R.id.users_layout).setVisibility(View.GONE);
        }

        if (AppOptions.showTotals && pricesEnabled) 
        {
            thisView.findViewById(R.id.total_layout).setVisibility(View.VISIBLE);
        }

        // When reports are not allowed the cost-centre section stays as laid out and the cost
        // edit's tag is cleared.
        if (AppOptions.isReportAllowed()) 
        {
            thisView.findViewById(R.id.costs_layout).setVisibility(View.VISIBLE);
        } 
        else 
        {
            costEdit.setTag(null);
        }
        
        loadPatterns("", true, false, false, false, false);
    }

    /**
     * Reads every filter, builds the main query and, when prices are disabled, a secondary one,
     * then hands both with the preview options to MaterialsProfitsPreview; errors are logged
     * rather than thrown.
     */
    @Override
    public final void refreshReport(boolean fromAllPeriods) 
    {
        String reportQuery = "";
        String secondaryQuery = "";

        super.refreshReport(fromAllPeriods);

        try 
        {
            // Since && binds tighter than ||, the policy is validated only when price index 0 is
            // selected; any failed check ends the refresh with no report.
            if (isReportBlocked("00000000-0000-0000-0000-000000000000") || !priceSpinner.validatePrice()
                    || priceSpinner.getIndex() == 0 && !pricePolicySpinner.validatePolicy()) 
                return;

            // Names are read from the Latin name column when fromAllPeriods is set and from the
            // usual name column otherwise.
            String realMatName = AppContext.getNameColumn();
            if (fromAllPeriods) 
                realMatName = AppContext.getLatinNameColumn();

            dateFrom = dateFromEdit.getDate();
            this.dateTo = dateToEdit.getDateEnd();
            String materialGroup = groupsEdit.getReportGUID();

            String materialGUID = materialsEdit.getGUID();
            String stores = storesEdit.getReportGUID();
            String user = usersEdit3.getGUID();
            String costGuid = costEdit.getReportGUID();
            String part = partsEdit.getGUID();

            boolean includeTax = includeTaxBox.isChecked();
            boolean emptyMaterials = emptyMaterialsBox.isChecked();

            // Called after all GUIDs are read and before the query text is built.
            setGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);
        
            boolean showUsers = isItemChecked("UserName");
            boolean showStores = isItemChecked("StoreName");
        
            String reportPriceField = priceSpinner.getGUID();
            int avgPriceIndex = pricePolicySpinner.getIndex();
        
            // "PriceNull" is kept as is and flags cost pricing for the preview; every other price
            // GUID is a Materials column name and is prefixed with the table.
            boolean isPriceNull = false;
            if (reportPriceField.equals("PriceNull")) 
            {
                isPriceNull = true;
            } 
            else 
            {
                reportPriceField = "Materials." + reportPriceField;
            }

            if (pricesEnabled) 
            {
                int typePrice = priceSpinner.getIndex();
                // Index 0 is mapped past the price list: with 6 prices and policy index 2
                // typePrice becomes 0 + 6 + 2 = 8.
                if (typePrice == 0) 
                {
                    typePrice = typePrice + priceSpinner.getCount() + pricePolicySpinner.getIndex();
                }

                ArbGlobal.addMes("typePrice: " + typePrice);

                // Arguments are positional, so their order here must match the procedure's
                // parameter list.
                reportQuery = "EXECUTE proMaterialsProfits '" + dateFrom + "', '" + dateTo + "' ";
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(stores);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(materialGroup);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(materialGUID);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(user);
                reportQuery = reportQuery + ", " + SqlQuoting.intToString(typePrice);
                // The unity spinner index is passed one lower than it is shown.
                reportQuery = reportQuery + ", " + SqlQuoting.intToString(unitySpinner.getIndex() - 1);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(costGuid);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(currencySpinner.getGUID());
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(showStores);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(showUsers);
                reportQuery = reportQuery + ", " + SqlQuoting.quoteGuidOrDefault(getReportFilterGUID());
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(fromAllPeriods);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(emptyMaterials);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(servicesBox.isChecked());
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(true);
                reportQuery = reportQuery + ", " + SqlQuoting.quotedGuid(part);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(includeTaxBox.isChecked());
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(false);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(false);
                reportQuery = reportQuery + ", " + SqlQuoting.intToString(0);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(SettingsActivity.isUsePriceLastCardReport);
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(false);                
                reportQuery = reportQuery + ", " + SqlQuoting.boolToFlag(false);
            } 
            else 
            {
                // The select lists its columns in the field order declared in onLoadData, which is
                // also the order of the positional indexes in MaterialsProfitsPreview.
                reportQuery = " select  Materials.Code as MaterialCode ";
                // getUnity picks the unit: 1 to 4 select the second to fifth barcode, unit name
                // and factor, anything else the base barcode and a factor of 1.
                reportQuery = reportQuery + ",Case " + getUnity() + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MaterialBarcode, ";
                reportQuery = reportQuery + " Materials." + realMatName + " as MaterialName";
                reportQuery = reportQuery + ", 0 as Balance ";
                // Input bills count as purchases and other bills as sales, each divided by the
                // chosen unit's factor.
                reportQuery = reportQuery + ",sum(  Case BillsPatterns.IsInput    When 0 then 0    else BillItems.Qty  end  /  Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as PurchasesQty";
                reportQuery = reportQuery + ",sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end  /  Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as SalesQty ";
                reportQuery = reportQuery + " , 0 as PurchasesCost ";
                // SalesCost sums, for non-input bills, the base-unit quantity times the price plus
                // extra minus discount spread over that quantity; for example 10 items at 5 with
                // 10 extra and no discount give 10 * (5 + 10 / 10) = 60.
                reportQuery = reportQuery + ",sum( ";
                reportQuery = reportQuery + " Case BillsPatterns.IsInput    When 0 then BillItems.Qty ";
                reportQuery = reportQuery + "    / ";
                reportQuery = reportQuery + "    Case BillItems.Unity ";
                reportQuery = reportQuery + "      When 1 then Materials.Unit2Fact ";
                reportQuery = reportQuery + "      When 2 then Materials.Unit3Fact ";
                reportQuery = reportQuery + "      When 3 then Materials.Unit4Fact ";
                reportQuery = reportQuery + "      When 4 then Materials.Unit5Fact ";
                reportQuery = reportQuery + "      else 1 ";
                reportQuery = reportQuery + "    end ";
                reportQuery = reportQuery + "     * ( ";
                reportQuery = reportQuery + "        BillItems.Price ";
                reportQuery = reportQuery + "        + ";
                // A zero quantity skips the extra and discount share, avoiding a division by zero.
                reportQuery = reportQuery + "        case BillItems.Qty ";
                reportQuery = reportQuery + "           When 0 then 0 ";
                reportQuery = reportQuery + "           else (BillItems.Extra-BillItems.Disc)/ ";
                reportQuery = reportQuery + "                (BillItems.Qty ";
                reportQuery = reportQuery + "                / ";
                reportQuery = reportQuery + "                case BillItems.Unity ";
                // A zero unit factor is treated as 1 inside this division.
                reportQuery = reportQuery + "                  when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
                reportQuery = reportQuery + "                  when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
                reportQuery = reportQuery + "                  when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
                reportQuery = reportQuery + "                  when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
                reportQuery = reportQuery + "                  else 1 ";
                reportQuery = reportQuery + "                end ";
                reportQuery = reportQuery + "                ) ";
                reportQuery = reportQuery + "          end ";
                reportQuery = reportQuery + "      ) ";
                reportQuery = reportQuery + "   else 0  end  ) as SalesCost ";
                reportQuery = reportQuery + " , 0 as Profit ";
                reportQuery = reportQuery + " , 0 as ProfitRatio ";
                reportQuery = reportQuery + ",Case " + getUnity() + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
                // The user and store names are joined only when those fields are checked;
                // otherwise empty strings keep the column positions fixed.
                if (showUsers) 
                {
                    reportQuery = reportQuery + " , Coalesce(Users." + realMatName + ", '') as UserName ";
                } 
                else 
                {
                    reportQuery = reportQuery + " , '' as UserName ";
                }
                reportQuery = reportQuery + " , Materials.Guid as MaterialGUID ";
                reportQuery = reportQuery + ",Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
                if (showStores) {
                    reportQuery = reportQuery + " , Coalesce(Stores." + realMatName + ", '') as StoreName ";
                } else {
                    reportQuery = reportQuery + " , '' as StoreName ";
                }
                reportQuery = reportQuery + " , " + reportPriceField + " as MaterialPrice ";
                reportQuery = reportQuery + " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                reportQuery = reportQuery + " , Coalesce(Taxes.Type, 0) as TaxType ";
                // VAT is summed only over non-input bills and only for items with a nonzero
                // quantity.
                reportQuery = reportQuery + " ,sum( ";
                reportQuery = reportQuery + "    Case BillsPatterns.IsInput ";
                reportQuery = reportQuery + "      When 0 then  ";
                reportQuery = reportQuery + "       case BillItems.Qty ";
                reportQuery = reportQuery + "         When 0 then 0 ";
                reportQuery = reportQuery + "         else BillItems.VAT ";
                reportQuery = reportQuery + "       end ";
                reportQuery = reportQuery + "    else 0 ";
                reportQuery = reportQuery + "  end  ";
                reportQuery = reportQuery + ")as VAT ";
                reportQuery = reportQuery + " from BillItems ";
                reportQuery = reportQuery + " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                reportQuery = reportQuery + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                reportQuery = reportQuery + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                reportQuery = reportQuery + " left join Taxes on Taxes.GUID = TaxGUID ";
                if (showStores) {
                    reportQuery = reportQuery + " left join Stores on Stores.Guid = BillItems.StoreGUID ";
                }

                if (showUsers) {
                    reportQuery = reportQuery + " left join Users on Users.Guid = Bills.UserGUID ";
                }

                // Only posted bills outside the recycle bin, dated within the chosen range, are
                // counted.
                reportQuery = reportQuery + " where Bills.Date >= '" + dateFrom + "'";
                reportQuery = reportQuery + " and Bills.Date <= '" + dateTo + "'";
                reportQuery = reportQuery + " and (Bills.IsRecycleBin = 0) ";
                reportQuery = reportQuery + " and (Bills.IsPosted = 1) ";

                // Each filter is added only when its GUID is not the zero GUID; group, store and
                // cost filters expand through AppState into lists of GUIDs.
                if (!materialGroup.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and (Materials.GroupGUID in (" + AppState.getGroupGuids(materialGroup) + ")) ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and BillItems.MaterialGUID = '" + materialGUID + "'";
                }

                if (!user.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and Bills.UserGUID = '" + user + "'";
                }

                if (!stores.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and (BillItems.StoreGUID in (" + AppState.getStoreGuids(stores, true) + ")) ";
                }

                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and (BillItems.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";
                }

                // Only materials of type 0 are kept unless the services box is checked.
                reportQuery = reportQuery + " and (Materials.Type = 0 or " + SqlQuoting.boolToFlag(servicesBox.isChecked()) + " = 1) ";

                if (!part.equals("00000000-0000-0000-0000-000000000000")) {
                    reportQuery = reportQuery + " and Materials.PartGUID = '" + part + "' ";
                }

                // Rows whose chosen unit has a zero factor are excluded, since that factor divides
                // the quantities above.
                reportQuery = reportQuery + " and (Case " + getUnity() + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";

                // An empty pattern list adds no pattern filter.
                String patterns = getPatternsGUIDs();
                if (!patterns.equals("")) {
                    reportQuery = reportQuery + " and BillsPatternsGUID in (" + patterns + ")";
                }

                // Grouping includes the tax price and type, so one material can yield several rows
                // when its items carry different taxes.
                reportQuery = reportQuery + " group by Taxes.Price, Taxes.Type, Materials.Guid, Materials.Code";
                reportQuery = reportQuery + ", Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, Materials." + realMatName +
                        " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact" +
                        ", Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5 , " + reportPriceField + "";

                if (showUsers) 
                {
                    reportQuery = reportQuery + " , Users." + realMatName + "";
                }
                if (showStores) 
                {
                    reportQuery = reportQuery + ", BillItems.StoreGUID , Stores." + realMatName + "";
                }
                reportQuery = reportQuery + " order by Materials." + realMatName + "";

                // The secondary query covers bills dated before the start date in patterns with
                // IsAutoWarehouses set, with the same material, user, store, cost, type and part
                // filters as the main query.
                String secondaryWhere = " where Bills.Date < '" + dateFrom + "'";
                secondaryWhere = secondaryWhere + " and BillsPatterns.IsAutoWarehouses = 1 ";
                secondaryWhere = secondaryWhere + " and (Bills.IsRecycleBin = 0) ";

                if (!materialGroup.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and (Materials.GroupGUID in (" + AppState.getGroupGuids(materialGroup) + ")) ";
                }

                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and BillItems.MaterialGUID = '" + materialGUID + "'";
                }

                if (!user.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and Bills.UserGUID = '" + user + "'";
                }

                if (!stores.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and (BillItems.StoreGUID in (" + AppState.getStoreGuids(stores, true) + ")) ";
                }

                if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and (BillItems.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";
                }

                secondaryWhere = secondaryWhere + " and (Materials.Type = 0 or " + SqlQuoting.boolToFlag(servicesBox.isChecked()) + " = 1) ";

                if (!part.equals("00000000-0000-0000-0000-000000000000")) {
                    secondaryWhere = secondaryWhere + " and Materials.PartGUID = '" + part + "' ";
                }


                // Sums each item's quantity as positive for input bills and negative otherwise,
                // per material and store; the preview reads the first two columns as GUID and
                // quantity.
                secondaryQuery = " select Materials.GUID as MaterialGUID, ";
                secondaryQuery = secondaryQuery + " sum( ";
                secondaryQuery = secondaryQuery + "   (BillItems.Qty) * ";
                secondaryQuery = secondaryQuery + " Case BillsPatterns.IsInput ";
                secondaryQuery = secondaryQuery + "   When 1 then 1    else -1 ";
                secondaryQuery = secondaryQuery + " end) as Qty, ";
                secondaryQuery = secondaryQuery + " BillItems.StoreGUID as StoreGUID ";
                secondaryQuery = secondaryQuery + " from BillItems ";
                secondaryQuery = secondaryQuery + " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                secondaryQuery = secondaryQuery + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                secondaryQuery = secondaryQuery + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                secondaryQuery = secondaryQuery + secondaryWhere;
                secondaryQuery = secondaryQuery + " group by Materials.GUID, BillItems.StoreGUID ";

            }

            reportType = getLang(R.string.rep_materials_profits);

            // These extra keys are the ones MaterialsProfitsPreview.setFilter reads.
            Intent intent = new Intent(this, MaterialsProfitsPreview.class);
            intent.putExtra("isCost", isPriceNull);
            intent.putExtra("indexCost", avgPriceIndex);
            intent.putExtra("StartDate", dateFrom);
            intent.putExtra("EndDate", dateTo);
            intent.putExtra("isIncludeTax", includeTax);
            intent.putExtra("isEmptyMaterials", emptyMaterials);

            // The "sql2" extra carries the secondary query only when the chkBox box is checked;
            // otherwise it is sent as an empty string.
            if (sqlOutputBox.isChecked()) {
                intent.putExtra("sql2", secondaryQuery);
            } else {
                intent.putExtra("sql2", "");
            }

            // Runs after the preview options are set, on the intent that already carries them.
            putReportExtras(intent, reportQuery, fromAllPeriods);
        }
        
        catch (Exception e) { ArbGlobal.addError("Acc460", e); }
    }

    /**
     * Declares the report fields in the order of the query columns, so the preview's positional
     * indexes run from 0 MaterialCode to 18 VAT; reordering these calls shifts those indexes.
     */
    @Override
    public final void onLoadData() 
    {
        SettingsState itemRow;

        // Code, barcode, ratio, user and store fields are declared but start hidden.
        itemRow = addItem(1.0, 2, R.string.materialCode, "MaterialCode");
        itemRow.visible = false;

        itemRow = addItem(1.0, 2, R.string.materialBarcode, "MaterialBarcode");
        itemRow.visible = false;

        addItem(2.0, 2, R.string.materialName, "MaterialName");
        addItem(1.0, 2, R.string.unity, "Unity");

        addRow(R.string.balance, "Balance");
        addOptionalRow(R.string.purchasesQty, "PurchasesQty");
        addOptionalRow(R.string.salesQty, "SalesQty");
        addRow(R.string.purchasesCost, "PurchasesCost");
        addRow(R.string.salesCost, "SalesCost");
        addRow(R.string.profit, "Profit");

        itemRow = addItem(1.0, 5, R.string.profitRatio, "ProfitRatio");
        itemRow.visible = false;

        itemRow = addItem(1.0, 2, R.string.userName, "UserName");
        itemRow.visible = false;

        // The GUID, unit factor, price and tax fields are declared through addTextRow, so the
        // preview can read them by position.
        addTextRow("MaterialGUID");
        addTextRow("UnitFact");

        itemRow = addItem(1.0, 2, R.string.storeName, "StoreName");
        itemRow.visible = false;

        addTextRow("MaterialPrice");

        addTextRow("TaxPrice");
        addTextRow("TaxType");
        addTextRow("VAT");
    }

    /**
     * After the base history restore, a material GUID other than the zero GUID is put back into
     * the materials picker.
     */
    @Override
    public final void setEndHistory() 
    {
        super.setEndHistory();

        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) 
            materialsEdit.setGUID(materialGuid);
    }

    /**
     * The returned value is placed unquoted into the SQL Case expressions, which match it against
     * 1 to 4.
     */
    public final String getUnity() 
    {
        return unitySpinner.getUnity();
    }
}
