/*
 * Screen listing exchange rates for a date. onCreate binds the date, currency and total fields and
 * wires the back, settings and refresh buttons, a date text watcher and a row click dispatcher. It
 * then starts the first load through loadRates and resets AppContext.exchangeCurrency and
 * exchangeRate to "" and 1.0.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CurrencySpinner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class ExchangeCurrencies extends ScreenBaseActivity {

    public CalendarEdit dateField;
    public CurrencySpinner currencySpinner;
    public ArbDBEditTotal totalEdit;
    public ListView rateList;
    public CurrencyAdapter rateAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange_rate_list);
        try {
            setLayoutColorAndLang();

            ((ImageView)findViewById(R.id.imageBack)).setOnClickListener(new ActivityClickListener(this, 0));
            ((ImageView)findViewById(R.id.imageSettings)).setOnClickListener(new CurrencyClickListener(this, 0));

            dateField = findViewById(R.id.dfDate);
            dateField.bindHost(this);

            currencySpinner = findViewById(R.id.dfCurrency);
            currencySpinner.loadCurrencies(this, true, false);

            totalEdit = findViewById(R.id.dfTotal);
            rateList = findViewById(R.id.lvList);

            final TextView tvTitle = findViewById(R.id.tvTitle);

            tvTitle.setText(AppContext.translate(R.string.activity_exchange_rates_exchange_rates_into));

            // The watcher is registered before the first load; later edits of the date reach
            // SwitchTextWatcher in mode 8.
            dateField.addTextChangedListener(new SwitchTextWatcher(this, 8));

            loadRates();

            rateList.setOnItemClickListener(new ListRowClickDispatcher(this, 9));

            ArbDbButton btRefresh = findViewById(R.id.btRefresh);
            btRefresh.setIconResource(R.drawable.running_refresh);
            btRefresh.setOnClickListener(new CurrencyClickListener(this, 1));

            AppContext.exchangeCurrency = "";
            AppContext.exchangeRate = 1.0;

        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc798", e);
        }

    }

    /**
     * Reads the date field, shows a non-cancellable indeterminate please-wait dialog and hands
     * both to BackgroundTask2 in mode 5, started as its own thread so the work runs off the
     * caller.
     */
    public final void loadRates()
    {
        String date = dateField.getDate();
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                AppContext.translate(R.string.message_please_wait), true);
        BackgroundTask2 thr = new BackgroundTask2(this, date, progressDialog, 5);
        thr.start();
    }

}
