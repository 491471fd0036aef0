/*
 * Edits a row of the Groups table, adding a parent-group picker and three flags stored as
 * ParentGUID, IsWeb, IsViewPos and IsViewWaiters. startSetting wires the views, hides rows
 * according to app options and app type, and then runs the base setup. bindExtraParams and
 * readExtraColumns move the four values to and from the database in setupExtra's order.
 * validateBeforeSave rejects a group whose parent is the group itself.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardGroups extends NameCodeEditor {

    public GroupsEdit group;

    public CheckBox isWeb;
    public CheckBox isViewPos;
    public CheckBox isViewWaiters;

    @Override
    public final boolean validateBeforeSave() {
        try {
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    group.getGUID().equals(currentGuid)) {
                AppContext.showMessage(R.string.msg_cant_group_withsame);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
        }
        return false;
    }

    @Override
    public final void clearFields(boolean clearHidden) {
        super.clearFields(true);
        try {
            group.clear();

            isWeb.setChecked(true);
            isViewPos.setChecked(true);
            isViewWaiters.setChecked(true);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement sqlite, int firstIndex) {

        sqlite.bindGuid(firstIndex + 1, group.getGUID());
        int index = SqlHelpers.bindBoolField(isWeb, sqlite, firstIndex + 2, firstIndex, 3);
        index = SqlHelpers.bindBoolField(isViewPos, sqlite, index, firstIndex, 4);
        sqlite.bindBool(index, isViewWaiters.isChecked());

        return index;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {
        group.setGUID(cursor.getGuid("ParentGUID"));
        isWeb.setChecked(cursor.getBool("IsWeb"));
        isViewPos.setChecked(cursor.getBool("IsViewPos"));
        isViewWaiters.setChecked(cursor.getBool("IsViewWaiters"));
    }

    @Override
    public final void initViews() {
        this.setContentView(R.layout.group_card);
        this.startSetting();
    }

    @Override
    public final void setupExtra() {
        this.addExtraColumn("ParentGUID");
        this.addExtraColumn("IsWeb");
        this.addExtraColumn("IsViewPos");
        this.addExtraColumn("IsViewWaiters");
    }


    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.groups);
        tableName = "Groups";

        loadPermissions("card_groups", false, false);

        hasPicture = true;
        hasColorButton = true;
        hasOrdColumn = true;

        // Registers Materials as a usage table and Groups.ParentGUID as a usage column with the
        // base editor.
        addUsageTable("Materials");
        addUsageColumn("Groups", "ParentGUID");

        group = findViewById(R.id.f_parent);
        group.loadGroups(this, false);

        isWeb = findViewById(R.id.f_is_web);
        isViewPos = findViewById(R.id.f_is_pos_view);
        isViewWaiters = findViewById(R.id.f_is_waiters_view);

        findViewById(R.id.app_calendar).setVisibility(View.VISIBLE);
        findViewById(R.id.colors_table).setVisibility(View.GONE);

        Button btnWorkTimes = findViewById(R.id.btn_work_times);
        btnWorkTimes.setOnClickListener(new ClickActionListener(this, 11));

        // With waiters enabled, the waiter and time rows stay visible only for app types 1, 2 and
        // 4; with waiters disabled both rows are hidden. The time row is also hidden whenever the
        // session is not single, and the discount row is hidden for app type 6. For example, with
        // waiters on and app type 3, both rows are hidden.
        if (AppOptions.useWaiters) {
            int type = AppStorage.appType;
            if (type != 1 && type != 4 && type != 2) {
                findViewById(R.id.line_is_waitres).setVisibility(View.GONE);
                findViewById(R.id.line_time).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.line_is_waitres).setVisibility(View.GONE);

            findViewById(R.id.line_time).setVisibility(View.GONE);
        }
        if (!AppOptions.isSingleSession()) {
            findViewById(R.id.line_time).setVisibility(View.GONE);
        }
        if (AppStorage.appType == 6) {
            findViewById(R.id.line_discount).setVisibility(View.GONE);
        }

        validateAlternateCheck = true;

        super.startSetting();

    }
}
