/*
 * Robolectric tests that start from the signed-in home through DocTestSupport.home and drive the
 * chart of accounts, cost centre, currency and exchange-rate screens through their views. Each
 * test then checks both the rows written to the database and the captions shown. A screen is
 * reached by clicking a home part or through AppTestSupport.openPart, and the activity it starts
 * is taken with startNext. Each check that follows a save or a date change first calls
 * AppTestSupport.idle.
 */
package acc.db.accapp;

import android.widget.ListView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chart of accounts, cost centres, currencies and the exchange-rate bulletin from the home. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardsTest {

    @Test
    public void chartOfAccountsShowsTheHierarchy() throws Exception {
        Main main = DocTestSupport.home();
        // its part in the home's accounts panel
        AppTestSupport.clickText(main.findViewById(R.id.mnuIcons), main.getString(R.string.chart_accounts));
        ChartAccounts chart = AppTestSupport.startNext(main);
        // Captions are joined with newlines so that each contains check can anchor at a line
        // start; the indent before a code grows with its depth in the tree.
        String shown = String.join("\n", chart.captions);
        // the current assets under the assets, the cash box one level deeper
        assertTrue(shown, shown.contains("\n+ 1 - ") && shown.contains("\n    + 12 - ") && shown.contains("\n          121 - Cash box"));

        ListView list = chart.listView;
        // The row position comes from the chart's GUID list, so the click lands on the cash box
        // whatever the order of the list.
        int cash = chart.guids.indexOf("B0000000-0000-4000-8000-000000000007");
        shadowOf(list).performItemClick(cash);
        CardAccounts card = AppTestSupport.startNext(chart);
        assertEquals("121", card.codeField.getStr());
    }

    @Test
    public void costCentreIsAddedAndShownInItsTree() throws Exception {
        Main main = DocTestSupport.home();
        CardCost card = AppTestSupport.openPart(main, "cost_center_card");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.codeField.setText("11");
        card.nameField.setText("Workshop");
        card.costEdit.setText("1\n");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        // queryRow joins the columns with '|', so this expects the parent's GUID and a Type of 0.
        assertEquals("C0000000-0000-4000-8000-000000000003|0", DocTestSupport.queryRow("select ParentGUID, Type from Cost where Name = 'Workshop'"));

        card.findViewById(R.id.newButton).performClick();
        ChartCost tree = AppTestSupport.startNext(card);
        String shown = String.join("\n", tree.captions);
        // The four spaces before the code place Workshop one level below its parent in the tree
        // captions.
        assertTrue(shown, shown.contains("\n    11 - Workshop"));
    }

    @Test
    public void currencyIsAddedAndTheMainOneKept() throws Exception {
        Main main = DocTestSupport.home();
        CardCurrency card = AppTestSupport.openPart(main, "card_currencies");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.codeField.setText("USD");
        card.nameField.setText("Dollar");
        card.nameEdit.setText("Cent");
        card.valueEdit.setText("1500");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        // PartPrecision is stored as 100 although no value was typed for it, and IsDef is 0
        // because this is not the main currency.
        assertEquals("Dollar|Cent|100|1500|0", DocTestSupport.queryRow(
                "select Name, PartName, PartPrecision, CurrencyVal, IsDef from Currency where Code = 'USD'"));

        // the main currency: its rate is fixed and it can't be deleted
        card.findViewById(R.id.imgState).performClick();
        AppTestSupport.idle(800);
        // imgState moves the card to the record with code 1, which the asserts treat as the main
        // currency with its rate field disabled.
        assertEquals("1", card.codeField.getStr());
        assertTrue(!card.valueEdit.isEnabled());
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(100);
        // For the main currency, imgPreviousYrecord gives the refusal toast, and dialogText shows
        // that no dialog text was left.
        assertEquals(AppContext.translate(R.string.errorMainCurrencyCannotBeDeleted), DocTestSupport.toast());
        assertEquals("", DocTestSupport.dialogText());
    }

    @Test
    public void exchangeRateIsKeptPerDate() throws Exception {
        Main main = DocTestSupport.home();
        // The currency is written straight to the database so that the screen's spinner can select
        // it by GUID.
        AppContext.getDatabase().execSQL("insert into Currency (GUID, Number, Code, Name, LatinName, PartPrecision, CurrencyVal, IsDef, IsView)"
                + " values ('C0000000-0000-4000-8000-0000000000AA', 2, 'USD', 'Dollar', 'Dollar', 100, 1500, 0, 1)");
        ExchangeCurrencies screen = AppTestSupport.openPart(main, "exchange_currencies");
        screen.dateField.setText("2026-03-01");
        screen.currencySpinner.selectByGuid("C0000000-0000-4000-8000-0000000000AA");
        screen.totalEdit.setText("1520");
        screen.findViewById(R.id.btRefresh).performClick();
        AppTestSupport.idle(500);
        assertEquals("1520|2026-03-01", DocTestSupport.queryRow("select CurrencyVal, substr(Date, 1, 10) from CurrencyBulletin"));
        // that day's bulletin in black; a later day keeps it in red; before it, the card's rate
        assertEquals(1520.0, screen.rateAdapter.rates[0].price, 0);
        // Here the rate row's sortIndex holds the text colour and is compared with
        // android.graphics.Color constants.
        assertEquals(android.graphics.Color.BLACK, screen.rateAdapter.rates[0].sortIndex);
        screen.dateField.setText("2026-03-05");
        AppTestSupport.idle(500);
        // Four days later the 1 March bulletin still applies and is marked red.
        assertEquals(1520.0, screen.rateAdapter.rates[0].price, 0);
        assertEquals(android.graphics.Color.RED, screen.rateAdapter.rates[0].sortIndex);
        screen.dateField.setText("2026-02-01");
        AppTestSupport.idle(500);
        // Before the first bulletin the price falls back to the card's CurrencyVal of 1500.
        assertEquals(1500.0, screen.rateAdapter.rates[0].price, 0);
    }
}
