/*
 * An Android screen that looks up one row of the activates table by its numeric ID, shows its
 * details, and writes back either a full license key or a key limited to a number of days. The ID
 * comes from the ID field, an intent extra or a scan, and feeds loadActivation. That method reads
 * the row into a UiRunnable2 record and fills the form; setTypeActive then turns the stored key
 * into check-box states. buildFlags turns those boxes back into a hex flag string, which activate
 * signs with the row's IMEI and stores with an UPDATE. Block, unblock, delete and transfer reuse
 * loadActivation and checkCountry before their own statement, and startSync runs a background
 * thread afterwards. All steps share the static AppState.activation and the form widgets, so the
 * boxes and fields read by a write step are whatever the last loadActivation left there.
 */
package acc.db.acclva;

import acc.db.accapp.ActivityClickListener;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppState;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.ArbDBEditTotal;
import acc.db.accapp.ArbDbBarcodeEdit;
import acc.db.accapp.ArbDbButton;
import acc.db.accapp.ConfirmDialogDispatcher;
import acc.db.accapp.DialogButtonListener;
import acc.db.accapp.DialogClickListener3;
import acc.db.accapp.LicenseManager;
import acc.db.accapp.LongClickConfirmListener;
import acc.db.accapp.MenuClickListener;
import acc.db.accapp.OnClickDispatcher;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.SqlHelpers;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GeneralSpinner;
import acc.db.acclib.UsersEdit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import app.activation.ActivationClickListener;
import app.activation.ActivationLogRunnable;
import app.activation.ActivationLongClickListener;
import app.activation.ActivationMaintenanceThread;
import app.activation.ActivationSyncThread;
import app.activation.ActivationUtils;
import app.activation.LicenseFlags;
import app.activation.LicenseRecord;
import app.activation.UiRunnable2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every action reads the row ID from barcodeEdit and the license options from the feature check
 * boxes, so the widgets act as the working state between one method and the next.
 */
public class ActivationActivity extends ScreenBaseActivity {

    public TextView messageText;
    public ArbDBEditText nameEdit;
    public ArbDBEditText notesEdit;
    public ArbDbButton activationButton;
    public UsersEdit usersEdit;
    public CustomersEdit customersEdit;
    public ArbDBEditTotal priceTotal;
    public ArbDBEditTotal discValueTotal;
    public ArbDBEditTotal discRateTotal;
    public boolean initialized = false;
    public TextView infoText;
    /**
     * Created by startSync only when it is asked to show a dialog; it stays null otherwise.
     */
    public ProgressDialog progressDialog;
    public static final int ZERO = 0;

    /**
     * Holds the numeric activates ID that loadActivation, activate and the block, unblock and
     * delete actions operate on; transferActivation rewrites it to switch between the source and
     * target rows.
     */
    public ArbDbBarcodeEdit barcodeEdit;


    public CheckBox featureL;
    public CheckBox featureC;
    public CheckBox accountBox;
    public CheckBox posBox;
    public CheckBox featureO;
    public CheckBox featureP;
    public CheckBox featureQ;
    public CheckBox featureR;
    public CheckBox featureS;
    public CheckBox featureT;
    public CheckBox featureU;
    public CheckBox featureV;
    public CheckBox featureW;
    public CheckBox featureX;
    public CheckBox featureY;
    public CheckBox featureZ;
    public CheckBox featureA;
    public CheckBox featureB;

    public CheckBox featureE;
    public CheckBox featureD;


    public CheckBox featureF;
    public CheckBox featureG;

    /**
     * Upper bound on days for a time-limited key. onCreate replaces the default of 35 with 400 on
     * a known device or SettingsActivity.maxActDay otherwise, then caps it again at 35 in the
     * restricted-country branch.
     */
    public int maxDays = 35;
    public GeneralSpinner agentSpinner;

    /**
     * Display names for agentSpinner; entry i pairs with agentGuids[i], so both arrays must keep
     * the same order and length (nine entries each).
     */
    public final String[] agentNames = new String[]{
            "Sami Nour",
            "Tarek Jaber",
            "Rami Fares",
            "Nabil Karam",
            "Ziad Haddad",
            "Fadi Mansour",
            "Walid Saleh",
            "Hani Rizk",
            "Egypt"
    };


