/*
 * Stores the card's five pattern-specific PosBondsPatterns columns next to the name and code
 * fields that NameCodeEditor handles. setupExtra registers the columns, bindExtraParams writes
 * them in the same order, readExtraColumns copies a loaded row into the widgets, and clearFields
 * puts back the defaults that startSetting also sets. selectedColor is shared by setColor,
 * bindExtraParams and the colour picker, so the value that gets saved is always the last colour
 * applied.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BondsPatternsEdit;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Card of a POS voucher pattern (table PosBondsPatterns, SettingMain's "patternsBondsPos" entry):
 * whether its vouchers are receipts (Type 0) or payments (Type 1), the VAT account (VAT is worked
 * out only when one is set), the bonds pattern the vouchers are merged into (MergePatternsGUID,
 * read by BillMigrator), the print header text and the colour.
 */
public class CardPosBondsPatterns extends NameCodeEditor {

    public RadioButton receiptRadio;
    public RadioButton paymentRadio;
    public AccountsEdit vatAccountEdit;
    public BondsPatternsEdit mergePatternEdit;
    public ArbDBEditText printInfoEdit;
    public Button colorButton;
    /** The panel of the pattern's fields; UiUpdateTask2 case 1 enables it with the record. */
    public LinearLayout bondsView;
    /** The pattern colour in its database form (AppContext.colorToDb). */
    public int selectedColor = -1;

    @Override
    public void initViews() {
        // The layout must be in place before startSetting, because startSetting looks up every
        // widget with findViewById.
        setContentView(R.layout.card_pos_bonds_patterns);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        // The order here must match bindExtraParams, which binds Type, DefVatAccGUID,
        // MergePatternsGUID, PrintInfo and Color at off+1 to off+5.
        addColumn("Type");
        addColumn("DefVatAccGUID");
        addColumn("MergePatternsGUID");
        addColumn("PrintInfo");
        addColumn("Color");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.card_pos_bonds_patterns_title);
        ((TextView) findViewById(R.id.cardPosBondsTitle)).setText(titleText);
        tableName = "PosBondsPatterns";
        loadPermissions("card_pos_bonds_patterns", false, false);
        hasOrdColumn = true;
        // Links the pattern to PosBonds rows through BondsPatternsGUID, the column that
        // BondsPos.insertNew fills with the pattern GUID.
        setUsageTable("PosBonds", "BondsPatternsGUID");

        bondsView = (LinearLayout) findViewById(R.id.cardPosBondsFields);
        receiptRadio = (RadioButton) findViewById(R.id.cardPosBondsReceipt);
        paymentRadio = (RadioButton) findViewById(R.id.cardPosBondsPayment);
        vatAccountEdit = (AccountsEdit) findViewById(R.id.cardPosBondsVatAccount);
        vatAccountEdit.labelView = (TextView) findViewById(R.id.cardPosBondsVatAccountLabel);
        vatAccountEdit.loadLeafAccounts(this);
        mergePatternEdit = (BondsPatternsEdit) findViewById(R.id.cardPosBondsMerge);
        // The merge lookup lists only BondsPatterns rows with IsView = 1, named by the current
        // language column, with the Latin name column as its second name field.
        mergePatternEdit.tableName = "BondsPatterns";
        mergePatternEdit.nameField = AppContext.getNameColumn();
        mergePatternEdit.caseNameField = AppContext.getLatinNameColumn();
        mergePatternEdit.whereClause = "(IsView = 1)";
        mergePatternEdit.init(this, AppContext.getDatabase());
        printInfoEdit = (ArbDBEditText) findViewById(R.id.cardPosBondsPrintInfo);
        colorButton = (Button) findViewById(R.id.cardPosBondsColor);
        colorButton.setOnClickListener(new ColorPickerClickListener3Bonds(this));
        // A new card starts as a receipt with no colour. clearFields repeats these defaults, so a
        // cleared card and a fresh card look the same.
        setColor(-1);
        receiptRadio.setChecked(true);
        validateAlternateCheck = true;
        super.startSetting();
    }

    @Override
    public final int bindExtraParams(ArbDbStatement st, int off) throws java.sql.SQLException {
        // Type is saved as 1 only when the payment radio is checked, and as 0 otherwise. The
        // method returns the last position it used. For example, off = 4 binds positions 5 to 9
        // and returns 9.
        st.bindInt(off + 1, paymentRadio.isChecked() ? 1 : 0);
        st.bindGuid(off + 2, vatAccountEdit.getGUID());
        st.bindGuid(off + 3, mergePatternEdit.getGUID());
        st.bindStr(off + 4, printInfoEdit.getStr());
        st.bindInt(off + 5, selectedColor);
        return off + 5;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        int type = cursor.getInt("Type");
        // Any stored Type other than 1 is shown as a receipt. A row with Type 2, for example, is
        // shown as a receipt and is saved back as 0.
        receiptRadio.setChecked(type != 1);
        paymentRadio.setChecked(type == 1);
        vatAccountEdit.setGUID(cursor.getGuid("DefVatAccGUID"));
        mergePatternEdit.setGUID(cursor.getGuid("MergePatternsGUID"));
        printInfoEdit.setStr(cursor.getStr("PrintInfo"));
        setColor(cursor.getColor("Color"));
    }

    @Override
    public final void clearFields(boolean b) {
        super.clearFields(b);
        try {
            receiptRadio.setChecked(true);
            vatAccountEdit.clear();
            mergePatternEdit.clear();
            printInfoEdit.clear();
            setColor(-1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1147", e);
        }
    }

    /**
     * Stores the colour in its database form and paints the button with it; -1 is the reset value.
     */
    public final void setColor(Integer color) {
        try {
            // The field keeps the database form of the colour, while the button is painted with
            // the display form. The same -1 therefore gives both the stored reset value and
            // whatever display colour AppContext maps it to.
            selectedColor = AppContext.colorToDb(color);
            colorButton.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1148", e);
        }
    }

    /**
     * Opens the colour picker on the pattern's colour unless the user may neither add nor modify.
     */
    public static final class ColorPickerClickListener3Bonds implements android.view.View.OnClickListener {
        public final CardPosBondsPatterns card;

        public ColorPickerClickListener3Bonds(CardPosBondsPatterns card) {
            this.card = card;
        }

        @Override
        public void onClick(android.view.View v) {
            try {
                // When both access values are 1, the click returns without opening the dialog.
                if (card.getAddAccess() == 1 && card.getModifiedAccess() == 1) {
                    return;
                }
                // The picker opens on selectedColor. A chosen colour goes through setColor and
                // sets isDataModified, so the change counts as an edit of the record.
                android.app.Dialog dialog = new arb.mhm.arbstandard.ArbColorPickerDialog(card, card.selectedColor,
                        new arb.mhm.arbstandard.ArbColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void colorSelected(Integer color) {
                                card.setColor(color);
                                card.isDataModified = true;
                            }
                        });
                dialog.setTitle(card.getLang(R.string.lblPatternColor));
                dialog.show();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1149", e);
            }
        }
    }
}
