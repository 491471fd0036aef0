/*
 * Turns the per-ID price sums of the balance report into a grouped table. Each customer gets a
 * blue header row followed by that customer's rows, and rows with a repeated ID are merged by
 * adding their prices. Prices are then rewritten as formatted text, the system and type columns
 * are filled from AppID and CurrentActive, and each customer's subtotal goes on its header row.
 * The grand total is shown as a message when it is non-zero. Input rows must arrive sorted by
 * CustomerGUID, as BalanceActiveReport orders them, because a header starts whenever the GUID
 * changes.
 */
package acc.db.acclva;

import acc.db.accapp.AppContext;
import acc.db.accapp.GuidState;
import acc.db.accapp.ReportAdapter;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.SqlHelpers;

import app.activation.ActivationUtils;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BalanceActivePreview extends ReportPreview {
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String lastCustomerName = "";

    @Override
    public final void setFilter(ReportAdapter reportAdapter) {
        try {
            // The staging arrays hold at most 100000 output rows, header rows included. Rows left
            // uncoloured keep the -1 and -2 defaults set here.
            String[][] preparing_cells = new String[reportAdapter.cells.length][100000];
            int[] bgColors = new int[100000];
            int[] fgColors = new int[100000];
            for (int b = 0; b < bgColors.length; b++) {
                bgColors[b] = -1;
                fgColors[b] = -2;
            }
            // Every staging cell starts as empty text, so the ID match and the later header test
            // compare against "" and never meet null.
            for (int x = 0; x < preparing_cells[1].length; x++) {
                for (int y = 0; y < preparing_cells.length; y++)
                    preparing_cells[y][x] = "";
            }
            String lastGuid = "";
            int reportRowCount = -1;

            for (int i = 0; i < reportAdapter.cells[1].length; i++) { // row
                // A change of CustomerGUID opens a header row with the name in column 0, the GUID
                // in column 5 and an empty ID. An empty name becomes a single space, so the second
                // pass still takes the row for a header.
                if (!lastGuid.equals(reportAdapter.cells[5][i])) { // CustomerGUID
                    lastGuid = reportAdapter.cells[5][i]; // CustomerGUID
                    reportRowCount++;
                    String customerName = this.lookupCustomerName(lastGuid);
                    preparing_cells[0][reportRowCount] = customerName.equals("") ? " " : customerName; // CustomerName
                    preparing_cells[5][reportRowCount] = reportAdapter.cells[5][i]; // CustomerGUID
                    preparing_cells[1][reportRowCount] = ""; // ID
                    bgColors[reportRowCount] = Color.BLUE;
                    fgColors[reportRowCount] = 0xFFF0FFFF;
                }
                boolean isFound = true;
                String RegisterID = reportAdapter.cells[1][i]; // ID
                // A row whose ID is already in the output adds its price to that row and adds no
                // new one. The search spans every output row so far, across customers; for
                // example, ID 7 priced 10 and then ID 7 priced 5 give one row priced 15.0. An
                // empty ID never merges.
                if (!RegisterID.equals("")) {
                    isFound = true;
                    for (int col = 0; col <= reportRowCount; col++) {
                        if (preparing_cells[1][col].equals(RegisterID)) {
                            isFound = false;
                            double price = ArbConvert.StrToDouble(reportAdapter.cells[2][i]) + ArbConvert.StrToDouble(preparing_cells[2][col]); // Price
                            preparing_cells[2][col] = Double.toString(price);  // Price
                        }
                    }
                }
                if (isFound) {
                    reportRowCount++;
                    // Column 0 is skipped so data rows keep an empty name, which is how the second
                    // pass tells them from headers.
                    for (int col = 0; col < preparing_cells.length; col++) {
                        if (col == 0) continue;
                        preparing_cells[col][reportRowCount] = reportAdapter.cells[col][i];
                    }
                }
            }
            // The rows are copied back trimmed to reportRowCount + 1. Colours are copied over, and
            // each row gets a new GuidState.
            reportAdapter.cells = new String[preparing_cells.length][reportRowCount + 1];
            for (int x = 0; x < reportAdapter.cells[1].length; x++) {
                for (int y = 0; y < reportAdapter.cells.length; y++) {
                    reportAdapter.cells[y][x] = preparing_cells[y][x];
                }
            }

            reportAdapter.rowCount = reportAdapter.cells[1].length;
            reportAdapter.bgColors = new int[reportAdapter.rowCount];
            reportAdapter.fgColors = new int[reportAdapter.rowCount];
            reportAdapter.rowStates = new GuidState[reportAdapter.rowCount];
            for (int j = 0; j < reportAdapter.rowCount; j++) {
                reportAdapter.bgColors[j] = bgColors[j];
                reportAdapter.fgColors[j] = fgColors[j];
                reportAdapter.rowStates[j] = new GuidState();
            }

            double price = 0;
            double sumAll = 0;
            reportRowCount = -1;
            for (int i = 0; i < reportAdapter.cells[0].length; i++) { // row
                // Each data row's price is added to both the running customer subtotal and the
                // grand total, then replaced by its formatted text.
                if (reportAdapter.cells[0][i].equals("")) { // CustomerName is empty (not a customer header row)
                    String appID = reportAdapter.cells[6][i];
                    String currentActive = reportAdapter.cells[7][i];
                    double rowPrice = ArbConvert.StrToDouble(reportAdapter.cells[2][i]);
                    sumAll += rowPrice;
                    price += rowPrice;
                    reportAdapter.cells[2][i] = this.priceFormat(rowPrice); // Price

                    // One exact AppID value selects the Windows system label; every other AppID is
                    // shown as Android.
                    if(appID.equals("com.taldavik.windows"))
                        reportAdapter.cells[3][i] = this.getLang(R.string.act_system_windows);
                    else
                        reportAdapter.cells[3][i] = this.getLang(R.string.act_system_android);

                    reportAdapter.cells[4][i] = this.getLang(ActivationUtils.getDisplayName(appID, currentActive));

                    reportAdapter.setRowFlag(i, ArbConvert.StrToInt(reportAdapter.cells[1][i]));
                } else {
                    // Reaching a header writes the finished subtotal onto the previous header and
                    // resets it; the last header is filled after the loop. For example, header A,
                    // rows 10 and 5, header B, row 3: A gets 15 and B gets 3.
                    if (reportRowCount != -1)
                        reportAdapter.cells[2][reportRowCount] = this.priceFormat(price); // Price
                    reportRowCount = i;
                    price = 0;
                }
                reportAdapter.setRowCode(i, reportAdapter.cells[5][i]); // CustomerGUID
            }
            if (reportRowCount != -1)
                reportAdapter.cells[2][reportRowCount] = this.priceFormat(price); // Price

            if(sumAll != 0) {
                // result show as message
                this.showMessageOnUi(1, AppContext.translate(R.string.rep_total) + ": " + this.priceFormat(sumAll));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc025", ex);
        }
    }

    public final String lookupCustomerName(final String guid) {
        String name;
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
            return "";
        if (this.lastCustomerGuid.equals(guid)) {
            name = this.lastCustomerName;
        } else {
            this.lastCustomerGuid = guid;
            name = this.lastCustomerName = AppContext.getDatabase().getValueStr("Customers", "Name", SqlHelpers.concatThree("GUID = '", guid, "'"), this.getLang(R.string.name_not_found));
        }
        return name;
    }
}
