/*
 * Drives a second-screen Presentation that mirrors the current bill to the customer. The caller
 * feeds handleSelection strings of the form position;text, which either show the chosen line
 * through selectItem or end the bill. Ending the bill leads to the thank-you layout or to
 * restartScreen. onCreate builds the bill panel (PosScreen), registers this instance in
 * AppState.customerScreen and loads the pattern flags before it configures the item adapter, since
 * the adapter receives those flags. selectedIndex carries the last position between calls, and
 * dismiss turns orderEnabled off before the window closes.
 */
package acc.db.accapp;

import android.app.Presentation;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

public final class CustomerPresentation extends Presentation {
    public PosItemsAdapter adapter;
    public ListView itemList;
    public PosScreen billPanel;
    /**
     * Starts with a space, then the account name set in onCreate, so appending it to a formatted
     * amount yields text such as "12.50 Main".
     */
    public String title = "";
    /**
     * Filled by loadPatternInfo and handed to adapter.configure, so it must be loaded before the
     * adapter is configured.
     */
    public final CustomerSettings patternInfo = new CustomerSettings();
    /**
     * Position from the previous handleSelection call; a second -1 in a row restarts the screen
     * instead of showing the thank-you layout.
     */
    public int selectedIndex = 0;
    public boolean orderEnabled = true;
    /**
     * Reset to zero by both handleSelection and restartScreen.
     */
    public int pendingCount = 0;

    public CustomerPresentation(ScreenBaseActivity outerContext, Display display) {
        super(outerContext, display);
    }

    /**
     * Rebuilds the list from the adapter, scrolls to the line, recalculates totals and writes the
     * subtotal plus title into the bill panel; failures are only logged.
     */
    public final void selectItem(int position, String guid) {
        try {
            // restartScreen hides this list layout, so it must be shown again before items appear.
            findViewById(R.id.linearLayoutListLayout).setVisibility(View.VISIBLE);
            String itemName = adapter.parseItems(position, guid);

            // The adapter is set again after parseItems so the ListView rebinds to the updated
            // rows before scrolling to position.
            itemList.setAdapter(adapter);
            itemList.setSelection(position);

            AmountValues current = adapter.recalculateTotals();

            String amountPart = AppStorage.formatDecimal(current.subtotalD, true);

            billPanel.showAmount(amountPart);

            String itemTitle = amountPart + title;

            billPanel.codeView.setText(itemTitle);

            billPanel.showItem(itemName);

        } catch (Exception e) {
            ArbGlobal.addError("Acc695", e);
        }
    }

    /**
     * Reads IsUnity and IsNotes for the pattern in SettingsActivity.posPatternsDef; when no row
     * matches, patternInfo keeps its previous values.
     */
    public final void loadPatternInfo() {
        try {
            String sql = " select IsUnity, IsNotes from PosPatterns " +
                    " where PosPatterns.GUID = '" + SettingsActivity.posPatternsDef + "' ";

            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDatabase().rawQuery(sql);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    patternInfo.hideCost = false;
                    patternInfo.isUnity = cursor.getBool("IsUnity");
                    patternInfo.hideUnity = false;
                    patternInfo.isNotes = cursor.getBool("IsNotes");
                    ArbGlobal.addMes("isAfterLast");
                }

                ArbGlobal.addMes("IsUnity: " + ArbConvert.BoolToSql(patternInfo.isUnity));
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc939", e);
        }
    }

    /**
     * Returns the display to its idle state: main layout visible, thank-you and item list hidden,
     * and the panel marked as showing.
     */
    public final void restartScreen() {
        try {
            pendingCount = 0;
            ArbGlobal.addMes("restartScreen");
            billPanel.showing = true;
            findViewById(R.id.thankYouLayout).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutListLayout).setVisibility(View.GONE);
            billPanel.updateStatus();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }
    }

    public final void handleSelection(String value) {
        try {
            // value has the form "<position>;<text>"
            int index = value.indexOf(";");
            // With no ';' in value, indexOf gives -1 and substring throws, so the call only logs
            // Acc694.
            int position = ArbConvert.StrToInt(value.substring(0, index).trim());
            String itemName = value.substring(index + 1, value.length());

            pendingCount = 0;

            billPanel.showing = false;
            // A -1 position right after another -1 has nothing to thank for, so the screen resets.
            if (position == -1 && selectedIndex == -1) {
                restartScreen();
                return;
            }

            // True when a bill that had a selected line is now ended with -1.
            boolean flag = position == -1 && selectedIndex != -1;
            selectedIndex = position;
            if (flag) {
                String code = billPanel.codeView.getText().toString();
                // An empty code view means no amount was ever shown, so the thank-you layout is
                // skipped.
                if (code.equals("")) {
                    restartScreen();
                    return;
                }
                findViewById(R.id.thankYouLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
            } else {
                findViewById(R.id.thankYouLayout).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);
                selectItem(position, itemName);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc694", e);
        }
    }

    /**
     * super.dismiss sits outside the try, so the window closes even when billPanel.dismiss throws.
     */
    @Override
    public final void dismiss() {
        try {
            ArbGlobal.addMes("PosCustomer: dismiss");

            ArbGlobal.addMes("isEnableOrder: False");
            orderEnabled = false;
            billPanel.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc698", e);
        }

        super.dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A negative screen-saver timeout is replaced with 10 before the layout is built.
            if (SettingsActivity.timerScreenSaver < 0)
                SettingsActivity.timerScreenSaver = 10;
            setContentView(R.layout.pos_customer);

            title = " " + AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).name;

            billPanel = new PosScreen();
            billPanel.show(null, this, "Consumer");
            billPanel.lastText = title;

            ((TextView) findViewById(R.id.titleText)).setText(AppContext.translate(R.string.th_bill));

            AppState.customerScreen = this;

            itemList = findViewById(R.id.listLayout);

            // Must run before adapter.configure, which receives patternInfo.
            loadPatternInfo();

            adapter = new PosItemsAdapter(null, itemList);

            adapter.hideImages = true;
            adapter.configure(null, "00000000-0000-0000-0000-000000000000", R.layout.header_cost,
                    "Consumer", false, patternInfo, true, false);

            orderEnabled = true;
            ArbGlobal.addMes("PosCustomer: Create");
            ArbGlobal.addMes("isEnableOrder: true");

            final Handler handler = new Handler();
            // Runs a DelayedPostTask once, 1000 ms later, on a new Timer, with a Handler created
            // on the thread that runs onCreate.
            DispatchRunnable.scheduleOnce(new Timer(), new DelayedPostTask(this, handler, 4), 1000);

        } catch (Exception e) {
            ArbGlobal.addError("Acc697", e);
        }
    }

}
