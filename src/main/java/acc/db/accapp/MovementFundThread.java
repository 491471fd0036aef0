/*
 * Saves a fund movement's items on a background thread inside one database transaction, then
 * updates the screen. Both kinds check the connection first, wrap saveItems between
 * transactionBegin and transactionSuccess, and roll back and log on any exception. The wait dialog
 * is closed in every case. Kind 0 then refreshes and shares a report only after a successful save,
 * while any other kind either quits the screen or refreshes it, depending on quitWhenDone.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

// ترابط خلفي لحفظ بيانات الصندوق ضمن حركة على قاعدة البيانات
public final class MovementFundThread extends Thread {

    /**
     * In kind 0 this is passed to shareReport; in any other kind it chooses between quitting and
     * refreshing.
     */
    public final boolean quitWhenDone;
    public final MovementFund fund;
    public final int kind;
    /**
     * Passed, in that order, as the two arguments of saveItems.
     */
    public final String key, value;

    public MovementFundThread(MovementFund fund,
                              String key,
                              String value,
                              boolean quitWhenDone, int kind) {
        this.kind = kind;
        this.fund = fund;
        this.key = key;
        this.value = value;
        this.quitWhenDone = quitWhenDone;
    }

    @Override
    public final void run() {

        if (kind == 0) {
            // حفظ ثم تحديث الواجهة
            final String master = this.key;
            final String items = this.value;
            final boolean show = quitWhenDone;
            final MovementFund fund = this.fund;
            boolean failed = false;
            try {

                if (!AppContext.isConnected(fund)) {

                    fund.showMes(R.string.msg_no_connection);
                    // Treating a missing connection as a failure stops the report from being
                    // shared when nothing was saved.
                    failed = true;

                } else {
                    // بدء حركة التعديل على القاعدة
                    AppContext.getDatabase().transactionBegin();

                    // فترة انتظار
                    Thread.sleep(1);

                    // حفظ الفقرات
                    fund.itemsLoader.saveItems(master, items);

                    // finish successfully
                    AppContext.getDatabase().transactionSuccess();

                }
            } catch (Exception e) {
                // التراجع عن الحركة وتسجيل الخطأ
                AppContext.getDatabase().transactionRollback();
                ArbGlobal.addError("Acc996", e);
                AppContext.isConnected(fund);
                // Set so the finally block skips shareReport after a rollback.
                failed = true;
            } finally {
                fund.closeDialogWait(null); // إغلاق نافذة الانتظار
                // The refresh runs on both success and failure; only the report sharing depends on
                // the outcome.
                fund.refresh();
                // لا يستدعى بعد فشل الحفظ
                if (!failed) {
                    fund.shareReport(show);
                }
            }


        } else {
            // حفظ ثم الخروج أو تحديث الواجهة
            final String header = this.key;
            final String items = this.value;
            final boolean show = quitWhenDone;
            final MovementFund activity = this.fund;

            try {

                if (!AppContext.isConnected(activity)) {

                    activity.showMes(R.string.msg_no_connection);

                } else {

                    // Unlike kind 0, this branch has no short sleep before saving, and its save
                    // steps are otherwise the same.
                    AppContext.getDatabase().transactionBegin();

                    // حفظ الفقرات
                    activity.itemsLoader.saveItems(header, items);

                    // finish successfully
                    AppContext.getDatabase().transactionSuccess();

                }
            } catch (Exception e) {
                // التراجع عن الحركة وتسجيل الخطأ
                AppContext.getDatabase().transactionRollback();
                ArbGlobal.addError("Acc887", e);
                AppContext.isConnected(activity);
            } finally {

                activity.closeDialogWait(null);

                // Quitting happens whether the save succeeded, failed, or never ran for lack of a
                // connection; the refresh is skipped whenever quitWhenDone is true.
                if (show) {
                    activity.quitFinish();
                } else {
                    activity.refresh();
                }
            }
        }
    }

}
