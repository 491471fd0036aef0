/*
 * Edits rows of the Hosts table through the NameCodeEditor base, adding sixteen columns: an
 * encrypted password, a user, two POS patterns, a branch, a phone, nine flags and a waiter type.
 * startSetting looks up the widgets and loads the pickers, and setupExtra registers the columns.
 * readExtraColumns fills the widgets by name, and bindExtraParams writes them back in the
 * setupExtra order. validateBeforeSave first normalises the delivery flag and the second pattern,
 * then requires a user and a first pattern before deferring to the base check.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaiterTypeSpinner;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardWaiters extends NameCodeEditor {

    public ArbDBEditText password;
    public ArbDBEditText phone;
    public CheckBox isClose;
    public CheckBox isCancelOrder;
    public CheckBox isPrint;
    public CheckBox isEdit;
    public CheckBox isSetting;
    public CheckBox isDelivery;
    public CheckBox isPayment;
    public CheckBox isChangePrice;
    public CheckBox isViewPos;

    public WaiterTypeSpinner waiterType;
    public BranchsEdit branch;
    public UsersEdit user;
    public PosPatternsEdit posPatterns;
    public PosPatternsEdit posPatterns2;

    @Override
    public final boolean validateBeforeSave() {
        try {
            // The delivery flag is overwritten from the waiter type, so whatever the checkbox
            // showed, it ends up checked only when getNumber returns 2.
            isDelivery.setChecked(waiterType.getNumber() == 2);
            // GUIDs are compared upper-cased, so the same pattern chosen twice in different letter
            // case still counts as a duplicate, and the second slot is reset.
            if (posPatterns.getGUID().toUpperCase().equals(posPatterns2.getGUID().toUpperCase()))
                posPatterns2.setGUID("00000000-0000-0000-0000-000000000000");

            // This check runs after the duplicate step, so if both pattern pickers held the same
            // value, the second one is already reset when the first is checked.
            if (user.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_user_empty);
                return false;
            } else if (posPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_pattern_empty);
                return false;
            }

            return super.validateBeforeSave();

        } catch (Exception e) {
            // Any exception is logged under Acc742 and blocks the save.
            ArbGlobal.addError("Acc742", e);
            return false;
        }
    }

    /**
     * Unlike the other cards, this passes showNotify on to the base. It clears the text fields and
     * flags, leaving only isSetting checked, empties the branch and resets the waiter type to its
     * first entry. The user and pattern pickers are not touched here.
     */
    @Override
    public final void clearFields(boolean showNotify) {
        super.clearFields(showNotify);

        try {
            password.setText("");
            phone.setText("");
            isClose.setChecked(false);
            isCancelOrder.setChecked(false);
            isPrint.setChecked(false);
            isEdit.setChecked(false);
            isSetting.setChecked(true);
            isDelivery.setChecked(false);
            isPayment.setChecked(false);
            isChangePrice.setChecked(false);
            isViewPos.setChecked(false);

            branch.clear();
            waiterType.setIndex(0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    /**
     * The password is trimmed, encrypted with AppContext.encrypt, and the result is trimmed again
     * before binding; readExtraColumns reverses this with AppContext.decrypt. The first five
     * values use the fixed slots index+1 to index+5, and the helper chain starts at index+6.
     */
    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int index) throws SQLException {
        stmt.bindStr(index + 1, AppContext.encrypt(password.getStr().trim()).trim());
        stmt.bindGuid(index + 2, user.getGUID());
        stmt.bindGuid(index + 3, posPatterns.getGUID());
        stmt.bindGuid(index + 4, posPatterns2.getGUID());
        stmt.bindGuid(index + 5, branch.getGUID());
        // each helper binds at the given position and returns the next one
        int pos = SqlHelpers.bindStrField(phone, stmt, index + 6, index, 7);
        pos = SqlHelpers.bindBoolField(isClose, stmt, pos, index, 8);
        pos = SqlHelpers.bindBoolField(isCancelOrder, stmt, pos, index, 9);
        pos = SqlHelpers.bindBoolField(isPrint, stmt, pos, index, 10);
        pos = SqlHelpers.bindBoolField(isEdit, stmt, pos, index, 11);
        pos = SqlHelpers.bindBoolField(isSetting, stmt, pos, index, 12);
        pos = SqlHelpers.bindBoolField(isDelivery, stmt, pos, index, 13);
        pos = SqlHelpers.bindBoolField(isPayment, stmt, pos, index, 14);
        pos = SqlHelpers.bindBoolField(isChangePrice, stmt, pos, index, 15);
        pos = SqlHelpers.bindBoolField(isViewPos, stmt, pos, index, 16);
        // After the isViewPos helper, pos is index+16, so the waiter type takes the sixteenth slot
        // and that position is returned. With index 0 the method returns 16, which is the number
        // of setupExtra columns. The type is stored as the spinner index.
        stmt.bindInt(pos, waiterType.getIndex());
        return pos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        // The password is decrypted on load, so the masked field holds the plain value.
        password.setText(AppContext.decrypt(cursor.getStr("Password")));
        user.setGUID(cursor.getGuid("UserBillGUID"));
        posPatterns.setGUID(cursor.getGuid("PosPatternsGUID"));
        posPatterns2.setGUID(cursor.getGuid("PosPatterns2GUID"));
        branch.setGUID(cursor.getGuid("BranchGUID"));
        phone.setText(cursor.getStr("Phone"));
        isClose.setChecked(cursor.getBool("IsClose"));
        isCancelOrder.setChecked(cursor.getBool("IsCancelOrder"));
        isPrint.setChecked(cursor.getBool("IsPrint"));
        isEdit.setChecked(cursor.getBool("IsEdit"));
        isSetting.setChecked(cursor.getBool("IsSetting"));
        isDelivery.setChecked(cursor.getBool("IsDelivery"));
        isPayment.setChecked(cursor.getBool("IsPayment"));
        isChangePrice.setChecked(cursor.getBool("IsChangePrice"));
        isViewPos.setChecked(cursor.getBool("IsViewPos"));
        // Type is restored with setIndex, matching the getIndex that bindExtraParams reads, while
        // the delivery rule in validateBeforeSave reads getNumber.
        waiterType.setIndex(cursor.getInt("Type"));
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_waiters);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("Password");
        addExtraColumn("UserBillGUID");
        addExtraColumn("PosPatternsGUID");
        addExtraColumn("PosPatterns2GUID");
        addExtraColumn("BranchGUID");
        addExtraColumn("Phone");
        addExtraColumn("IsClose");
        addExtraColumn("IsCancelOrder");
        addExtraColumn("IsPrint");
        addExtraColumn("IsEdit");
        addExtraColumn("IsSetting");
        addExtraColumn("IsDelivery");
        addExtraColumn("IsPayment");
        addExtraColumn("IsChangePrice");
        addExtraColumn("IsViewPos");
        addExtraColumn("Type");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.hosts2);
        tableName = "Hosts";
        loadPermissions("card_waiters", false, false);

        setModule("Pos");

        password = (ArbDBEditText) findViewById(R.id.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        user = (UsersEdit) findViewById(R.id.users);
        user.labelView = (TextView) findViewById(R.id.caption_users);
        user.setupUsers(this);
        posPatterns = (PosPatternsEdit) findViewById(R.id.pos_patterns);
        posPatterns.loadPosPatterns(this);
        posPatterns2 = (PosPatternsEdit) findViewById(R.id.pos_patterns2);
        posPatterns2.loadPosPatterns(this);
        branch = (BranchsEdit) findViewById(R.id.branchs);
        branch.labelView = (TextView) findViewById(R.id.caption_branchs);
        branch.loadBranches(this);
        phone = (ArbDBEditText) findViewById(R.id.phone);
        isClose = (CheckBox) findViewById(R.id.check_close);
        isCancelOrder = (CheckBox) findViewById(R.id.check_cancel_order);
        isPrint = (CheckBox) findViewById(R.id.check_print);
        isEdit = (CheckBox) findViewById(R.id.check_edit);
        isSetting = (CheckBox) findViewById(R.id.check_setting);
        isDelivery = (CheckBox) findViewById(R.id.check_delivery);
        isPayment = (CheckBox) findViewById(R.id.check_payment);
        isChangePrice = (CheckBox) findViewById(R.id.check_change_price);
        isViewPos = (CheckBox) findViewById(R.id.check_view_pos);
        waiterType = (WaiterTypeSpinner) findViewById(R.id.waiter_type_spinner);
        // A failure while filling the waiter type list is logged under Acc229 and setup continues,
        // so the card still reaches super.startSetting.
        try {
            waiterType.initSimpleAdapter(this, null, WaiterTypeSpinner.WAITER_TYPES);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        validateAlternateCheck = true;
        super.startSetting();
    }



}
