/*
 * Builds a materials inventory report screen: startReport binds the filter widgets and the
 * bill-pattern options, and reloadColumn defines the result columns. clickOK reads the filters and
 * turns them into one SQL string. That string is either an EXECUTE of proInventoryChecklist when
 * isUseReportWin is set, or a grouped SELECT over posted bill items. It then passes the string,
 * the dates and the display flags to MaterialsInventoryPreview through an Intent. The column
 * visibility flags set in reloadColumn feed back into the procedure arguments, so column names
 * must stay the same in both places.
 */
package com.taldavik.accapp;

import acc.db.accapp.AppContext;
import android.content.Intent;

import arb.mhm.arbstandard.ArbGlobal;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.OrderReportSpinner;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsInventoryReport extends GeneralReport {

    @Override
    public int getTitleID() {
       return R.string.materials_inventory_report;
    }

    @Override
    public int getLayoutID() {
        // Sets optionSaveGUID as a side effect of the layout request, so the saved-options key is
        // assigned whenever this method runs, before the layout id is returned.
        optionSaveGUID = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        textPricePolicy = view.findViewById(R.id.textPricePolicy);

        // Prepare Part Users
        editUsers = view.findViewById(R.id.editUsers);
        // Each filter field is bound to this screen through execute(this) before its value is read
        // in clickOK.
        editUsers.execute(this);

        editGroups = view.findViewById(R.id.editGroups);
        editGroups.execute(this);

        editMaterials = view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);

        editStores = view.findViewById(R.id.editStores);
        editStores.execute(this);

        editParts = view.findViewById(R.id.editParts);
        editParts.execute(this);

        editCost = view.findViewById(R.id.editCost);
        editCost.execute(this);

        checkIncludeTax = view.findViewById(R.id.checkIncludeTax);

        checkStoreMaterials = view.findViewById(R.id.checkStoreMaterials);
        checkServiceMaterials = view.findViewById(R.id.checkServiceMaterials);
        checkEmptyMaterials = view.findViewById(R.id.checkEmptyMaterials);

        spinnerPrice = view.findViewById(R.id.spinnerPrice);
        spinnerPrice.execute(this, true);
        // Index 0 of the price spinner is the one choice under which the price policy spinner is
        // enabled by changePrice and added into the price type in clickOK.
        spinnerPrice.setSelection(0);

        spinnerOrder = view.findViewById(R.id.spinnerOrder);
        // The order spinner is switched to this report's order list before execute(this), and
        // clickOK later parses its GUID as the order index.
        spinnerOrder.setMaterialsInventoryReport();
        spinnerOrder.execute(this);
        spinnerOrder.setIndex(0);

        spinnerCurrency = view.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.execute(this);

        // Toggling the price policy on each price selection keeps the policy spinner usable only
        // while price index 0 is chosen.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                changePrice();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerUntiy = view.findViewById(R.id.spinnerUntis);
        spinnerUntiy.execute(this);
        // With fewer than two units configured, the unit chooser is hidden, matching reloadColumn,
        // which then adds Unity as a GUID column.
        if(Setting.showUnityCount() < 2)
            view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);

        if(Setting.isPartCurrency() && isUseReportWin)
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified) {
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }

        spinnerPricePolicy = view.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // The policy defaults to its third entry, and in clickOK its index is also sent as
        // indexCost.
        spinnerPricePolicy.setSelection(2);

        // Without cost centres the cost row stays as laid out and the field's tag is cleared.
        if(Setting.isPartCost())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            editCost.setTag(null);

        // Loads the bill-pattern list as report options; clickOK later turns the chosen ones into
        // getOption() or getOptionMSSQL() to filter BillsPatternsGUID.
        startOption(AppContext.conSync(), AppContext.getBillPatternsList(""), R.string.bills_patterns);
    }

    @Override
    public void setEndHistory() {
        // Base history runs first; then any held card or material GUID preselects the material
        // filter. Because materialHoldGUID is applied second, it wins when both are set.
        super.setEndHistory();
        if(!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000")) { // مواد و کالای انتخاب شده
            editMaterials.setGUID(cardHoldGUID);
        }

        if(!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) { // مواد و کالای انتخاب شده
            editMaterials.setGUID(materialHoldGUID);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();

        // Every column whose isView clickOK reads (StoreName, UserName, ExpireDate, QtyPos) is
        // added on each branch below, so getColumn never misses it.
        startColumn(15);
        addColumnStr(1,"Code",R.string.code);
        addColumnStr(1,"MatBarcode",R.string.barcode).isView = false;
        addColumnStr(2,"Name",R.string.acc_name);
        addColumnStr(1.5,"GroupName",R.string.group).isView = false;
        addColumnStr(1.5,"PartName", R.string.part).isView = false;
        // Keeps the Unity column in step with the hidden unit chooser in startReport.
        if(Setting.showUnityCount() < 2)
            addColumnGuid("Unity");
        else
            addColumnStr(1,"Unity", R.string.unity).isView = false;
        addColumnQty(1,"Qty", R.string.qty);
        // QtyPos is a viewable quantity only with the POS part enabled; its isView flag then
        // drives two procedure arguments in clickOK.
        if(Setting.isPartPos()) {
            addColumnQty(1, "QtyPos", R.string.qty_sales).isView = false;
        } else {
            addColumnGuid("QtyPos");
        }
        addColumnPrice(1,"Price", R.string.price);
        addColumnPrice(1,"Total", R.string.total);

        addColumnStr(1,"UserName",R.string.user).isView = false;
        addColumnGuid("MaterialGUID");
        addColumnGuid("UnitFact");
        // In Simplified mode the stores row is hidden in startReport, so the store name is kept
        // only as a GUID column here.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            addColumnGuid("StoreName");
        }
        else {
            addColumnStr(1, "StoreName", R.string.store).isView = false;
        }
        if(isUseReportWin) {
            addColumnDate(1, "ExpireDate", R.string.expiry_date).isView = false;
        } else {
            addColumnGuid("ExpireDate");
        }
    }

    @Override
    public void clickOK(boolean isLatinName) { // Ok Button Click
        super.clickOK(isLatinName);
        // Any exception while building the query or starting the preview is logged under Acc460,
        // and no preview opens.
        try {
            // Prepare Sql
            String start = editStartDate.getDate();
            String end = editEndDate.getDateEnd();
            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String storeGUID = editStores.getReportGUID();
            String userGUID = editUsers.getGUID();
            String costGUID = editCost.getReportGUID();
            String partGUID = editParts.getGUID();

            boolean includeTax = checkIncludeTax.isChecked();
            boolean isEmptyMaterials = checkEmptyMaterials.isChecked();

            String sql = "";
            boolean price1 =false;

            int indexCost = spinnerPricePolicy.getIndex();
            // The order choice is held as text in the spinner's GUID; a non-numeric value falls
            // back to 0, which sorts by material code in the SELECT branch.
            int indexOrder = ArbConvert.StrToInt(spinnerOrder.getGUID(), 0);

            String currencyCaption = "";
            if(isUseReportWin) {
                int indexPrice =spinnerPrice.getIndex();
                // Index 0 means price by policy. The sent price type is then shifted past all
                // spinner entries, for example 5 entries and policy index 2 give typePrice 7.
                if(indexPrice == 0) {
                    indexPrice += spinnerPrice.getCount() + spinnerPricePolicy.getIndex();
                }
                ArbGlobal.addMes("typePrice: " + indexPrice);

                // The procedure's arguments are positional, so their order here must match its
                // parameter list. The unit index is sent minus one, so the first unit entry goes
                // as -1.
                sql = "EXECUTE proInventoryChecklist '" + start + "', '" + end + "' "
                        + ", "+ Conv.quotedGuid(storeGUID)
                        + ", "+ Conv.quotedGuid(groupGUID)
                        + ", "+ Conv.quotedGuid(editMaterials.getGUID())
                        + ", "+ Conv.quotedGuid(editUsers.getGUID())

                        + ", "+ Conv.quotedInt32(indexPrice) // type price
                        + ", "+ Conv.quotedInt32(spinnerUntiy.getIndex() -1) // unity

                        + ", "+ Conv.quotedGuid(costGUID)
                        + ", "+ Conv.quotedGuid(spinnerCurrency.getGUID())
                        + ", "+ Conv.quotedBool(isEmptyMaterials)

                        + ", "+ Conv.quotedBool(getColumn("StoreName").isView)
                        + ", "+ Conv.quotedBool(getColumn("UserName").isView)
                        + ", "+ Conv.quotedBool(getColumn("ExpireDate").isView)

                        + ", "+ Conv.quotedGuidGroup(getOptionMSSQL())

                        + ", "+ Conv.quotedBool(isLatinName)
                        + ", "+ Conv.quotedStr_R(getLang("Total material"))
                        + ", "+ Conv.quotedStr_R(getLang("Total negative material"))
                        + ", "+ Conv.quotedStr_R(getLang("Total Final"))
                        + ", "+ Conv.quotedBool(true)

                        +(!Setting.isPartPos()
                                ? ", "+ Conv.quotedBool(false)
                                + ", "+ Conv.quotedBool(false)
                                        : ", "+ Conv.quotedBool(getColumn("QtyPos").isView)
                                        + ", "+ Conv.quotedBool(getColumn("QtyPos").isView)
                        )

                        + ", "+ Conv.quotedBool(checkStoreMaterials.isChecked()) // isStore
                        + ", "+ Conv.quotedBool(checkServiceMaterials.isChecked()) // isService

                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedGuid(editParts.getGUID())
                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedInt32(-1)
                        + ", "+ Conv.quotedDouble(0.0)
                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedBool(false)
                        + ", "+ Conv.quotedBool(false)
                        + ((AppContext.versionCodeDB > 220530)? ", "+Conv.quotedInt32(indexOrder) : "");
                // The currency caption is built only in the procedure branch. The SELECT branch
                // sends an empty caption.
                currencyCaption = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
                if(!editCost.getName().equals("")) {
                    currencyCaption = currencyCaption + " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
                }
            } else {
                // Name columns follow isLatinName, and materialName is reused for the material,
                // group, part, user and store names in both SELECT and GROUP BY.
                String materialName = AppContext.getNameColumn();
                if(isLatinName)
                    materialName = AppContext.getLatinNameColumn();

                boolean isShowUser = true;
                // Part checkboxes are looked up by their translated caption. When absent, user and
                // store breakdown default to shown.
                CheckBox checkUser = getCheckBoxPart(AppContext.translate(R.string.user));
                if(checkUser != null) {
                    isShowUser = checkUser.isChecked();
                }

                boolean isShowStore = true;
                CheckBox checkStore = getCheckBoxPart(AppContext.translate(R.string.store));
                if(checkStore != null) {
                    isShowStore = checkStore.isChecked();
                }

                // Price column name, or "PriceNull" when the price comes from cost
                String cntCost = spinnerPrice.getGUID();
                // A "PriceNull" choice sets the isCost extra and leaves the column unprefixed; any
                // other choice is qualified with the Materials table.
                if(cntCost.equals("PriceNull")) {
                    price1 = true;
                } else {
                    cntCost = "Materials." + cntCost;
                }

                // Quantity is summed with sign by pattern direction and scaled to the chosen unit.
                // For example, Qty 12 on a pattern with IsInput 0 and a unit factor of 6 adds -2.
                // getUnity() picks among base and four extra units, and an unmatched value falls
                // to the base columns and factor 1.
                sql = " select  Materials.Code,  Case " + getUnity()
                        + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MatBarcode,  Materials."
                        + materialName + " as Name,  Groups." + materialName + " as GroupName,  Coalesce(Parts." + materialName
                        + ", '') as PartName,  Case " + getUnity()
                        + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity,"
                        + "  sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case "
                        + getUnity()
                        + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty ,"
                        + " Materials.QtyPos as QtyPos ,Case "
                        + getUnity() + "   When 1 then " + cntCost + "2   When 2 then " + cntCost + "3   When 3 then "
                        + cntCost + "4   When 4 then " + cntCost + "5   else " + cntCost + " end as Price  , 0 as Total ";

                // With user breakdown off, a constant empty UserName keeps the column list
                // identical, so the preview sees the same columns either way.
                if(isShowUser)
                    sql += " , Coalesce(Users."+materialName+", '') as UserName ";
                else
                    sql += " , '' as UserName ";

                sql += " , Materials.Guid as MaterialGUID ";
                sql += ",Case "+ getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";

                if(isShowStore) {
                    sql += " , Coalesce(Stores."+materialName+", '') as StoreName ";
                } else {
                    sql += " , '' as StoreName ";
                }
                sql += " , '' as ExpireDate ";

                // Stores is an inner join, so items without a matching store row are dropped,
                // while a missing part or user still yields a row through the left joins and
                // Coalesce.
                sql += " from BillItems "
                        + " inner join Bills on Bills.Guid = BillItems.ParentGUID "
                        + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "

                        + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
                        + " inner join Groups ON Groups.GUID = Materials.GroupGUID  "
                        + " left join Parts ON Parts.GUID = Materials.PartGUID  "
                        + " inner join Stores on Stores.Guid = BillItems.StoreGUID "
                        + " left join Users on Users.Guid = BillItems.UserGUID ";

                sql += " where Bills.Date >= '"+ start +"'";
                sql += " and Bills.Date <= '"+ end +"'";
                sql += " and (Bills.IsRecycleBin = 0) ";
                // Only bills outside the recycle bin count, and only posted ones or those at
                // IsPosted -1 whose pattern is auto-warehouse.
                sql += " and (Bills.IsPosted = 1 or (BillsPatterns.IsAutoWarehouses = 1 and Bills.IsPosted = -1)) ";

                // Each filter below is appended only when its GUID differs from the zero GUID.
                // Group, store and cost filters expand through AppContext to an IN list of
                // parent-derived GUIDs rather than one value.
                if(!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Materials.GroupGUID in ("+AppContext.getParentGroup(groupGUID)+")) ";
                }
                if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and BillItems.MaterialGUID = '"+materialGUID+"'";
                }
                if(!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.UserGUID = '"+userGUID+"'";
                }
                if(!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (BillItems.StoreGUID in ("+AppContext.getParentStore(storeGUID)+")) ";
                }

                if(!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (BillItems.CostGUID in ("+AppContext.getParentCost(costGUID)+")) ";
                }
                if(!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Materials.PartGUID = '"+partGUID+"' ";
                }

                // These two clauses let type 1 materials through only when the store box is ticked
                // and type 0 only when the service box is ticked. Other types need both boxes
                // ticked, since each clause excludes them unless its box is checked.
                sql += " and (Materials.Type = 1 or "+ Conv.quotedBool(checkStoreMaterials.isChecked()) +" = 1) ";
                sql += " and (Materials.Type = 0 or "+ Conv.quotedBool(checkServiceMaterials.isChecked()) +" = 1) ";

                // Rows whose selected unit factor is zero are excluded, which keeps the Qty
                // division above from dividing by zero.
                sql += "and (Case "+ getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)"; // Unit Fact

                // An empty option string means no pattern restriction; otherwise only the chosen
                // bill patterns are counted.
                String opt = getOption();
                if(!opt.equals("")) {
                    sql += " and BillsPatternsGUID in ("+opt+")";
                }

                // Every non-aggregated SELECT expression, including each unit-dependent Case, is
                // repeated here, so changing a Case in the select list requires the same change in
                // this GROUP BY.
                String groupDate =
                        " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.QtyPos, Materials."+materialName;
                groupDate += " , Groups."+materialName;
                groupDate += " , Parts."+materialName;
                groupDate += ",Case " + getUnity() + "   When 1 then " + cntCost + "2   When 2 then " + cntCost
                        + "3   When 3 then " + cntCost + "4   When 4 then " + cntCost + "5   else " + cntCost + " end ";
                groupDate += ",Case "+ getUnity()+"   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end ";
                groupDate += ",Case "+ getUnity()+"   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end ";
                groupDate += ",Case "+ getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";

                if(isShowUser)
                    groupDate += " , Users."+materialName;

                // Grouping by store adds a separate row per store for the same material, while
                // with store breakdown off quantities merge across stores.
                if(isShowStore)
                    groupDate += " , BillItems.StoreGUID, Stores."+materialName;

                // Order index 1 sorts by name, 2 by group, 3 by part, and anything else by
                // material code.
                if(indexOrder == 1) { // نام کالای خدمت
                    sql += groupDate + " order by Materials."+materialName;
                } else if(indexOrder == 2) { // گروه کالای خدمت
                    sql += groupDate + " order by Groups."+materialName;
                } else if(indexOrder == 3) {
                    sql += groupDate + " order by Parts."+materialName;
                } else {
                    sql += groupDate + " order by Materials.Code ";
                }
            }

            // The title suffix prefers the group name and uses the material name only when no
            // group is chosen. With neither, the generic preview title is used.
            String groupName = "";
            if(!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                groupName = editGroups.getName();
            }
            else if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                groupName = editMaterials.getName();
            }
            if(!groupName.equals("")) {
                groupName = ": " + groupName;
            }

            // The preview receives the finished SQL and all flags as extras, so every key named
            // here must match what MaterialsInventoryPreview reads.
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            if(groupName.equals("")) {
                intent.putExtra("title", AppContext.translate(R.string.materials_inventory_preview));
            }
            else {
                intent.putExtra("title", AppContext.translate(R.string.materials_inventory) + groupName);
            }
            intent.putExtra("date", AppContext.getDateReport(start, end));
            intent.putExtra("currency", currencyCaption);

            intent.putExtra("sql", sql);
            intent.putExtra("isCost", price1);
            intent.putExtra("indexCost", indexCost);
            intent.putExtra("StartDate", start);
            intent.putExtra("EndDate", end);
            intent.putExtra("isIncludeTax", includeTax); // آیا مبلغ با مالیات نمایش داده شود
            intent.putExtra("isEmptyMaterials", isEmptyMaterials);
            startActivity(intent);

        } catch (Exception e) {
            ArbGlobal.addError("Acc460", e);
        }
    }
    
    /**
     * Greys out the price policy controls unless the price spinner is at index 0, in step with
     * clickOK, which consults the policy only in that case.
     */
    private void changePrice() {
        try {
            if (spinnerPrice.getIndex() == 0) {
                spinnerPricePolicy.setEnabled(true);
                textPricePolicy.setEnabled(true);
                spinnerPricePolicy.adapter.setColorText(Color.BLACK);
            } else {
                spinnerPricePolicy.setEnabled(false);
                textPricePolicy.setEnabled(false);
                spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc460", e);
        }
    }

    // Data
    private UsersEdit editUsers;
    private MaterialsEdit editMaterials;
    private GroupsEdit editGroups;
    private StoresEdit editStores;
    /**
     * Tax inclusion and empty-material flags go to the preview or procedure, while the store and
     * service boxes gate material types in both query forms.
     */
    private CheckBox checkIncludeTax , checkStoreMaterials , checkServiceMaterials , checkEmptyMaterials ;
    private CurrencySpinner spinnerCurrency;
    private PriceSpinner spinnerPrice;
    private OrderReportSpinner spinnerOrder;
    /**
     * The unit chooser, whose getUnity() text becomes the operand of every unit Case in the SELECT
     * branch, and whose index minus one is sent to the procedure.
     */
    private UnitySpinner spinnerUntiy;
    private PartsEdit editParts;
    private PricePolicySpinner spinnerPricePolicy;
    private CostEdit editCost;
    private TextView textPricePolicy;

    /**
     * Returns the spinner's unit expression unchanged. It is compared against 1 to 4 in each Case,
     * and any other value selects the base unit.
     */
    private String getUnity() {
        return spinnerUntiy.getUnity();
    }
}
