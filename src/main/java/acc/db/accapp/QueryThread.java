/*
 * Runs a SQL query on its own thread. The resulting reader and this thread object go to
 * UiActionTask mode 11 on the host's UI thread. The numeric and text fields are carried unchanged
 * for that task to read. The host's wait dialog is closed whether the query succeeds or fails.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class QueryThread extends Thread {
    public final BillBaseActivity owner;
    public final String sql;
    /**
     * The value, count, label and text fields mirror the constructor arguments in order: d to
     * value1, d2 to value2, then d3 through d10 to value3 through value10, and text11 through
     * text15 to text1 through text5.
     */
    public final double value1;
    public final double value2;
    public final int count;
    public final String label;
    public final double value3;
    public final double value4;
    public final double value5;
    public final double value6;
    public final double value7;
    public final double value8;
    public final double value9;
    public final double value10;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;

    public QueryThread(BillBaseActivity billBaseActivity, String query,
                       double d, double d2, int count, String label, double d3, double d4, double d5, double d6,
                       double d7, double d8, double d9, double d10,
                       String text11, String text12, String text13, String text14, String text15) {
        // Only stores the arguments; the query runs when start calls run.
        super();
        this.owner = billBaseActivity;
        this.sql = query;
        this.value1 = d;
        this.value2 = d2;
        this.count = count;
        this.label = label;
        this.value3 = d3;
        this.value4 = d4;
        this.value5 = d5;
        this.value6 = d6;
        this.value7 = d7;
        this.value8 = d8;
        this.value9 = d9;
        this.value10 = d10;
        this.text1 = text11;
        this.text2 = text12;
        this.text3 = text13;
        this.text4 = text14;
        this.text5 = text15;
    }

    @Override
    public final void run() {
        var host = this.owner;

        try {
            final var reader = AppContext.getDatabase()
                    .rawQuery(sql);

            host
                    .runOnUiThread(new UiActionTask(this, reader, 11));
        } catch (Exception ex) {
            // A failing query is logged and no UiActionTask is posted.
            ArbGlobal.addError("Acc128", ex);
        } finally {
            // Placed in finally so the wait dialog also closes after a failed query.
            host.closeDialogWait(null);
        }
    }
}
