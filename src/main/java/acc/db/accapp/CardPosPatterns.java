package acc.db.accapp;

import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.BranchsEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.PosTypeMergeSpinner;
import acc.db.acclib.PosTypeSpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Card of a POS pattern (table PosPatterns, SettingMain's "patternsPos" entry). Besides the
 * name/code fields of every card it edits the screen type (Type 1 opens the keypad PosSales, the
 * others the touch PosTouchBase), the merge type (TypeMerge 1 is a return pattern), the price level
 * (DefPrice0, an index of StoragePaths.priceLevels), the pattern's bill pattern (BillsPatternsGUID,
 * the bills the POS bills are merged into), default customer, store, branch and group, the default
 * discount and tax, the print header text, the colour, and every IsX switch that
 * PosBillActivity.loadPattern reads (one check box per column, built from SWITCHES).
 */
public class CardPosPatterns extends NameCodeEditor {

    /**
     * The pattern's on/off columns, in the order their check boxes are shown and bound. The text is
     * the column name without "Is", split into words.
     */
    public static final String[] SWITCHES = {
            "IsTable", "IsTableUsed", "IsShowTable", "IsShowHost", "IsShowType", "IsShowState", "IsShowStateBill",
            "IsShowPayType", "IsShowDate", "IsShowPrint", "IsCloseAfterPrint", "IsPrintOrdersAuto", "IsShowOrder",
            "IsNewAfterOrder", "IsShowHoldBills", "IsShowCloseBills", "IsShowUserOnlyBills", "IsShowEditor",
            "IsShowDisc", "IsShowDiscTable", "IsDiscValue", "IsUseDiscRatio", "IsShowExtra", "IsShowExtraTable",
            "IsExtraRate", "IsExtraValue", "IsUseExtraRatio", "IsShowTax", "IsUseTaxRatio", "IsShowVAT", "IsVATRate",
            "IsTaxQR", "IsShowPayFirst", "IsShowPayFirstBank", "IsShowPayFirstPoints", "IsShowGift", "IsUnity",
            "IsBarcode", "IsShowBarcode", "IsNotes", "IsFieldSize", "IsFieldColor", "IsExpireDate", "IsFieldBonusQty",
            "IsShowSearch", "IsShowSerachDetails", "IsShowGroupMaster", "IsUseQuickPrice", "IsAddress",
            "IsShowCustInfo", "IsShowDefinitionCust", "IsShowDelivery", "IsButDelivery", "IsMandatoryDeliver",
            "IsShowLocation", "IsShowMerge", "IsAllowCancel", "IsMandatoryAccCurrency", "IsValidationNumberRegester",
            "IsAllowRepeatNumberRegester" };

    /** Type values: 0 touch screen, 1 keypad. */
    public static final int[] POS_TYPES = { R.string.card_pos_patterns_type_touch, R.string.card_pos_patterns_type_keypad };
    /** TypeMerge values: 0 sales, 1 returns. */
    public static final int[] MERGE_TYPES = { R.string.card_pos_patterns_merge_sales, R.string.card_pos_patterns_merge_returns };

    public PosTypeSpinner typeSpinner;
    public PosTypeMergeSpinner mergeSpinner;
    public PriceSpinner priceSpinner;
    public BillsPatternsEdit billsPatternEdit;
    public CustomersEdit customerEdit;
    public StoresEdit storeEdit;
    public BranchsEdit branchEdit;
    public GroupsEdit groupEdit;
    public ArbDBEditTotal discountEdit;
    public ArbDBEditTotal taxEdit;
    public ArbDBEditText printInfoEdit;
    public Button colorButton;
    /** The panel of switches; UiUpdateTask2 case 2 enables it with the record. */
    public LinearLayout patternsView;
    public final CheckBox[] switchBoxes = new CheckBox[SWITCHES.length];
    /** The pattern colour in its database form (AppContext.colorToDb). */
    public int selectedColor = -1;

    @Override
    public void initViews() {
        setContentView(R.layout.card_pos_patterns);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addColumn("Type");
        addColumn("TypeMerge");
        addColumn("DefPrice0");
        addColumn("BillsPatternsGUID");
        addColumn("DefCustGUID");
        addColumn("StoreGUID");
        addColumn("BranchGUID");
        addColumn("DefGroupGUID");
        addColumn("DefDisc");
        addColumn("DefTax");
        addColumn("PrintInfo");
        addColumn("Color");
        for (String column : SWITCHES) {
            addPattern(column);
        }
    }

    /** Registers one more PosPatterns column for the select, insert and update (ReportHelpers). */
    public final void addPattern(String column) {
        addExtraColumn(column);
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_pos_patterns_title);
        ((TextView) findViewById(R.id.cardPosPatternsTitle)).setText(titleText);
        tableName = "PosPatterns";
        loadPermissions("card_pos_patterns", false, false);
        hasOrdColumn = true;

