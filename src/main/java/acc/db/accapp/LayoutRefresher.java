package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runnable that applies layout changes after a save. Kind 0 expects a BaseRecordActivity, and every
 * other kind expects a LoadRunnable whose target is a PosMenu.
 */
public final class LayoutRefresher implements Runnable {

    public final Object target;
    public final int kind;
    public final boolean enabled;
    public final boolean withPrint;

    public LayoutRefresher(Object posMenu, boolean enabled, boolean withPrint, int kind) {
        this.kind = kind;
        this.target = posMenu;
        this.enabled = enabled;
        this.withPrint = withPrint;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> layoutRunnable((BaseRecordActivity) target, enabled, withPrint);
            default -> layoutRunnable2((PosMenu) ((LoadRunnable) target).target, enabled, withPrint);
        }

    }

    private void layoutRunnable2(PosMenu target, boolean enabled, boolean withPrint) {
        try {
            // The print list rows are shown only when both enabled and withPrint are true.
            if (enabled && withPrint) {
                target.findViewById(R.id.layoutPrintInList).setVisibility(View.VISIBLE);
                target.findViewById(R.id.layoutPrintListTitle).setVisibility(View.VISIBLE);
            }

            // When enabled, the print title is shown only if the POS settings show print. When
            // not enabled, it is hidden.
            if (enabled) {
                if (target.settings.isShowPrint) {
                    LinearLayout linearLayout = target.findViewById(R.id.layoutPrintTitle);
                    linearLayout.setVisibility(View.VISIBLE);

                    linearLayout.setOnClickListener(new PosButtonListener(target, 8));
                    ArbGlobal.addMes("layoutPrintTitle");

                }
            } else
                target.findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc693", e);
        }
    }

    private void layoutRunnable(BaseRecordActivity d, boolean enabled, boolean withPrint) {
        try {
            // newAfterSave clears the form. Otherwise a print reloads the current record and sets
            // button state 3. completeOperation runs on every path.
            if (enabled && AppOptions.isNewAfterAdd) {
                d.resetForm();
                d.completeOperation();
            } else if (withPrint && !AppOptions.isNewAfterAdd) {
                d.selectRecord(d.currentIndex, d.currentGuid);
                d.setButtonState(3);
                d.completeOperation();
            } else
                d.completeOperation();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc944", ex, "currentGuid: " + d.currentGuid);
        }
    }


}
