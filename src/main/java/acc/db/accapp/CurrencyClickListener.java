/*
 * Handles clicks for an ExchangeCurrencies screen in one of two modes fixed at construction: mode
 * 0 only reloads the rates, and any other mode saves the rate typed in totalEdit for the chosen
 * date and currency, then reloads.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class CurrencyClickListener implements View.OnClickListener {

    public final ExchangeCurrencies currencies;
    public final int mode;

    public CurrencyClickListener(ExchangeCurrencies currencies, int mode) {
        this.mode = mode;
        this.currencies = currencies;
    }

    @Override
    public final void onClick(View v) {
        switch (mode){
            case 0:
                currencies.loadRates();
                break;
            default:
                try {
                    double cVal = currencies.totalEdit.getDouble();

                    // A rate of zero is ignored, so nothing is written or reloaded.
                    if (cVal != 0) {
                        String date = currencies.dateField.getDate();

                        // Deleting the existing row for this date and currency before inserting
                        // makes a save replace the earlier rate instead of adding a second one.
                        String sql = "delete from CurrencyBulletin where Date = '"
                                + date + "' and CurrencyGUID = '"
                                + currencies.currencySpinner.getGUID() + "'";

                        AppContext.getDatabase().execSQL(sql);

                        ArbDbStatement statement = AppContext.getDatabase().compileStatement(" insert into CurrencyBulletin "
                                + " (GUID, CurrencyGUID, CurrencyVal, Date, ModifiedDate, UserGUID) "
                                + " values "
                                + " (?, ?, ?, ?, ?, ?) ");
                        // The statement is closed in finally even when the insert fails; the
                        // failure then reaches the outer catch, is logged as Acc1192 and skips the
                        // reload.
                        try {
                        statement.bindGuid(1, ArbSQLGlobal.newGuid());
                        statement.bindGuid(2, currencies.currencySpinner.getGUID());
                        statement.bindDouble(3, cVal);
                        statement.bindDate(4, date);
                        statement.bindDateTime(5, AppContext.getDateTimeNow());
                        statement.bindGuid(6, AppContext.currentUserGuid);

                        statement.executeInsert();
                        } finally {
                            statement.close();
                        }

                        currencies.loadRates();
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1192", ex);
                }
                break;
        }
    }
}
