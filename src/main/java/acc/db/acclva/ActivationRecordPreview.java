/*
 * Rewrites each row of the activation movement report in place before it is shown. It fills the
 * customer and user name columns from GUID columns and formats the five money columns. It
 * translates the operation text and the previous and current activation types, then sets each
 * row's flag and code. Name lookups use a one-entry cache per table, held in the last* fields, so
 * a run of rows with the same GUID costs one query.
 */
package acc.db.acclva;

import acc.db.accapp.AppContext;
import acc.db.accapp.ReportAdapter;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.SqlHelpers;

import app.activation.ActivationUtils;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class ActivationRecordPreview extends ReportPreview {
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String lastCustomerName = "";
    public String lastEmployeeGuid = "00000000-0000-0000-0000-000000000000";
    public String lastEmployeeName = "";

    @Override
    public final void setFilter(ReportAdapter reportAdapter) {
        try {
            String oldType;
            // Row count comes from column 0, and every index up to 17 must exist. Any exception
            // stops the remaining rows and is only logged.
            for (int y = 0; y < reportAdapter.cells[0].length; y++) {
                reportAdapter.cells[1][y] = this.lookupCustomerName(reportAdapter.cells[14][y]);
                reportAdapter.cells[12][y] = this.lookupEmployeeName(reportAdapter.cells[13][y]);
                reportAdapter.cells[4][y] = this.priceFormat(reportAdapter.cells[4][y]);
                reportAdapter.cells[5][y] = this.priceFormat(reportAdapter.cells[5][y]);
                reportAdapter.cells[6][y] = this.priceFormat(reportAdapter.cells[6][y]);
                reportAdapter.cells[7][y] = this.priceFormat(reportAdapter.cells[7][y]);
                reportAdapter.cells[8][y] = this.priceFormat(reportAdapter.cells[8][y]);
                oldType = reportAdapter.cells[9][y];
                String newType;
                // An operation containing Transfer has only that word translated and the rest
                // kept, so "Transfer In" becomes the translated Transfer followed by " In". Any
                // other operation is translated whole.
                if (oldType.contains("Transfer"))
                    newType = oldType.replace("Transfer", this.getLang("Transfer"));
                else
                    newType = this.getLang(oldType);
                reportAdapter.cells[9][y] = newType;
                String appID = reportAdapter.cells[17][y]; // AppID
                String previousActive = reportAdapter.cells[15][y]; // Previous Active
                String currentActive = reportAdapter.cells[16][y]; // Current Active
                reportAdapter.cells[10][y] = this.getLang(ActivationUtils.getDisplayName(appID, previousActive));
                reportAdapter.cells[11][y] = this.getLang(ActivationUtils.getDisplayName(appID, currentActive));
                // The row flag is the ID column parsed as an integer; the row code is the raw
                // customer GUID from column 14.
                reportAdapter.setRowFlag(y, ArbConvert.StrToInt(reportAdapter.cells[0][y]));
                reportAdapter.setRowCode(y, reportAdapter.cells[14][y]); // customer guid
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc025", ex);
        }
    }

    public final String lookupCustomerName(final String guid) {
        String name;
        // The all-zero GUID returns an empty name without a query and leaves the cache as it is.
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
            return "";
        // Only a GUID equal to the previous lookup hits the cache, so alternating GUIDs query each
        // time. A missing customer yields the translated not-found text, and that text is cached
        // too.
        if (this.lastCustomerGuid.equals(guid)) {
            name = this.lastCustomerName;
        } else {
            this.lastCustomerGuid = guid;
            name = this.lastCustomerName = AppContext.getDatabase().getValueStr("Customers", "Name", SqlHelpers.concatThree("GUID = '", guid, "'"), this.getLang(R.string.name_not_found));
        }
        return name;
    }

    public final String lookupEmployeeName(final String guid) {
        String name;
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
            return "";
        // Same one-entry cache as lookupCustomerName, but queried against the Users table.
        if (this.lastEmployeeGuid.equals(guid)) {
            name = this.lastEmployeeName;
        } else {
            this.lastEmployeeGuid = guid;
            name = this.lastEmployeeName = AppContext.getDatabase().getValueStr("Users", "Name", SqlHelpers.concatThree("GUID = '", guid, "'"), this.getLang(R.string.name_not_found));
        }
        return name;
    }
}