        typeSpinner = (PosTypeSpinner) findViewById(R.id.cardPosPatternsType);
        typeSpinner.initSimpleAdapter(this, null, POS_TYPES);
        mergeSpinner = (PosTypeMergeSpinner) findViewById(R.id.cardPosPatternsMerge);
        mergeSpinner.initSimpleAdapter(this, null, MERGE_TYPES);
        priceSpinner = (PriceSpinner) findViewById(R.id.cardPosPatternsPrice);
        priceSpinner.loadPrices(this, false);
        billsPatternEdit = (BillsPatternsEdit) findViewById(R.id.cardPosPatternsBills);
        billsPatternEdit.loadBillPatterns(this);
        customerEdit = (CustomersEdit) findViewById(R.id.cardPosPatternsCustomer);
        customerEdit.loadCustomers(this);
        storeEdit = (StoresEdit) findViewById(R.id.cardPosPatternsStore);
        storeEdit.loadViewStores(this);
        branchEdit = (BranchsEdit) findViewById(R.id.cardPosPatternsBranch);
        branchEdit.loadBranches(this);
        groupEdit = (GroupsEdit) findViewById(R.id.cardPosPatternsGroup);
        groupEdit.loadGroups(this, true);
        discountEdit = (ArbDBEditTotal) findViewById(R.id.cardPosPatternsDisc);
        taxEdit = (ArbDBEditTotal) findViewById(R.id.cardPosPatternsTax);
        printInfoEdit = (ArbDBEditText) findViewById(R.id.cardPosPatternsPrintInfo);
        colorButton = (Button) findViewById(R.id.cardPosPatternsColor);
        colorButton.setOnClickListener(new PosPatternColorClickListener(this));
        setColor(-1);

        patternsView = (LinearLayout) findViewById(R.id.cardPosPatternsSwitches);
        for (int i = 0; i < SWITCHES.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(switchText(SWITCHES[i]));
            AppContext.applyTextStyle(this, box);
            patternsView.addView(box);
            switchBoxes[i] = box;
        }
        validateAlternateCheck = true;
        super.startSetting();
    }

    /** "IsShowPayFirstBank" is shown as "Show pay first bank". */
    public static String switchText(String column) {
        String s = column.startsWith("Is") ? column.substring(2) : column;
        s = s.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    @Override
    public final int bindExtraParams(ArbDbStatement st, int off) throws java.sql.SQLException {
        st.bindInt(off + 1, typeSpinner.getIndex());
        st.bindInt(off + 2, mergeSpinner.getIndex());
        st.bindInt(off + 3, priceSpinner.getIndex());
        st.bindGuid(off + 4, billsPatternEdit.getGUID());
        st.bindGuid(off + 5, customerEdit.getGUID());
        st.bindGuid(off + 6, storeEdit.getGUID());
        st.bindGuid(off + 7, branchEdit.getGUID());
        st.bindGuid(off + 8, groupEdit.getGUID());
        st.bindDouble(off + 9, discountEdit.getDouble());
        st.bindDouble(off + 10, taxEdit.getDouble());
        st.bindStr(off + 11, printInfoEdit.getStr());
        st.bindInt(off + 12, selectedColor);
        int pos = off + 12;
        for (CheckBox box : switchBoxes) {
            st.bindBool(++pos, box.isChecked());
        }
        return pos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        typeSpinner.setIndex(cursor.getInt("Type"));
        mergeSpinner.setIndex(cursor.getInt("TypeMerge"));
        priceSpinner.setIndex(cursor.getInt("DefPrice0"));
        billsPatternEdit.setGUID(cursor.getGuid("BillsPatternsGUID"));
        customerEdit.setGUID(cursor.getGuid("DefCustGUID"));
        storeEdit.setGUID(cursor.getGuid("StoreGUID"));
        branchEdit.setGUID(cursor.getGuid("BranchGUID"));
        groupEdit.setGUID(cursor.getGuid("DefGroupGUID"));
        discountEdit.setPrice(cursor.getDouble("DefDisc"));
        taxEdit.setPrice(cursor.getDouble("DefTax"));
        printInfoEdit.setStr(cursor.getStr("PrintInfo"));
        setColor(cursor.getColor("Color"));
        for (int i = 0; i < SWITCHES.length; i++) {
            switchBoxes[i].setChecked(cursor.getBool(SWITCHES[i]));
        }
    }

    @Override
    public final void clearFields(boolean b) {
        super.clearFields(b);
        try {
            typeSpinner.setIndex(0);
            mergeSpinner.setIndex(0);
            priceSpinner.setIndex(0);
            billsPatternEdit.clear();
            customerEdit.clear();
            storeEdit.clear();
            branchEdit.clear();
            groupEdit.clear();
            discountEdit.setText("");
            taxEdit.setText("");
            printInfoEdit.clear();
            setColor(-1);
            for (CheckBox box : switchBoxes) {
                box.setChecked(false);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1145", e);
        }
    }

    /** A bill pattern is required: the POS bills are merged into its bills. */
    @Override
    public final boolean validateBeforeSave() {
        if (billsPatternEdit.isEmptyGuid()) {
            showMes(R.string.card_pos_patterns_msg_bills);
            return false;
        }
        return super.validateBeforeSave();
    }

    /**
     * Stores the colour in its database form and paints the button with it; -1 is the reset value.
     */
    public final void setColor(Integer color) {
        try {
            selectedColor = AppContext.colorToDb(color);
            colorButton.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1146", e);
        }
    }

    /** The colour picked in PosPatternColorClickListener's dialog. */
    public final void applyColor(Integer color) {
        setColor(color);
        isDataModified = true;
    }
}
