/*
 * Background maintenance over the `activates` table, with the mode choosing the job. Mode 0 clears
 * Key1 on activations whose Bills mention the previous month, then deletes stale demo rows older
 * than a one-year cutoff. Any other mode lists this agent's keyed, unblocked full activations
 * whose CustomerGUID has no row in the local Customers table. It then calls updateLicensed for
 * every local customer. Progress goes to the activity through showMesAsync, and failures are only
 * logged.
 */
package app.activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppState;
import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationMaintenanceThread extends Thread {

    public final int mode;
    public final ActivationActivity activity;

    public ActivationMaintenanceThread(ActivationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final ActivationActivity activity = this.activity;
                try {

                    // Clear the keys of activations billed in the previous month
                    int currMonth = AppContext.getCurrentMonth() - 1, currYear = AppContext.getCurrentYear();
                    // Month 1 of year Y becomes month 0 and wraps to month 12 of year Y-1.
                    if (currMonth < 1) {
                        currMonth = 12;
                        currYear--;
                    }

                    String yearMonth = Integer.toString(currYear) + "-";
                    if (currMonth <= 9) {
                        yearMonth = yearMonth + "0";
                    }
                    // Builds a zero-padded "Y-MM-" fragment, for example "Y-03-" for March. The
                    // LIKE pattern then matches any Bills text containing that month.
                    yearMonth = yearMonth + Integer.toString(currMonth) + "-";

                    activity.showMesAsync(activity.getLang(R.string.please_wait));

                    String sql = " update `activates` set Key1 = '' where Key1 <> '' and Bills like '%" + yearMonth + "%'";
                    AppState.activation.db.execSQL(sql);

                    // Remove demo activations modified more than a year ago
                    currMonth = AppContext.getCurrentMonth();
                    currYear = AppContext.getCurrentYear();
                    // For month 5 of year Y this keeps month 5 and lowers the year, giving the
                    // cutoff "(Y-1)-05-01".
                    if (currMonth - 12 <= 0) {
                        currYear--;
                    } else {
                        currMonth -= 12;
                    }

                    yearMonth = Integer.toString(currYear) + "-";
                    if (currMonth <= 9) {
                        yearMonth = yearMonth + "0";
                    }
                    yearMonth = yearMonth + Integer.toString(currMonth) + "-01";

                    // Modify is compared with the cutoff as text, which orders correctly because
                    // the cutoff is zero-padded "YYYY-MM-DD".
                    sql = " delete from `activates` where Bills = 'demo' and Key1 = '' and Agent = '00000000-0000-0000-0000-000000000000' and Modify < '" + yearMonth + "'";
                    AppState.activation.db.execSQL(sql);

                    activity.showMesAsync("End");

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc866", ex);
                }
                break;
            }
            default: {
                final ActivationActivity activity = this.activity;

                ArbDbCursor cur = null;
                try {
                    int id, count;
                    String ID, sql, clientName, customerName, customerGUID = "", licensed;

                    activity.showMesAsync(activity.getLang(2131887030));
                    // The Agent filter uses agentGuidForDatabase, so only the current agent's
                    // keyed, unblocked "full_" activations are scanned.
                    sql = " select ID, Customer, Name, CustomerGUID, Licensed from activates " +
                            " where (Key1 <> '') and (IsBlock = 0) and (IsBlockFull = 0) and (Bills like 'full_%') " +
                            " and (Agent = '" + AppState.activation.agentGuidForDatabase() + "') ";
                    ArbGlobal.addMes(sql);
                    cur = AppState.activation.db.rawQuery(sql);
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {

                        id = cur.getInt("ID");
                        ID = Integer.toString(id);
                        clientName = cur.getStr("Name").trim();
                        customerName = cur.getStr("Customer").trim();
                        licensed = cur.getStr("Licensed").trim();
                        customerGUID = cur.getGuid("CustomerGUID");
                        // Report licensed activations whose customer is missing
                        count = AppContext.getDatabase().getCount("Customers", "GUID = '" + customerGUID + "'");
                        if (count == 0) {
                            activity.showMesAsync("id: " + ID);
                            activity.showMesAsync("name: " + clientName);
                            activity.showMesAsync("custName: " + customerName);
                            activity.showMesAsync("Licensed: " + licensed);
                            activity.showMesAsync("custGUID: " + customerGUID);
                            ArbGlobal.addMes("**************Not custGUID: " + customerGUID);
                            ArbGlobal.addMes("Licensed: " + licensed);
                        }
                        cur.moveToNext();
                    }
                    // Nulling after close stops the outer finally from closing this cursor a
                    // second time.
                    cur.close();
                    cur = null;

                    ArbGlobal.addMes("**************Licensed");
                    activity.showMesAsync("**************Licensed");
                    sql = " select GUID, Name from Customers";
                    // Every local customer's GUID and name is passed to updateLicensed. The inner
                    // finally closes the cursor and posts "End" even if an update throws.
                    ArbDbCursor customers = AppContext.getDatabase().rawQuery(sql);
                    try {
                        customers.moveToFirst();
                        while (!customers.isAfterLast()) {
                            customerGUID = customers.getGuid("GUID");
                            customerName = customers.getStr("Name");
                            AppState.activation.updateLicensed(customerGUID, customerName);
                            customers.moveToNext();
                        }
                    } finally {
                        customers.close();
                        activity.showMesAsync("End");
                    }

                } catch (Exception ex) {
                    // Exceptions from either query are logged under Acc866. The finally still
                    // closes the first cursor if it was left open.
                    ArbGlobal.addError("Acc866", ex);
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
                break;
            }
        }
    }
}