    /**
     * Values returned by agentSpinner.getGUID(); activate stores the selected one in the Agent
     * column when the device is known.
     */
    public final String[] agentGuids = new String[]{
            "774FAD89-9666-456F-AA42-D762F5D4E96A",
            "C4C751DD-700C-43C1-B69C-F3B902E2EE1C",
            "13936A7E-FF11-4987-8307-D57D9FB8B7B5",
            "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295",
            "030EF173-2B4D-4774-A04D-3962149A2BA7",
            "55E482A9-9EF9-44F5-BF3B-A345DDF06390",
            "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2",
            "1472883E-0BED-4B61-8172-237894CF9A08",
            "1BDB70E0-20DE-41BD-94E5-811358A48DA0"
    };


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation);
        try {


            // Hidden first and shown again further down only if the device check passes, so an
            // early return leaves it hidden.
            findViewById(R.id.activation_load_test).setVisibility(View.GONE);

            // Without the activation database no query below can run, so the screen closes before
            // any view is wired.
            if (AppState.activation.db == null) {
                errorSettingClose();
                return;
            }

            setLayoutColorAndLang();

            ImageView closeImage = findViewById(R.id.title_close);
            closeImage.setOnClickListener(new ActivityClickListener(this, 0));

            messageText = findViewById(R.id.dialog_message);

            barcodeEdit = findViewById(R.id.ai_id);
            barcodeEdit.activity = this;
            // 58 is the same request code that onActivityResult treats as an ID scan.
            barcodeEdit.mode = 58;

            nameEdit = findViewById(R.id.ai_customer);
            notesEdit = findViewById(R.id.ai_notes);
            priceTotal = findViewById(R.id.ai_price);

            discValueTotal = findViewById(R.id.ai_disc_value);
            discRateTotal = findViewById(R.id.ai_disc_rate);


            // Starting with an empty ID means loadActivation reports "ID: Error" until an ID is
            // entered or passed in the extras.
            barcodeEdit.setText("");

            customersEdit = (CustomersEdit) findViewById(R.id.ai_customer_id);
            customersEdit.labelView = (TextView) findViewById(R.id.ai_customer_label);
            customersEdit.loadCustomers(this);

            agentSpinner = findViewById(R.id.ai_agent);
            // Names are shown and GUIDs returned; the two arrays are passed side by side in
            // matching order.
            agentSpinner.initAdapter(this, null, agentNames, null, agentGuids, null, null);


            infoText = (TextView) findViewById(R.id.ai_info);

            usersEdit = (UsersEdit) findViewById(R.id.ai_user_id);
            usersEdit.setupUsers(this);

            featureL = (CheckBox) findViewById(R.id.ai_l_feature);

            accountBox = (CheckBox) findViewById(R.id.ai_account_feature);

            featureC = (CheckBox) findViewById(R.id.ai_c_feature);

            posBox = (CheckBox) findViewById(R.id.ai_pos_feature);

            featureO = (CheckBox) findViewById(R.id.ai_o_feature);
            featureP = (CheckBox) findViewById(R.id.ai_p_feature);
            featureQ = (CheckBox) findViewById(R.id.ai_q_feature);
            featureR = (CheckBox) findViewById(R.id.ai_r_feature);
            featureS = (CheckBox) findViewById(R.id.ai_s_feature);
            featureT = (CheckBox) findViewById(R.id.ai_t_feature);
            featureU = (CheckBox) findViewById(R.id.ai_u_feature);
            featureV = (CheckBox) findViewById(R.id.ai_v_feature);

            featureW = (CheckBox) findViewById(R.id.ai_w_feature);
            featureX = (CheckBox) findViewById(R.id.ai_x_feature);
            featureY = (CheckBox) findViewById(R.id.ai_y_feature);
            featureZ = (CheckBox) findViewById(R.id.ai_z_feature);
            featureA = (CheckBox) findViewById(R.id.ai_a_feature);
            featureB = (CheckBox) findViewById(R.id.ai_b_feature);
            featureD = (CheckBox) findViewById(R.id.ai_d_feature);
            featureE = (CheckBox) findViewById(R.id.ai_e_feature);


            featureF = (CheckBox) findViewById(R.id.ai_f_feature);
            featureG = (CheckBox) findViewById(R.id.ai_g_feature);


            // Both the device check and a non-null database are required before the test button
            // becomes visible.
            if (AppState.activation.checkKnownDevice(this) && AppState.activation.db != null)
                findViewById(R.id.activation_load_test).setVisibility(View.VISIBLE);


            TextView versionText = findViewById(R.id.dialog_version);
            // The version caption uses a fixed regional label when the agent value equals one
            // literal, and the configured country name otherwise.
            if (AppState.activation.agentGuid.equals("Rami Fares"))
                versionText.setText("Kurdistan Version: " + ArbGlobal.getVersionName(this));
            else
                versionText.setText(AppState.activation.country + " Version: " + ArbGlobal.getVersionName(this));
            versionText.setOnClickListener(new MenuClickListener(6));

            versionText.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            gravityTextView(R.id.activation_load_test);

            ArbDbButton getInfoButton = findViewById(R.id.ai_show_info);
            getInfoButton.setOnClickListener(new ActivationClickListener(this, 0));
            getInfoButton.setOnLongClickListener(new ActivationLongClickListener(this, 0));
            ArbDbButton unBlockButton = findViewById(R.id.ai_un_block);
            unBlockButton.setOnClickListener(new ActivationClickListener(this, 1));

            // Price, discount and agent inputs are visible only on a known device; on other
            // devices they stay as the layout declares them.
            if (AppState.activation.isKnownDevice) {
                findViewById(R.id.dialog_agent_caption).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_agent).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_price_caption).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_price).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_disc_value_caption).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_disc_value).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_disc_rate_caption).setVisibility(View.VISIBLE);
                findViewById(R.id.ai_disc_rate).setVisibility(View.VISIBLE);

                findViewById(2131363440).setVisibility(View.VISIBLE);
                findViewById(2131363456).setVisibility(View.VISIBLE);
                findViewById(2131363280).setVisibility(View.VISIBLE);
            }

            infoText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            infoText.setGravity(Gravity.CENTER);

            activationButton = findViewById(R.id.ai_activation);

            // Balance gate. With maxActBalance 1000: on a known device the limit rises to 1500, so
            // a balance of 1200 only turns the button green and 1600 hides it. On any other device
            // 1000 already hides it. A balance from 500 to 999 turns it red as a warning.
            if (AppOptions.ratioX >= SettingsActivity.maxActBalance) {

                if (AppState.activation.isKnownDevice) {
                    // Known devices may go half again over the normal balance limit.
                    double maxBal = SettingsActivity.maxActBalance + (SettingsActivity.maxActBalance / 2);
                    if (AppOptions.ratioX >= maxBal) {
                        showMesAsync(getLang(R.string.arb_max_balance) + ": " + AppStorage.formatAmount(maxBal, false));
                        showMesAsync(getLang(R.string.arb_balance) + ": " + AppStorage.formatAmount(AppOptions.ratioX, false));
                        activationButton.setVisibility(View.GONE);
                    } else {
                        activationButton.setTextColor(Color.GREEN);
                    }
                } else {
                    showMesAsync(getLang(R.string.arb_max_balance) + ": " + AppStorage.formatAmount(SettingsActivity.maxActBalance, false));
                    showMesAsync(getLang(R.string.arb_balance) + ": " + AppStorage.formatAmount(AppOptions.ratioX, false));
                    activationButton.setVisibility(View.GONE);
                    // Optionally hides one more view as well when the balance limit is reached.
                    if (SettingsActivity.hideOnMaxBalance)
                        findViewById(2131362077).setVisibility(View.GONE);
                }
            } else if (AppOptions.ratioX >= SettingsActivity.maxActBalance - 500) {
                activationButton.setTextColor(Color.RED);
            }
            if (AppState.activation.isKnownDevice)
                maxDays = 400;
            else
                maxDays = SettingsActivity.maxActDay;
            // Options stay hidden for this country unless the stored view state allows them.
            if (AppState.activation.country.equals("Saudi") && !AppStorage.isViewIdState("activation_options"))
                findViewById(R.id.activation_options).setVisibility(View.GONE);
            // In this country branch, activation and customer inputs are hidden unless the stored
            // view state allows them, and the day limit drops to at most 35.
            if (AppState.activation.country.equals("Turkey") && !AppStorage.isViewIdState("activation_report")) {
                findViewById(R.id.ai_activation).setVisibility(View.GONE);
                findViewById(2131362077).setVisibility(View.GONE);
                findViewById(R.id.ai_customer_label).setVisibility(View.GONE);
                findViewById(R.id.ai_customer_id).setVisibility(View.GONE);
                findViewById(R.id.ai_property_caption).setVisibility(View.GONE);
                findViewById(R.id.ai_user_id).setVisibility(View.GONE);
                if (maxDays > 35) maxDays = 35;
            }

            ArbGlobal.addMes("maxDay:" + maxDays);
            messageText.setOnLongClickListener(new ActivationLongClickListener(this, 1));

            // A caller can pass an ID extra; any positive value is loaded at once, with the form
            // filled from the row.
            int id = getExtrasInt("ID");

            if (id > 0) {
                barcodeEdit.setInt(id);
                loadActivation(true, true);
            }

        } catch (Exception e) {
            // Any setup failure closes the screen instead of leaving it half-wired.
            ArbGlobal.addError("Acc866", e);
            errorSettingClose();
        }
    }

    @Override
    public final void finish() {
        // The main activity's balance is reloaded after finishing, so actions taken here show up
        // there.
        try {
            super.finish();
            AppContext.mainActivity.reloadBalance("report");
        } catch (Exception ex) {
            ArbGlobal.addError("DB202", ex);
        }
    }

    /**
     * Posts to the UI thread, so worker threads may call it; it differs from showMesAsync only by
     * passing mode 1 instead of 0 to ActivationLogRunnable.
     */
    public final void showMesOnUi(String mes) {
        runOnUiThread(new ActivationLogRunnable(this, mes, 1));
    }

    /**
     * Same posting as showMesOnUi with mode 0; most progress and error lines in this screen go
     * through here.
     */
    public final void showMesAsync(String mes) {
        runOnUiThread(new ActivationLogRunnable(this, mes, 0));
    }

    /** Set while a sync thread (ActivationSyncThread) works on this screen; the next one waits. */
    public volatile boolean isBusy;

    /** A refusal from ActivationUtils.shareCredentials: a dialog, also added to the log. */
    public final void showMessage(String mes) {
        showMesOnUi(mes);
    }

    /** What lies behind the last message (country and id of a scanned code), in the info line. */
    public final void showDetails(String details) {
        infoText.setText(details);
    }

    /**
     * Called with r.isWindows from setTypeActive. True shows the maintenance buttons and hides one
     * other view; false does the reverse. Cancel and one more view are always shown.
     */
    public final void setButtonsVisible(boolean f) {

        int vis = View.GONE;
        if (f) {
            findViewById(2131363284).setVisibility(View.GONE);
            vis = View.VISIBLE;
        } else {
            findViewById(2131363284).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.activation_calc).setVisibility(vis);
        findViewById(R.id.activation_daily_delete).setVisibility(vis);
        findViewById(R.id.activation_customers_verification).setVisibility(vis);
        findViewById(2131363501).setVisibility(vis);
        findViewById(R.id.activation_share_sms).setVisibility(vis);
        findViewById(R.id.activation_time).setVisibility(vis);
        findViewById(R.id.activation_check).setVisibility(vis);
        findViewById(R.id.activation_share_whatsapp).setVisibility(vis);
        findViewById(2131363505).setVisibility(vis);
        findViewById(R.id.activation_load_debt).setVisibility(vis);
        findViewById(R.id.activation_delete).setVisibility(vis);
        findViewById(R.id.activation_un_block).setVisibility(vis);
        findViewById(2131363524).setVisibility(vis);
        findViewById(2131363539).setVisibility(vis);
        findViewById(R.id.activation_update_active).setVisibility(vis);
        findViewById(2131363539).setVisibility(vis);

        // On a known device the extra views follow the same visibility as the rest.
        if (AppState.activation.isKnownDevice) {
            findViewById(2131363440).setVisibility(vis);
            findViewById(2131363456).setVisibility(vis);
            findViewById(R.id.activation_update_active).setVisibility(vis);
        }

        findViewById(R.id.activation_cancel).setVisibility(View.VISIBLE);

        findViewById(2131363568).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the row whose ID is in barcodeEdit into a new UiRunnable2 and returns null on every
     * failure, which each caller treats as a server error. With fillAppColumns the form is cleared
     * and then overwritten from the row; without it, typed values are kept and only empty fields
     * are filled.
     */
    public final UiRunnable2 loadActivation(boolean fillAppColumns, boolean showError) {
        try {
            UiRunnable2 r = new UiRunnable2();

            // Clearing first makes the empty-field checks below fill every field from the row.
            if (fillAppColumns) {
                customersEdit.setGUID("00000000-0000-0000-0000-000000000000");
                nameEdit.setText("");
                notesEdit.setText("");
                priceTotal.setText("");
                discValueTotal.setText("");
                discRateTotal.setText("");
            }
            // An empty or zero ID stops here before any query runs.
            if (barcodeEdit.getStr().trim().equals("")) {
                showMesAsync("ID: Error");
                return null;
            }

            int id = barcodeEdit.getInt();
            if (id == 0) {
                showMesAsync("ID: Error");
                return null;
            }
            String sql = " select ID, Date, DateKey, IMEI, IMEI2, Bills, DailyTotal, Agent, Country, Price, DiscValue, DiscRate, Customer, Name, AppID, CustomerGUID, UserGUID, Notes, Address, IsBlock, IsBlockFull, CountryRegister from activates ";
            sql += " where (ID = " + id + ") ";
            ArbDbCursor cur = AppState.activation.db.rawQuery(sql);
            try {
                cur.moveToFirst();
                if (cur.isAfterLast()) {
                    infoText.setText("Not Found: " + id);
                    showMesAsync("Not Found");
                    return null;
                }
                // The customer GUID is checked against the local Customers table in its stored,
                // lower and upper case, with quotes doubled for SQL. A row that points to an
                // unknown customer is rejected.
                String guid = cur.getGuid("CustomerGUID");
                if (guid.equals("00000000-0000-0000-0000-000000000000") == false) {
                    String guidSql = guid.replace("'", "''");
                    String whereC = "GUID = '" + guidSql + "' or GUID = '" + guidSql.toLowerCase() + "' or GUID = '" + guidSql.toUpperCase() + "'";
                    int count = AppContext.getDatabase().getCount("Customers", whereC);
                    if (count == 0) {
                        showMes("Not Found CustomerGUID: " + cur.getGuid("CustomerGUID"));
                        showMesAsync("Not Found CustomerGUID: " + cur.getGuid("CustomerGUID"));
                        return null;
                    }
                }

                showMesAsync("Get Info: " + cur.getStr("ID"));

                showMesAsync("Join Date: " + cur.getDate("Date", false));
                showMesAsync("Activation date: " + cur.getDate("DateKey", false));

                String bills = cur.getStr("Bills");

                // A day key stores its end as the bills suffix: the last 10 characters (the length
                // of a yyyy-MM-dd date) for V3_ and the last 14 for V4_. Full keys, marked full_,
                // have no end.
                if (bills.contains("full_") == false && bills.contains("V3_") && bills.length() > 10) {
                    showMesAsync("Activation ended: " + bills.substring(bills.length() - 10));
                }
                if (bills.contains("full_") == false && bills.contains("V4_") && bills.length() > 14) {
                    showMesAsync("Activation ended: " + bills.substring(bills.length() - 14));
                }
                showMesAsync("Country: " + cur.getStr("Country"));


                r.id = cur.getInt("ID");
                r.date = cur.getDate("Date");
                r.imei = cur.getStr("IMEI");
                String imei2 = cur.getStr("IMEI2");
                r.bills = cur.getStr("Bills");

                r.country = cur.getStr("Country");
                r.countryRegister = cur.getStr("CountryRegister");
                r.agent = cur.getStr("Agent");
                r.appId = cur.getStr("AppID");
                r.address = cur.getStr("Address");
                cur.getDouble("Price");
                cur.getDouble("DiscValue");
                cur.getDouble("DiscRate");

                r.dailyTotal = cur.getInt("DailyTotal");
                // A row counts as blocked when either block column is set.
                r.isBlock = cur.getBool("IsBlock") || cur.getBool("IsBlockFull");
                String userGuid = cur.getGuid("UserGUID");

                r.isWindows = r.appId.equals("com.taldavik.windows");


                // The block warning shows only when the caller asked for errors; clickUnBlock
                // passes false because it expects a blocked row.
                if (r.isBlock && showError)
                    showMesOnUi(getLang(R.string.arb_activation_block) + ": " + Integer.toString(r.id));

                // the key is the bills value without its prefixes
                r.key = r.bills.replace("full_", "").replace("V3_", "").replace("V4_", "").replace("V3_", "")
                        .replace("V2_", "");

                // Windows rows get a fixed caption; other rows get the title that ActivationUtils
                // maps from the app id.
                if (r.isWindows) {
                    r.appName = getLang(R.string.arb_windows_activates);
                } else {
                    r.appName = ActivationUtils.getAppTitle(r.appId);
                }

                // An empty title means the app id is not recognised, and the row is refused.
                if (r.appName.equals("")) {
                    showMesAsync("ID: Error");
                    return null;
                }

                // Fill-if-empty steps, which keep the user's edits when fillAppColumns is false
                // (as when activate reloads the row).
                if (customersEdit.isEmptyGuid()) customersEdit.setGUID(guid);
                if (usersEdit.isEmptyGuid()) usersEdit.setGUID(userGuid);
                if (nameEdit.getStr().equals("")) {
                    if (cur.getStr("Customer").equals("") == false)
                        nameEdit.setText(cur.getStr("Customer"));
                    else
                        nameEdit.setText(cur.getStr("Name"));
                }

                if (notesEdit.getStr().equals("")) notesEdit.setText(cur.getStr("Notes"));

                if (priceTotal.getStr().equals("")) priceTotal.setValue(cur.getDouble("Price"));
                if (discValueTotal.getStr().equals("")) discValueTotal.setValue(cur.getDouble("DiscValue"));
                if (discRateTotal.getStr().equals("")) discRateTotal.setValue(cur.getDouble("DiscRate"));

                // Overwrite mode resets the customer, user, name, agent, prices and notes from the
                // row, and then derives the check boxes from the key.
                if (fillAppColumns) {
                    customersEdit.setGUID(guid);
                    usersEdit.setGUID(userGuid);
                    if (cur.getStr("Customer").equals("") == false)
                        nameEdit.setText(cur.getStr("Customer"));
                    else
                        nameEdit.setText(cur.getStr("Name"));

                    // This may make a network call and update the Country column before the record
                    // is used.
                    r.country = updateCountry(r);

                    String agent = cur.getGuid("Agent");
                    // A row with no agent, or the all-zero GUID, shows the agent of the current
                    // database instead.
                    if (agent.equals("") || agent.equals("00000000-0000-0000-0000-000000000000"))
                        agent = ActivationUtils.agentGuidForDatabase();
                    agentSpinner.setSelectedGUID(agent);
                    priceTotal.setValue(cur.getDouble("Price"));
                    discValueTotal.setValue(cur.getDouble("DiscValue"));
                    discRateTotal.setValue(cur.getDouble("DiscRate"));
                    notesEdit.setText(cur.getStr("Notes"));
                    // setTypeActive also sets every feature box and the button visibility, so this
                    // must run after the row values are in r.
                    r.isFull = setTypeActive(r);

                    if (AppState.activation.isKnownDevice) {
                        showMesAsync(imei2);
                    }
                }
            } finally {
                // The cursor is closed on every path, including the early null returns inside the
                // try.
                cur.close();
            }
            return r;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            return null;
        }

    }

    /**
     * Writes a new key for the row in barcodeEdit and returns true only when the UPDATE ran.
     * isFull selects a permanent key; otherwise the key lasts maxDay days. With onlyReload true,
     * the block check is relaxed and no dialog, sync or share follows, which is how
     * transferActivation and clickUpdateActive call it.
     */
    public final boolean activate(boolean isFull, int maxDay2, boolean onlyReload) {
        try {

            // The effective day count is the smaller of maxDay2 and maxDays: with maxDays 35, a
            // request of 60 gives 35 and a request of 10 gives 10.
            int maxDay = maxDays;
            if (maxDay2 <= maxDays) {
                maxDay = maxDay2;
            }
            // Only day keys need a positive count; full keys set it to 0 below.
            if (maxDay <= 0 && isFull == false) {
                showMesOnUi("Day: Error");
                return false;
            }
            // The row is reloaded without overwriting the form, so the boxes and prices the user
            // set are the ones written.
            UiRunnable2 r = loadActivation(false, !onlyReload);
            if (r == null) {
                showMesAsync("ID: Error Server");
                return false;
            }

            ArbGlobal.addMes("lastActDay: " + SettingsActivity.lastActDay);
            ArbGlobal.addMes("dailyTotal: " + r.dailyTotal);


            // Daily cap: with lastActDay 30 and a row whose DailyTotal is 45, a day key is refused
            // on other devices and only warned about on a known device. A lastActDay of 0 turns
            // the check off.
            if (isFull == false && SettingsActivity.lastActDay > 0 && SettingsActivity.lastActDay < r.dailyTotal) {

                if (AppState.activation.isKnownDevice == false) {
                    String mes = getLang(R.string.arb_daily_block);
                    mes += "\n" + getLang(R.string.reports_14) + " " + AppStorage.truncateDate(r.date);
                    mes += "\n" + getLang(R.string.reports_15) + " " + Integer.toString(r.dailyTotal);
                    showMesOnUi(mes);
                    return false;
                } else {
                    String mes = getLang(R.string.label_install_date) + " " + AppStorage.truncateDate(r.date);
                    mes += "\n" + getLang(R.string.reports_15) + " " + Integer.toString(r.dailyTotal);
                    showMesAsync(mes);
                    showMes(mes);
                }
            }

            boolean updateCountry = true;

            // A known device may give a blocked row a day key; other devices stop at the next
            // check unless onlyReload is set.
            if (AppState.activation.isKnownDevice && r.isBlock && onlyReload == false && isFull == false)
                updateCountry = false;
            if (r.isBlock && onlyReload == false && updateCountry) {
                return false;
            }
            // An empty flag string means no required option box is checked.
            String flags = buildFlags(r, !isFull);
            if (flags.equals("")) {
                showMesOnUi(getLang(R.string.activation_not_select));
                return false;
            }

            String customerGuid = customersEdit.getGUID();
            String userGuid = usersEdit.getGUID();
            // Full keys need a customer; the user falls back to the current user when none is
            // chosen.
            if (isFull && customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                showMesOnUi(getLang(R.string.activation_enter_customerGUID));
                return false;
            }
            if (userGuid.equals("00000000-0000-0000-0000-000000000000"))
                userGuid = AppContext.currentUserGuid;

            String customerName = nameEdit.getStr().trim();
            String licensed = customersEdit.getName();
            String notes = notesEdit.getStr().trim();
            double price = priceTotal.getDouble();
            double discValue = discValueTotal.getDouble();
            double discRate = discRateTotal.getDouble();
            // A transfer note left from a previous transfer is not carried into the new
            // activation.
            if (notes.contains("Activation transfer:"))
                notes = "";

            if (customerName.equals("") && customerGuid.equals("00000000-0000-0000-0000-000000000000") == false)
                customerName = customersEdit.getStr();
            customerName.equals("");

            if (checkCountry(r) == false) return false;

            // Price and discounts are exclusive: a price of 100 with a discount of 10 is refused,
            // while a price of -1 with one discount, or a price with no discount, is accepted.
            if (price != -1 && discValue > 0 || price != -1 && discRate > 0 || discValue > 0 && discRate > 0) {
                showMesOnUi(getLang(R.string.activation_invalid_value));
                return false;
            }

            // Without featureL, a day key is allowed only when the previous key is google, demo or
            // contains one of the listed year strings. Other devices are refused; a known device
            // gets a notice and continues.
            if (isFull == false && featureL.isChecked() == false) {
                if (r.key.equals("google") == false && r.key.equals("demo") == false &&
                        r.key.contains("2022") == false && r.key.contains("2023") == false &&
                        r.key.contains("2024") == false && r.key.contains("2025") == false
                        && r.key.contains("2026") == false && r.key.contains("2027") == false
                ) {
                    if (AppState.activation.isKnownDevice == false) {
                        String mes = getLang(R.string.auth_unlimited);
                        showMesOnUi(mes);
                        return false;
                    } else {
                        showMesOnUi(getLang(R.string.appstore_restore_activates));
                    }
                }
            }
            String key;
            String bills;
            // Full key: the flags plus LicenseManager.encryptKey over the IMEI, V3_ and the flags.
            // Bills get the full_ prefix, and maxDay becomes 0 so DailyTotal stays unchanged.
            if (isFull) {
                ArbGlobal.addMes("*.*-----" + r.imei + "V3_" + flags);
                key = "V3_" + flags + LicenseManager.encryptKey(r.imei + "V3_" + flags);
                bills = "full_V3_" + flags;
                ActivationUtils.describeFlags(ActivationUtils.parseFlags(ActivationUtils.hexToBinary(flags)), false);
                maxDay = 0;
            } else {
                // Day key: the end date is today plus maxDay and is hashed with the IMEI and
                // flags. Bills keep flags plus that date, which loadActivation later shows as the
                // last 10 characters.
                Date today = new Date();
                String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today);
                String lastDate = ArbDateTime.incDay(currentDate, maxDay);
                key = "V3_" + flags + LicenseManager.hashKey(r.imei + "V3_" + flags, lastDate);
                bills = "V3_" + flags + lastDate;
            }

            if (key.equals("")) {
                showMesAsync("Key: Error");
                return false;
            }
            // A known device records the agent chosen in the spinner; otherwise the screen's own
            // agent is stored.
            String agentGuid = AppState.activation.agentGuid;
            if (AppState.activation.isKnownDevice)
                agentGuid = agentSpinner.getGUID();

            String ver = "";
            // With featureF checked, three specific agent GUIDs each get a fixed opaque value in
            // the Backup column; any other agent, or an unchecked box, stores an empty string.
            if (featureF.isChecked()) {
                if (agentGuid.equals("C4C751DD-700C-43C1-B69C-F3B902E2EE1C"))
                    ver = "vbTey4qFeBW0FBfH07zjhA==";
                else if (agentGuid.equals("6D5C8790-119D-4307-A0B7-0ECCD62D1DD2"))
                    ver = "RduMh6agdPwn/wGEZqsB8sKVbNlRa4aK++W0Nj5Jb6o=";
                else if (agentGuid.equals("774FAD89-9666-456F-AA42-D762F5D4E96A"))
                    ver = "NRE06VixqEovJ2DAkyEIsSCSCexCWcScdDy1CENjQPN/MWB5YFPcXnpzmgZSzfN1";
            }

            String sql = " update activates set  Key1 = '" + key + "'" +
                    " , Bills = '" + bills + "' , Customer = '" + customerName.replace("'", "''") + "'" +
                    " , Licensed = '" + licensed.replace("'", "''") + "'" +
                    " , Notes = '" + notes.replace("'", "''") + "'" +
                    " , CustomerGUID = '" + customerGuid.replace("'", "''") + "'" +
                    " , UserGUID = '" + userGuid.replace("'", "''") + "'" +
                    " , Agent = '" + agentGuid.replace("'", "''") + "'";

            // Numbers are appended with Java's default double formatting, so 12.5 is written as
            // 12.5.
            sql += " , Country = '" + r.country.replace("'", "''") + "'" +
                    " , Price = " + price +
                    " , DiscValue = " + discValue +
                    " , DiscRate = " + discRate;

            // Writing a key also clears the device-change marker and the ordinary block.
            sql += " , ChangeDevice = 0" +
                    ",  imei_old = ''" +
                    ",  IsBlock = 0";

            // DailyTotal accumulates the days granted, for example 20 + 35 = 55, and that total is
            // what the daily cap above compares against.
            sql += ",  DailyTotal = DailyTotal + " + Integer.toString(maxDay) + ", DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "'";
            sql += ",  Backup = '" + ver + "'";
            // Rows with IsBlockFull set are never rewritten here, and unless the ordinary-block
            // check was relaxed, blocked rows are skipped too.
            sql += "  where (ID = " + Integer.toString(r.id) + ") and (IsBlockFull = 0)";

            if (onlyReload == false && updateCountry) sql += " and (IsBlock = 0) ";
            AppState.activation.db.execSQL(sql);

            // Only an interactive call shows the dialog, starts the sync and shares the ID; batch
            // and transfer callers do those steps themselves.
            if (onlyReload == false) {
                String Action = "Daily";
                if (isFull)
                    Action = "Activation";
                else
                    showMesDialog(R.string.appstore_calendar_package_1);

                // The sync receives the bills from before and after the change, and the action
                // name Daily or Activation.
                startSync(r.id, r.bills, bills, customerGuid, r.appId, Action, isFull);
                if (featureD.isChecked())
                    showMesDialog(R.string.linux_19);


                if (AppState.activation.isKnownDevice) {
                    ArbInternet.shareText(this, "", getLang(2131886193) + "\n" + r.id);
                }
            }
            return true;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
        return false;
    }

    /**
     * Runs maintenance mode 1 on a worker thread, away from the UI thread.
     */
    public void clickCustomersVerification(View v) {
        (new ActivationMaintenanceThread(this, 1)).start();

    }

    /**
     * Runs maintenance mode 0 on a worker thread.
     */
    public void clickDailyDelete(View v) {
        (new ActivationMaintenanceThread(this, 0)).start();
    }


    /**
     * The progress dialog is created on the calling thread before the sync thread starts; from
     * activate this happens only for full activations.
     */
    public final void startSync(int id, String bills1, String bills2, String customerGuid, String appID, String action, boolean showDialogB) {

        if (showDialogB) {
            progressDialog = ProgressDialog.show(ActivationActivity.this, "", getLang(R.string.arb_loading), true);
        }

        Thread t = new ActivationSyncThread(this, id, bills1, bills2, customerGuid, action, appID, showDialogB);
        t.start();

    }

    /**
     * Blocks the row: the price goes to -1 and discounts to 0, which later passes the price rule
     * in activate and clickUnBlock. The sync gets the same bills twice because the key is not
     * changed.
     */
    public void clickBlock(View v) {

        messageText.setText("Block");

        try {
            UiRunnable2 r = loadActivation(false, true);
            if (r == null) {
                showMesAsync("ID: Error Server");
                return;
            }

            if (checkCountry(r) == false) return;
            // Only the ordinary block flag is set; IsBlockFull is left as it is.
            String sql = " update activates set  IsBlock = 1, Price = -1, DiscValue = 0, DiscRate  = 0,  DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "'  where (ID = " + Integer.toString(r.id) + ") ";

            AppState.activation.db.execSQL(sql);

            showMesAsync("Block: OK " + Integer.toString(r.id));

            startSync(r.id, r.bills, r.bills, customersEdit.getGUID(), r.appId, "Block", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
            return;
        }

    }

    /**
     * Clears the ordinary block and stores the current price and discounts from the form, after
     * the same country and price checks that activate uses.
     */
    public void clickUnBlock(View vr) {
        messageText.setText("UnBlock");
        try {

            // Errors are not shown, since the block warning would be expected on a row that is
            // being unblocked.
            UiRunnable2 r = loadActivation(false, false);
            if (r == null) {
                showMesAsync("ID: Error Server");
                return;
            }


            if (checkCountry(r) == false) return;


            double price = priceTotal.getDouble();
            double discValue = discValueTotal.getDouble();
            double discRate = discRateTotal.getDouble();

            if (price != -1 && discValue > 0 || price != -1 && discRate > 0 || discValue > 0 && discRate > 0) {
                showMesOnUi(getLang(R.string.activation_invalid_value));
                return;
            }

            String sql = " update activates set  IsBlock = 0";

            sql += ",  Price = " + Double.toString(price);
            sql += ",  DiscValue = " + Double.toString(discValue);
            sql += ",  DiscRate = " + Double.toString(discRate);

            sql += ",  DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "'";

            sql += "  where (ID = " + Integer.toString(r.id) + ") ";
            AppState.activation.db.execSQL(sql);

            showMesAsync("UnBlock: OK " + Integer.toString(r.id));

            startSync(r.id, r.bills, r.bills, customersEdit.getGUID(), r.appId, "UnBlock", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
            return;
        }

    }


    /**
     * Reloads the row and overwrites the form and boxes from it.
     */
    public void clickGetInfo(View vr) {

        messageText.setText("Get Info");
        loadActivation(true, true);
    }

    /**
     * Returns false after showing an error when this agent may not act on the row. A known device
     * always passes, and so does a row whose agent equals this screen's agent.
     */
    public final boolean checkCountry(UiRunnable2 r) {


        String country = r.country;
        String countryRegister = r.countryRegister;
        if (AppState.activation.isKnownDevice == false) {
            if (AppState.activation.agentGuid.equals(r.agent) == false ||
                    r.agent.equals("")) {
                // When the agent differs or is empty, one fixed app id is refused outright, and a
                // row owned by another real agent (a non-empty, non-zero GUID) is refused too.
                if (r.appId.equals("com.taldavik.shop")) {
                    showMesOnUi(getLang(R.string.activation_error_country));
                    showMesAsync("Error A: " + r.agent);
                    return false;
                }
                if (!AppState.activation.agentGuid.equals(r.agent) && !r.agent.equals("") && !r.agent.equals("00000000-0000-0000-0000-000000000000")) {
                    showMesOnUi(getLang(R.string.activation_error_country));
                    showMesAsync("Error A: " + r.agent);
                    return false;
                }
                // Long country names are shortened to the same short forms that
                // AppState.activation.country uses, so that "Saudi Arabia" compares equal to
                // "Saudi".
                if (country.trim().equals("")) country = "NotFound";
                if (countryRegister.trim().equals("")) countryRegister = "NotFound";
                if (country.contains("United Arab Emirates")) country = "UAE";
                if (country.contains("Saudi Arabia")) country = "Saudi";
                if (country.contains("T\u00fcrkiye")) country = "Turkey";
                if (countryRegister.contains("United Arab Emirates")) countryRegister = "UAE";
                if (countryRegister.contains("Saudi Arabia")) countryRegister = "Saudi";
                if (countryRegister.contains("T\u00fcrkiye")) countryRegister = "Turkey";
                // activations of other agents' countries are refused for these countries
                if (AppState.activation.country.equals(country) == false && AppState.activation.country.equals(countryRegister) == false) {
                    boolean allow = true;
                    if (country.contains("Turkey")) allow = false;
                    if (country.contains("Saudi")) allow = false;
                    if (country.contains("Iraq")) allow = false;
                    if (country.contains("Lebanon")) allow = false;
                    if (country.contains("Malaysia")) allow = false;
                    if (country.contains("Yemen")) allow = false;
                    if (country.contains("UAE")) allow = false;
                    if (country.contains("Jordan")) allow = false;
                    // The registered country is consulted only when country equals one of these
                    // two exact values.
                    if (country.equals("") || country.equals("Not Found")) {
                        if (countryRegister.contains("Turkey")) allow = false;
                        if (countryRegister.contains("Saudi")) allow = false;
                        if (countryRegister.contains("Iraq")) allow = false;
                        if (countryRegister.contains("Lebanon")) allow = false;
                        if (countryRegister.contains("Malaysia")) allow = false;
                        if (countryRegister.contains("Yemen")) allow = false;
                        if (countryRegister.contains("UAE")) allow = false;
                        if (countryRegister.contains("Jordan")) allow = false;
                    }
                    if (allow == false) {
                        showMesOnUi(getLang(R.string.activation_error_country));
                        showMesAsync("Country: " + country);
                        showMesAsync("CountryRegister: " + countryRegister);
                    }
                    return allow;
                }
            }
        }

        return true;
    }

    /**
     * Starts moving a full, unblocked activation to another ID. The row is loaded with the form
     * overwritten, and the new ID is read from a numeric dialog whose OK button passes r and the
     * input field to OnClickDispatcher.
     */
    public void clickTransferActivation(View v) {
        UiRunnable2 r = loadActivation(true, true);
        if (r == null) {

            showMesOnUi("Error: ID: Error Server");
            return;
        }

        if (checkCountry(r) == false) return;


        if (r.isFull == false) {
            showMesOnUi("Error: Not Full Active");
            return;
        }
        if (r.isBlock) {
            showMesOnUi("Error: Block " + r.id);
            return;
        }


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getLang(R.string.activation_change_id));
        alert.setMessage(getLang(R.string.msg_num_id_new_activate));
        alert.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin = 10;
        lp.setMargins(margin, margin, margin, margin);
        input.setLayoutParams(lp);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("");
        alert.setView(input);
        alert.setPositiveButton(getLang(arb.mhm.arbstandard.R.string.arb_ok), new OnClickDispatcher(this, r, input, 2));
        alert.setNegativeButton(getLang(arb.mhm.arbstandard.R.string.arb_cancel), new DialogButtonListener(18));
        alert.create().show();
    }

    /**
     * Moves activation r to the row with the given id. On success the target gets a full key, the
     * source is blocked with a transfer note, and a sync is started for the target. A zero ID on
     * either side does nothing.
     */
    public final void transferActivation(UiRunnable2 r, int id) throws Exception {

        if (r.id == 0) return;
        if (id == 0) return;

        barcodeEdit.setInt(id);
        // The target is loaded with the form overwritten; both rows must pass the country check.
        UiRunnable2 r2 = loadActivation(true, false);
        if (r2 == null) {
            showMesOnUi("ID: Error Server");

            return;
        }
        if (checkCountry(r2) == false) return;

        if (checkCountry(r) == false) return;

        boolean type = false;
        // A cross-type move is allowed only from one of three listed non-Windows app ids to a
        // Windows target. The boxes are then rebuilt for the target below.
        if (r2.isWindows != r.isWindows &&
                r.isWindows == false &&
                (r.appId.equals("com.taldavik.account") ||
                        r.appId.equals("com.taldavik.business") ||
                        r.appId.equals("com.taldavik.pos")
                )) {
            type = true;
        }

        if (type == false) {

            // Every other move needs the same platform and the same app id, except one target app
            // id that accepts four listed source app ids.
            if (r2.isWindows != r.isWindows) {
                showMesOnUi("Error: Not Type Windows");
                return;
            }

            if (r2.appId.equals(r.appId) == false) {

                if (r2.appId.equals("com.taldavik.waiter") &&
                        (r.appId.equals("com.taldavik.delivery") || r.appId.equals("com.taldavik.menu") ||
                                r.appId.equals("com.taldavik.display") || r.appId.equals("com.taldavik.orders"))
                ) {
                    showMes("Convert: " + r.appId + " to " + r2.appId);
                } else {

                    showMesOnUi("Error: Not Type: " + r2.appId);

                    return;
                }
            }
        }


        // A target that is already full and not blocked would lose its own key, so it is refused.
        if (r2.isFull && r2.isBlock == false) {
            showMesOnUi("Error: Is Full: " + r2.id);
            return;
        }


        // Order matters here. The source is loaded first to fill the form and boxes from its key.
        // The target is then loaded without overwriting, so barcodeEdit points at the target while
        // the boxes still hold the source's options.
        barcodeEdit.setInt(r.id);
        loadActivation(true, false);

        barcodeEdit.setInt(r2.id);
        loadActivation(false, false);

        // For a cross-type move the source boxes do not fit the target, so all listed boxes are
        // cleared and the account and POS boxes are set from the source app id.
        if (type) {
            setButtonsVisible(true);

            featureC.setChecked(false);
            featureL.setChecked(false);
            accountBox.setChecked(false);
            posBox.setChecked(false);
            featureO.setChecked(false);
            featureR.setChecked(false);
            featureS.setChecked(false);
            featureT.setChecked(false);
            featureU.setChecked(false);
            featureV.setChecked(false);
            featureW.setChecked(false);
            featureX.setChecked(false);
            featureY.setChecked(false);
            featureB.setChecked(false);
            featureD.setChecked(false);

            featureE.setChecked(false);
            featureF.setChecked(false);
            featureG.setChecked(false);
            featureP.setChecked(false);
            featureQ.setChecked(false);

            if (r.appId.equals("com.taldavik.account")) {
                accountBox.setChecked(true);
                posBox.setChecked(true);
            }
            if (r.appId.equals("com.taldavik.business")) {
                accountBox.setChecked(true);
            }
            if (r.appId.equals("com.taldavik.pos")) {
                posBox.setChecked(true);
            }

        }


        // onlyReload is true, so activate neither blocks on the target's block flag nor syncs;
        // blocking the source and syncing happen here instead.
        if (activate(true, 0, true)) {
            // The note written on the source row is the text that activate later drops from the
            // notes field.
            String sql = " update activates set  IsBlock = 1, Price = -1, DiscValue = 0, DiscRate = 0,  DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "',  Notes = 'Activation transfer: " + id + "' where (ID = " + Integer.toString(r.id) + ") ";

            AppState.activation.db.execSQL(sql);
            showMesAsync("Active: " + Integer.toString(r2.id));
            showMesAsync("Block: " + Integer.toString(r.id));

            showMesDialog(getLang(R.string.alert_activate_transfer_msg) + "\n" + r.id + ">>" + r2.id);

            // The sync is started for the target ID but with the source bills, and the action name
            // includes the source ID.
            startSync(r2.id, r.bills, r.bills, customersEdit.getGUID(), r2.appId, "Transfer:" + r.id, false);
            if (AppState.activation.isKnownDevice)
                ArbInternet.shareText(this, "", getLang(2131888838) + "\n" + r.id + ">>" + r2.id);
        }
    }

    /**
     * Batch re-activation of at most 100 full, unblocked Windows rows of the current agent that
     * have a key. Each row is loaded into the form and gets a new full key through activate with
     * onlyReload, so no sync or dialog is shown per row.
     */
    public void clickUpdateActive(View v) {
        ArbDbCursor cur = null;
        try {
            showMesAsync(getLang(2131886204));
            String sql = "";
            sql += " select ID, Customer, Name, CustomerGUID, AppID from activates ";

            // Rows whose DateKey starts with the listed prefix are excluded from the batch.
            sql += " where (Key1 <> '') and (IsBlock = 0) and (IsBlockFull = 0) and (Bills like 'full_%')" +
                    " and (AppID = 'com.taldavik.windows') " +
                    " and (Agent = '" + ActivationUtils.agentGuidForDatabase() + "')" +
                    " and (DateKey not like '2024-01-17%')";
            sql += " LIMIT 100 ";

            cur = AppState.activation.db.rawQuery(sql);

            cur.moveToFirst();
            while (cur.isAfterLast() == false) {

                int id = cur.getInt("ID");

                showMesAsync("id: " + id);

                barcodeEdit.setInt(id);
                loadActivation(true, true);

                // The query keeps only Windows rows, so this checks featureF for every row and the
                // Backup value is recomputed by activate.
                featureF.setChecked(cur.getStr("AppID").equals("com.taldavik.windows"));
                activate(true, 0, true);

                cur.moveToNext();
            }
            showMesAsync("End");


        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        } finally {
            // The cursor is closed even when the loop throws; a failure while closing is logged,
            // not rethrown.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }

            }
        }
    }


    /**
     * Asks for confirmation first; the Yes button hands control to ConfirmDialogDispatcher with
     * mode 16.
     */
    public void clickFull(View v) {

        messageText.setText(getLang(R.string.full));

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(getLang(R.string.activation_msg_confirm));
        alert.setCancelable(false);
        alert.setPositiveButton(getLang(R.string.yes), new ConfirmDialogDispatcher(this, 16));
        alert.setNegativeButton(getLang(R.string.no), new DialogButtonListener(19));
        alert.create().show();

    }

    /**
     * Asks for a day count in a numeric field; OK passes that field to DialogClickListener3 with
     * mode 8.
     */
    public void clickDay(View v) {

        messageText.setText("Day");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getLang(2131887032));
        alert.setMessage(getLang(arb.mhm.arbstandard.R.string.arb_days));
        alert.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int margin = 10;
        lp.setMargins(margin, margin, margin, margin);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("");
        alert.setView(input);
        alert.setPositiveButton(getLang(arb.mhm.arbstandard.R.string.arb_ok), new DialogClickListener3(this, input, 8));
        alert.setNegativeButton(getLang(arb.mhm.arbstandard.R.string.arb_cancel), new DialogButtonListener(20));
        alert.create().show();

    }


    /**
     * Deletes the row after the same load and country checks that blocking uses, then starts a
     * sync with action Delete.
     */
    public void clickDelete(View v) {

        messageText.setText(getLang(R.string.delete));

        try {

            UiRunnable2 r = loadActivation(false, true);
            if (r == null) {
                showMesAsync("ID: Error Server");
                return;
            }

            if (checkCountry(r) == false) return;


            String sql = " delete from activates ";

            sql += " where (ID = " + Integer.toString(r.id) + ") ";
            AppState.activation.db.execSQL(sql);

            showMesAsync("Delete: OK " + Integer.toString(r.id));

            startSync(r.id, r.bills, r.bills, customersEdit.getGUID(), r.appId, "Delete", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
            return;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // Request 57 is a device scan handled by handleImei; request 58 is an ID scan, the
            // code set on barcodeEdit in onCreate.
            switch (requestCode) {
                case 57: {
                    if (resultCode == RESULT_OK) {
                        String str = intent.getStringExtra("SCAN_RESULT");

                        // Blank scan text is ignored without a message.
                        if (str.trim().equals(""))
                            return;

                        handleImei(str);


                    } else if (resultCode == RESULT_CANCELED) {
                        showMes(R.string.invalid_IMEI);
                    }
                    break;
                }
                case 58: {
                    if (resultCode == RESULT_OK) {
                        String id = intent.getStringExtra("SCAN_RESULT").trim();

                        // Text that does not start with v3_ goes to showScanInfo. Text that does
                        // is converted with ArbConvert.StrToInt and loaded only when the result is
                        // positive.
                        if (id.indexOf("v3_") != 0) {
                            showScanInfo(id);
                        } else {
                            int idN = ArbConvert.StrToInt(id);
                            if (idN > 0) {
                                barcodeEdit.setInt(idN);
                                loadActivation(true, true);
                            }
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        // On cancel the notes field is used as the scanned text instead.
                        String id = notesEdit.getStr().trim();

                        if (id.indexOf("v3_") != 0) {
                            showScanInfo(id);
                        } else {
                            AppContext.showMessage(R.string.invalid_IMEI);
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc347", ex);
        }
    }

    /**
     * Handles a scanned device payload. It finds the row with that IMEI or inserts a new demo row,
     * then shows the row. For an existing row that has a key and no block flag, it shares an
     * encrypted record of that row.
     */
    public final void handleImei(String scan) {

        ArbDbCursor cur = null;
        try {
            // A payload that cannot be decrypted returns null and stops here silently.
            LicenseRecord p = ActivationUtils.decryptLicense(scan);
            if (p == null) return;

            messageText.setText(p.imei);
            messageText.setText(p.imei2);

            String imei = p.imei.replace("'", "''");

            // Only the first row with this IMEI is used; quotes in the IMEI are doubled for the
            // SQL literal.
            String sql = " select ID, Key1, IsBlock, IsBlockFull, IMEI, Country, Agent, IsSubscription, DeviceGUID, ChangeDevice from activates ";

            sql += " where (IMEI = '" + imei + "') ";

            cur = AppState.activation.db.rawQuery(sql);

            cur.moveToFirst();


            int ID = 0;
            String k1 = "";
            String Country1 = "";
            String Agent = "";
            boolean IsBlock = false;
            boolean IsBlockFull = false;

            if (cur.isAfterLast() == false) {
                ID = cur.getInt("ID");
                k1 = cur.getStr("Key1");
                IsBlock = cur.getBool("IsBlock");
                IsBlockFull = cur.getBool("IsBlockFull");
                Country1 = cur.getStr("Country");
                Agent = cur.getStr("Agent");

            }
            // ID 0 means no row was found, so the variables used in the insert still hold their
            // empty defaults.
            if (ID == 0) {

                sql = "insert into activates (IMEI, IMEI2, AppID, Version, Date, Modify, OrderNumber, Key1, Notes, Name, Phone, Email, Address, Country, Requests, Agent, Customer, OrderID, IsBlock,  IndexBlock, BillCount, Bills, DeviceGUID, IsBlockFull, CountryRegister) ";
                sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ";
                sql += " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ";
                sql += "?, ?, ?, ?, ?)";

                ArbDbStatement s = AppState.activation.db.compileStatement(sql);

                s.bindStr(1, p.imei);
                s.bindStr(2, p.imei2);
                s.bindStr(3, p.appId);
                s.bindStr(4, p.version);
                s.bindDate(5, ArbSQLGlobal.getDateTimeNow());
                s.bindDate(6, ArbSQLGlobal.getDateTimeNow());
                s.bindStr(7, "start");
                s.bindStr(8, k1);
                s.bindStr(9, "");
                s.bindStr(10, p.name);
                s.bindStr(11, p.phone);
                s.bindStr(12, p.email);
                s.bindStr(13, "");
                s.bindStr(14, Country1);
                s.bindInt(15, 0);
                s.bindStr(16, Agent);
                s.bindStr(17, "");
                s.bindStr(18, "No");
                s.bindBool(19, IsBlock);
                s.bindInt(20, 0);
                s.bindInt(21, p.billCount);

                // New rows start with the demo bills value, which setTypeActive reads as the
                // default flag set.
                s.bindStr(22, "demo");
                s.bindGuid(23, "00000000-0000-0000-0000-000000000000");
                s.bindBool(24, false);

                s.bindStr(25, SqlHelpers.countryName(AppStorage.getCountryRegion(true)));

                s.executeInsert();

                // The new ID is read back by IMEI, since the insert result is not used.
                ID = AppState.activation.db.getValueInt("activates", "ID", "(IMEI = '" + imei + "')", 0);
                if (ID != 0)
                    showMesDialog(getLang(R.string.exm_email_sent));
            }
            // Shows the row in the form through the same path as the Get Info button.
            if (ID != 0) {
                barcodeEdit.setInt(ID);
                clickGetInfo(null);
            }
            // A newly inserted row has an empty key, so only an existing active row produces a
            // shared record.
            if (k1.equals("") == false && IsBlock == false && IsBlockFull == false) {
                // The record is semicolon separated: a new GUID, the ID, the key, the country, the
                // agent, today's date and the payload's extra field, with a trailing separator.
                String d1 = "";

                d1 = ArbSQLGlobal.newGuid();
                d1 += ";";
                d1 += ID;

                d1 += ";";

                d1 += k1;
                d1 += ";";

                d1 += Country1;
                d1 += ";";

                d1 += Agent;
                d1 += ";";
                d1 += AppContext.getDateNow();

                d1 += ";";
                d1 += p.extra;
                d1 += ";";

                ArbAES enc = new ArbAES();
                d1 = enc.encrypt(d1, "AES_KEY_PLACEHOLDER");

                ArbInternet.shareText(this, "", d1);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc866", e);
        } finally {
            // The cursor is closed in every case, including the early return after a failed
            // decrypt.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }
            }
        }

    }


    /**
     * Looks up a country for rows that have an address but no country and belong to another agent.
     * The address is appended to a decrypted request prefix and sent with a 30-second timeout. Any
     * non-blank answer is saved to the row and returned; otherwise the current country is
     * returned.
     */
    public final String updateCountry(UiRunnable2 r) {
        try {
            if (r.address.equals("") == false &&
                    (r.country.equals("") == true ||
                            r.country.equals("Not Found") == true) &&
                    AppState.activation.agentGuid.equals(r.agent) == false) {
                String address = AppContext.decrypt("feq9omjtd+hXERnquOcPMdc1ouB+mfUJJeXqCC+DzU/AizTJ1YN6RblWgGCgoTttNnnCvWb5kxbfKhfhHwnu3w==");
                address += r.address;
                String result = ArbInternet.getURL(AppOptions.toLicenseServer(address), "", 30000, false);
                if (result.trim().equals("") == false) {
                    r.country = result.trim();
                    String sql = " update activates set Country = '" + r.country.replace("'", "''") + "' where (ID = " + r.id + ") ";
                    AppState.activation.db.execSQL(sql);
                    showMesAsync("Update Country: " + r.country);
                }
            }

        } catch (Exception ex) {
            // the country lookup is optional; failures keep the stored country
        }
        return r.country;
    }

    /**
     * The notes field is cleared even when shareCredentials throws, so a cancelled scan does not
     * reuse the same text.
     */
    public final void showScanInfo(String id) {
        try {
            String mes = AppState.activation.shareCredentials(this, id);

            messageText.setText(mes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc042", e);
        }
        notesEdit.setText("");
    }

    /**
     * Decodes r.key into the feature check boxes and the info line. It returns true only for a key
     * that is neither google, demo or empty, nor flagged as an app id; loadActivation stores that
     * result as r.isFull.
     */
    public final boolean setTypeActive(UiRunnable2 r) {
        ArbGlobal.addMes("setTypeActive: " + r.key);
        if (r.isWindows == false)
            featureC.setText(getLang(R.string.backup_34) + " " + r.appName);
        boolean googleDemo = false;
        String bStr = "";
        // Keys with no flag content get a fixed default whose first digit is 1.
        if (r.key.equals("google") || r.key.equals("demo") || r.key.equals("")) {
            bStr = "10000000";
            googleDemo = true;
        } else {
            bStr = ActivationUtils.toBinaryKey(r.key);
        }

        // Padding to 24 digits gives parseFlags a complete pattern; "10000000" becomes a 1
        // followed by 23 zeros.
        while (bStr.length() < 24) {
            bStr += "0";
        }
        ArbGlobal.addMes("binaryStr: " + bStr);
        LicenseFlags p = ActivationUtils.parseFlags(bStr);

        featureL.setChecked(p.isMasterMandatory);
        accountBox.setChecked(p.isCategoriesMandatory);

        posBox.setChecked(p.isPrintingMandatory);
        featureO.setChecked(p.isSharedMandatory);

        featureR.setChecked(p.isTechSupportMandatory);
        featureS.setChecked(p.isKitchenPrintMandatory);
        featureT.setChecked(p.isExpiredMandatory);
        featureU.setChecked(p.isManyInvoicesMandatory);
        featureV.setChecked(p.isScheduleRunMandatory);
        featureW.setChecked(p.isMenuMandatory);
        featureX.setChecked(p.isObsolete);
        featureY.setChecked(p.isStocksMandatory);
        featureZ.setChecked(p.isDistributionsMandatory);
        featureA.setChecked(p.isAccountingMandatory);
        featureB.setChecked(p.isPackagesMandatory);
        featureC.setChecked(p.isFullVersionMandatory);
        featureD.setChecked(p.isRestaurantMandatory);
        featureE.setChecked(p.isDeliveryMandatory);
        featureF.setChecked(p.isScreenMandatory);
        featureG.setChecked(p.isOrdersMandatory);
        featureP.setChecked(p.isMultiUserMandatory);
        featureQ.setChecked(p.isNoSyncMandatory);

        // Windows rows show the maintenance buttons; other rows hide them.
        setButtonsVisible(r.isWindows);

        // For google and demo keys featureA is also checked, unless the agent value equals one
        // literal or the database name contains "saudi".
        if (googleDemo) {
            if (AppState.activation.agentGuid.equals("Nabil Karam") == false &&
                    AppContext.getDatabase().getDatabaseName().contains("saudi") == false)
                featureA.setChecked(true);
        }


        if (googleDemo) {
            infoText.setText(r.appName + "\n" + getLang(R.string.backup_33));
        } else if (p.isAppId) {
            // For an app-id key the last 10 characters are shown, which for a day key is its end
            // date.
            if (r.key.length() > 10)
                infoText.setText(r.appName + "\n" + getLang(2131887032) + "\n" + r.key.substring(r.key.length() - 10));
            else
                infoText.setText(r.appName + "\n" + getLang(2131887032));

        } else {
            infoText.setText(r.appName + "\n" + getLang(R.string.appstore_msg165));
        }

        return !googleDemo && !p.isAppId;
    }


    /**
     * Encodes the check boxes as a hex flag string; an empty result means the selection is not
     * allowed. ProductCode1 is true for day keys and false for full keys.
     */
    public final String buildFlags(UiRunnable2 r, boolean ProductCode1) {
        // At least one base option is required: one of four boxes on Windows, or featureC
        // elsewhere.
        if ((r.isWindows &&
                accountBox.isChecked() == false &&
                posBox.isChecked() == false &&
                featureO.isChecked() == false &&
                featureR.isChecked() == false) ||
                (r.isWindows == false &&
                        featureC.isChecked() == false)
        )
            return "";


        // On Windows, featureO cannot be combined with any of the listed boxes; the user is told
        // and nothing is built.
        if (r.isWindows &&
                featureO.isChecked() &&
                (
                        accountBox.isChecked() ||
                                posBox.isChecked() ||
                                featureR.isChecked() ||
                                featureS.isChecked() ||
                                featureT.isChecked() ||
                                featureU.isChecked() ||
                                featureX.isChecked() ||
                                featureY.isChecked() ||
                                featureV.isChecked() ||
                                featureW.isChecked() ||
                                featureG.isChecked() ||
                                featureP.isChecked() ||
                                featureQ.isChecked()
                )
        ) {
            showMes(R.string.arb_hall);
            return "";
        }

        // each check box appends one binary digit, the result is sent as hex
        String str = "1" + ArbConvert.BoolToSql(ProductCode1);
        // The order of these calls fixes each option's digit position and must stay in step with
        // parseFlags; two leading digits plus 22 boxes give 24 digits.
        str = app.print.TemplateNames.g(featureL, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(accountBox, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(posBox, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureR, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureS, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureT, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureU, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureX, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureY, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureZ, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureA, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureC, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureB, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureV, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureD, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureW, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureE, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureF, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureG, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureO, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureP, SqlHelpers.newBuilderOne(str));
        str = app.print.TemplateNames.g(featureQ, SqlHelpers.newBuilderOne(str));

        // Padding is on the right, so a short string keeps its leading digits in place: "11"
        // becomes 24 digits, which is hex c00000.
        while (str.length() < 24) {
            str = str.concat("0");
        }
        try {
            // A string containing anything other than 0 and 1 fails to parse; the error text is
            // shown and an empty string is returned.
            return Long.toHexString(Long.parseLong(str, 2)).toLowerCase();
        } catch (Exception e) {
            showMesAsync(e.getMessage());
            return "";
        }
    }
}
