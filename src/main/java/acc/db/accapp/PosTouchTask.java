/*
 * Runs one step of a point-of-sale touch screen chosen by the action number, so the same class can
 * be posted for different UI updates. The steps are: show the materials list or its empty view,
 * clear the last materials query after a delay, reset the date, show a loading icon, reset the
 * form and start background work, open the table search, and enable the logo. Each step writes
 * shared fields on the activity, and most log their failures instead of throwing.
 */
package acc.db.accapp;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchTask implements Runnable {
    /**
     * Values 0 to 6 pick a step; any other value runs the logo branch.
     */
    public final int action;
    public final PosTouchBase activity;

    public PosTouchTask(final PosTouchBase activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // إظهار الأصناف
                try {
                    final ListView list = activity.findViewById(R.id.mainlist);
                    list.setAdapter(activity.materialsData);
                    // An empty adapter hides the list and shows the empty view, and a non-empty
                    // one does the reverse; the pay panel is shown in both cases.
                    if (activity.materialsData.getCount() == 0) {
                        list.setVisibility(View.GONE);
                        activity.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    } else {
                        list.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.empty).setVisibility(View.GONE);
                    }
                    activity.setPayPanelVisible(true);
                } catch (final Exception e) {
                    ArbGlobal.addError("Acc1213", e);
                }
                break;
            case 1:
                // جدولة مسح آخر استعلام بعد ثانية
                try {
                    // Handler() binds to the calling thread's Looper and throws if that thread has
                    // none, which the catch logs; after 1000 ms the posted task runs action 2.
                    new Handler().postDelayed(new PosTouchTask(activity, 2), 1000L);
                } catch (final Exception e) {
                    ArbGlobal.addError("Acc1214", e);
                }
                break;
            case 2:
                // مسح آخر استعلام للأصناف
                activity.lastMaterialsQuery = "";
                break;
            case 3:
                // تهيئة التاريخ
                try {
                    activity.dateEdit.clear();
                    activity.setTimeLabel((AppContext.getDateTimeNow()));
                } catch (final Exception ex) {
                    ArbGlobal.addError("Acc825", ex);
                }

                break;
            case 4:
                try {
                    final ImageView loadingIcon;
                    loadingIcon = activity.findViewById(R.id.loading_icon);
                    loadingIcon.setImageResource(R.drawable.pos_loading_icon);
                    // The flag is set only after the icon changes, so a missing icon view throws
                    // first and leaves the flag unchanged.
                    activity.tableLoadPending = true;
                } catch (final Exception ex) {
                    ArbGlobal.addError("Acc951", ex);
                }

                break;
            case 5:
                try {
                    activity.resetForm();
                    // If the reset throws, the error is logged and the background task is not
                    // started.
                    activity.startBackgroundTask();
                } catch (final Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            case 6:
                try {
                    // The flag is set before focusing and searching, so it stays set even if
                    // showSearch throws.
                    activity.reloadPending = true;
                    activity.tableEdit.requestFocus();
                    activity.tableEdit.showSearch("", "", false, true);
                } catch (final Exception e) {
                    ArbGlobal.addError("Acc667", e);
                }
                break;

            default:
                // تمكين الشعار
                try {
                    // The logo is enabled while isGridReady is true and disabled otherwise.
                    activity.logoView.setEnabled(activity.isGridReady);
                } catch (final Exception e) {
                    ArbGlobal.addError("Acc864", e);
                }
                break;
        }
    }
}
