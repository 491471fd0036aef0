/*
 * Turns the flat activation rows produced by the query in SalesActiveReport into a priced report
 * grouped by customer. setFilter first copies the rows into an oversized buffer, inserting a blue
 * header row whenever column 23 (CustomerGUID) changes. It then rebuilds the adapter's cells,
 * colours and row states at the exact size. A second pass prices each detail row, fills the
 * display columns and adds up totals, writing each customer's totals onto its header when the next
 * header or the end is reached. Summary messages and an optional balance update follow.
 * getCustomerName and getUserName each keep a one-entry cache in the public fields.
 */
package acc.db.acclva;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppStorage;
import acc.db.accapp.AppState;
import acc.db.accapp.GuidState;
import acc.db.accapp.ReportAdapter;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.SqlHelpers;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import app.activation.ActivationUtils;

public class SalesActivePreview extends ReportPreview {

    // Public Functions
    // SetFilter Function
    @Override
    public final void setFilter(ReportAdapter adpater) {
        // Any exception in the whole pass is logged under Acc025, and the adapter is left in
        // whatever state it had reached; this includes more than maxRows output rows.
        try {
            // Get Extras
            boolean isCalculateBalance = getExtrasBool("isCalculateBalance");
            // These flags are the intent extras put by SalesActiveReport.applyScanResult;
            // isShowTotal and isShowDisc mirror whether its PriceNet and Disc columns are visible.
            boolean isCheckBill = getExtrasBool("isCheckBill");
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isAutoPrice = getExtrasBool("isAutoPrice");
            ArbGlobal.addMes("isShowTotal: " + Boolean.toString(isShowTotal));

            // Sub Report
            int maxRows = 100000;
            // The buffer must hold every input row plus one header per customer; if the total
            // passes 100000, the index write throws and the catch below logs it.
            String[][] subReport = new String[adpater.cells.length][maxRows];
            int[] subBgColors = new int[maxRows];
            int[] subFgColors = new int[maxRows];

            // Clear Sub Report
            for (int index = 0; index < maxRows; index++) {
                // The values -1 and -2 are the colours that detail rows keep; header rows
                // overwrite them below.
                subBgColors[index] = -1;
                subFgColors[index] = -2;
            }

            // Every cell starts as "". This matters because the copy loop below never writes
            // column 0 of a detail row, so an empty column 0 later marks a detail row; column 1 is
            // used only for the row count, since all columns have maxRows entries.
            for (int row = 0; row < subReport[1].length; row++) {
                for (int column = 0; column < subReport.length; column++) {
                    subReport[column][row] = "";
                }
            }

            // Vars
            String lastCustomer = "";
            // index points at the last written output row; starting at -1 puts the first header at
            // 0.
            int index = -1;

            for (int row = 0; row < adpater.cells[1].length; row++) {
                // The select orders rows by CustomerGUID first, so a change of GUID starts a new
                // group. For example, GUIDs A, A, B give header A, A, A, header B, B, and index
                // ends at 4.
                if (!lastCustomer.equals(adpater.cells[23][row])) {
                    lastCustomer = adpater.cells[23][row];
                    index = index + 1;
                    String customerName = getCustomerName(lastCustomer);
                    // getCustomerName returns "" for the all-zero GUID, and that case shows the
                    // Undefined text here.
                    subReport[0][index] = customerName.equals("") ? getLang(R.string.Undefined) : customerName;
                    // The header keeps the GUID in column 23 so that setRowCode and the bill check
                    // can read it from the header row.
                    subReport[23][index] = adpater.cells[23][row];
                    subBgColors[index] = Color.BLUE;
                    subFgColors[index] = -983041;
                }

                index = index + 1;

                // Column 0 is skipped so that it stays "" on detail rows.
                for (int column = 0; column < subReport.length; column++) {
                    if (column != 0) {
                        subReport[column][index] = adpater.cells[column][row];
                    }
                }
            }

            // Move Report
            adpater.cells = new String[subReport.length][index + 1];
            // Only the index + 1 rows in use are copied back, which trims the buffer to the real
            // size.
            for (int row = 0; row < adpater.cells[1].length; row++) {
                for (int column = 0; column < adpater.cells.length; column++) {
                    adpater.cells[column][row] = subReport[column][row];
                }
            }

            // Set Rows and Colors
            adpater.rowCount = adpater.cells[1].length;
            // The colour and state arrays are reallocated to the new row count, and each row gets
            // a fresh GuidState.
            adpater.bgColors = new int[adpater.rowCount];
            adpater.fgColors = new int[adpater.rowCount];
            adpater.rowStates = new GuidState[adpater.rowCount];


            for (int row = 0; row < adpater.rowCount; row++) {
                adpater.bgColors[row] = subBgColors[row];
                adpater.fgColors[row] = subFgColors[row];
                adpater.rowStates[row] = new GuidState();
            }

            // Vars
            int customerRow = -1;
            // qty, amount, amountDisc and amount2 cover the whole report, while customerAmount and
            // customerDisc are reset at every header and feed that header's totals.
            int qty = 0;
            double amountDisc = 0.0;
            double amount = 0.0;
            double customerDisc = 0.0;
            double customerAmount = 0.0;
            double amount2 = 0.0;

            // UpdateResult
            for (int row = 0; row < adpater.cells[0].length; row++) {
                // An empty column 0 means a detail row; any other value means a customer header.
                if (adpater.cells[0][row].equals("")) {
                    // Format Amounts
                    String appId = adpater.cells[21][row];
                    String billType = adpater.cells[22][row];

                    // One specific app id gets the App_Windows label and a black background; every
                    // other id gets App_Android.
                    if (appId.equals("com.taldavik.windows")) {
                        adpater.cells[7][row] = getLang(R.string.App_Windows);

                        adpater.bgColors[row] = Color.BLACK;
                    } else {
                        // Others
                        adpater.cells[7][row] = getLang(R.string.App_Android);

                        adpater.bgColors[row] = -15265873;
                    }

                    // Column 6 holds 1 per row in the per-activation query, and the count(*) of
                    // the group in the grouped query.
                    double qty2 = ArbConvert.StrToDouble(adpater.cells[6][row]);

                    // Without the activation_options view state, price and discount stay 0, so the
                    // row and all totals add 0.
                    double price = 0.0, discValue = 0.0, discRate = 0.0;

                    // Success Qty, Price, Disc
                    if (AppStorage.isViewIdState("activation_options")) {
                        price = ArbConvert.StrToDouble(adpater.cells[9][row]);
                        discValue = ArbConvert.StrToDouble(adpater.cells[10][row]);
                        discRate = ArbConvert.StrToDouble(adpater.cells[11][row]);

                        // price2 is the list price from the activation object; amount2 adds it
                        // once per detail row, without multiplying by quantity.
                        double price2 = AppState.activation.getPrice(appId, billType);
                        amount2 += price2;

                        // Calc Disc and DiscValue
                        if (price == -1 && discValue == 0 && discRate == 0) {
                            // Correct Prices
                            price = price2;
                            // A stored price of -1 with both discounts at 0 takes the list price
                            // unchanged, and the row keeps its earlier background.
                            discValue = 0.0;
                        } else {
                            // Success Price, Modify price
                            if (discRate > 0.0) {
                                // Disc Rate
                                price = price2 - discRate * price2 / 100.0;
                            } else if (price2 >= discValue && discValue > 0) {
                                // A positive rate takes priority over a fixed value. For example,
                                // list price 100 with rate 10 gives 90, and value 30 with rate 0
                                // gives 70; a value above the list price leaves the stored price
                                // from column 9.
                                price = price2 - discValue;
                            }

                            // A negative price is clamped to 0, and discValue is then recomputed
                            // as the full difference from the list price, e.g. 100 - 90 = 10.
                            if (price < 0) {
                                price = 0.0;
                            }

                            // DiscValue
                            discValue = price2 - price;

                            // Rows priced from a stored price or discount get this separate
                            // background.
                            adpater.bgColors[row] = -16553938;
                        }
                    }

                    // Per-unit amounts are multiplied by quantity: price 90, discValue 10 and qty
                    // 2 give disc 20 and balance 180.
                    double disc = discValue * qty2;
                    double balance = price * qty2;

                    // The cast truncates after each addition, so 1 + 0.5 stays 1.
                    qty = (int) (qty + qty2);
                    amount += balance;
                    customerAmount += balance;
                    amountDisc += disc;
                    customerDisc += disc;

                    adpater.cells[8][row] = getLang(ActivationUtils.getDisplayName(appId, billType));
                    // Column 9 now shows the gross balance, and columns 12 and 13 show the
                    // discount and balance after getNetAmount.
                    adpater.cells[9][row] = priceFormat(balance);
                    adpater.cells[12][row] = priceFormat(AppState.activation.getNetAmount(disc));//Disc

                    adpater.cells[13][row] = priceFormat(AppState.activation.getNetAmount(balance));//Price

                    // The State text depends on the bill type. full_ bills show the full-version
                    // message, V3_ bills longer than 10 characters show their last 10 characters,
                    // demo and google show Demo, and anything else shows the raw value.
                    if (billType.contains("full_")) {
                        adpater.cells[15][row] = getLang(R.string.Msg_DB_FullVesionOnly);
                    } else if (billType.contains("V3_") && billType.length() > 10) {
                        adpater.cells[15][row] = billType.substring((billType.length() - 10));
                    } else if (billType.equals("demo") || billType.equals("google")) {
                        adpater.cells[15][row] = getLang(R.string.Demo);
                    } else {
                        adpater.cells[15][row] = billType;
                    }

                    // Column 24 holds the UserGUID from the select.
                    adpater.cells[16][row] = getUserName(adpater.cells[24][row]);

                    // IsBlock
                    if (ArbConvert.StrToBool(adpater.cells[25][row])) {
                        // Blocked rows (column 25 true) override any earlier colours.
                        adpater.bgColors[row] = -2;
                        adpater.fgColors[row] = Color.RED;
                    }

                    // Row Flags
                    adpater.setRowFlag(row, ArbConvert.StrToInt(adpater.cells[1][row]));
                } else {
                    // Reaching a header closes the previous group, whose header receives the
                    // totals collected since then; the first header has no earlier group, hence
                    // the -1 check.
                    if (customerRow != -1) {
                        // Reformat
                        adpater.cells[9][customerRow] = priceFormat(customerAmount);
                        adpater.cells[12][customerRow] = priceFormat(AppState.activation.getNetAmount(customerDisc));
                        adpater.cells[13][customerRow] = priceFormat(AppState.activation.getNetAmount(
                                customerAmount));

                        // Check Bill
                        if (isCheckBill) {
                            // Check Bill
                            String strSql = "select sum(TotalNet) as TotalNet from Bills where " +
                                    "IsRecycleBin = 0 and PayType = 0 and CustGUID = '" +
                                    adpater.cells[23][customerRow] + "'";
                            // The bill check writes the sum of TotalNet over the customer's bills
                            // with IsRecycleBin 0 and PayType 0 (0.0 when there are none) into
                            // column 14. The header turns red when that sum differs from the gross
                            // customer total.
                            double totalNet = AppContext.getDatabase().getDoubleSQL(strSql, "TotalNet", 0.0);
                            adpater.cells[14][customerRow] = priceFormat(totalNet);

                            // Check Amount
                            if (totalNet != customerAmount) {
                                // Set Colors
                                adpater.bgColors[customerRow] = Color.RED;
                                adpater.fgColors[customerRow] = -7213404;
                            }
                        }
                    }

                    // The new header becomes the target for the totals of the detail rows that
                    // follow.
                    customerRow = row;
                    customerDisc = 0.0;
                    customerAmount = 0.0;
                }

                // Every row, header or detail, gets its customer GUID as the row code.
                adpater.setRowCode(row, adpater.cells[23][row]);
            }

            // Reformat Last
            if (customerRow != -1) {
                // Reformat
                adpater.cells[9][customerRow] = priceFormat(customerAmount);
                // The last group has no following header, so its totals and bill check run here
                // after the loop.
                adpater.cells[12][customerRow] = priceFormat(AppState.activation.getNetAmount(customerDisc));
                adpater.cells[13][customerRow] = priceFormat(AppState.activation.getNetAmount( customerAmount));

                if (isCheckBill) {
                    // Check Bill
                    String strSql = "select sum(TotalNet) as TotalNet from Bills where " +
                            "IsRecycleBin = 0 and PayType = 0 and CustGUID = '" + adpater.cells[23][customerRow] + "'";
                    double totalNet = AppContext.getDatabase().getDoubleSQL(strSql, "TotalNet", 0.0);
                    adpater.cells[14][customerRow] = priceFormat(totalNet);

                    // Check Amount
                    if (totalNet != customerAmount) {
                        // Set Colors
                        adpater.bgColors[customerRow] = Color.RED;
                        adpater.fgColors[customerRow] = -7213404;
                    }
                }
            }

            // Show Qty
            if (qty != 0) {
                // Summary messages use slots 0 to 4; the count shows whenever qty is not zero.
                showMessageOnUi(0, AppContext.translate(R.string.Count) + ": " + AppStorage.formatWithQtyDecimals(qty, false));
            }

            // Show Total
            if (amount != 0 && isShowTotal) {
                // The other messages need a nonzero gross amount and isShowTotal; amount3 is the
                // net of that amount.
                double amount3 = AppState.activation.getNetAmount(amount);

                // Show Disc
                if (isShowDisc) {
                    showMessageOnUi(1, AppContext.translate(R.string.Disc) + ": " + priceFormat(AppState.activation.getNetAmount(amountDisc)));
                }

                // Show Price
                if ((AppState.activation.country.equals("Turkey"))) {
                    // The gross price line appears only when the activation country is "Turkey".
                    showMessageOnUi(2, AppContext.translate(R.string.PriceOf) + ": " + priceFormat(amount));
                }

                if (isAutoPrice) {
                    // Show Price
                    showMessageOnUi(3, AppContext.translate(R.string.DamagedPrice) + ": " + priceFormat(AppState.activation.getNetAmount(amount2)));
                }

                // Show Net
                showMessageOnUi(4, AppContext.translate(R.string.PriceNet) + ": " + priceFormat(amount3));

                // Calculate Balance
                if (isCalculateBalance) {
                    // The net total reaches updateBalance only when the report ran in balance
                    // mode.
                    AppState.activation.updateBalance(amount3);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc025", e);
        }
    }

    public final String getCustomerName(String customerGuid) {
        // The all-zero GUID returns "" without a database query.
        if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return "";
        }

        // Only the last GUID and name are cached, so repeated calls for the same GUID skip the
        // query. A missing customer yields the Undefined text, and that result is cached too.
        if (cachedCustomerGuid.equals(customerGuid)) {
            return cachedCustomerName;
        }

        cachedCustomerGuid = customerGuid;
        String strWhere = SqlHelpers.concatThree("GUID = '", customerGuid, "'");
        cachedCustomerName = AppContext.getDatabase().getValueStr("Customers", "Name", strWhere, getLang(R.string.Undefined));

        return cachedCustomerName;
    }

    public final String getUserName(String userGuid) {
        if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return "";
        }

        if (cachedUserGuid.equals(userGuid)) {
            return cachedUserName;
        }

        cachedUserGuid = userGuid;
        // This uses the same one-entry cache as getCustomerName, but a missing user yields "".
        cachedUserName = AppContext.getDatabase().getValueStr("Users", "Name", SqlHelpers.concatThree("GUID = '",
                userGuid, "'"), "");
        return cachedUserName;
    }

    // Override Functions
    @Override
    public final ArbDbSQL getDatabase() {
        // Returns the database of the activation object for this report.
        return AppState.activation.db;
    }

    // Members
    public String cachedCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String cachedCustomerName = "";
    public String cachedUserGuid = "00000000-0000-0000-0000-000000000000";
    public String cachedUserName = "";
}
