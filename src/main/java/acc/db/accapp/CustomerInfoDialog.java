/*
 * Builds and shows the customer information dialog. The constructor fills the name, phone and
 * email fields from AppOptions, wires the buttons and links to shared listener classes, starts a
 * picture task, and then starts a worker thread through refresh. The static helpers take a dialog
 * instance and read its fields. saveSettings copies the edited fields back to AppOptions.
 * shareCustomer and openCustomerPage both need a non-zero customer id, and openCustomerPage also
 * adds the active ids that getActiveIds lists from an MSSQL database. The listeners and threads
 * created here receive this instance, and they reach its views through the public fields.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSecurity;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbWebView;

public final class CustomerInfoDialog {
    public final AccountBaseActivity activity;
    public LocalizedDialog dialog;
    public Button actionButton;
    public ArbDBEditText idField;
    public ArbDBEditText nameField;
    public ArbDBEditText phoneField;
    public ArbDBEditText addressField;
    public TextView statusView;
    public ImageView photoView;
    public ProgressDialog progressDialog;
    public int refreshLogo = 0;
    public boolean up = false;
    /**
     * How often the phone-state permission was asked for from this dialog.
     */
    public int permissionAsks = 0;
    /**
     * The screen that opened the dialog (the same as activity); the worker threads post to it.
     */
    public final AccountBaseActivity owner;
    /**
     * The message line under the fields: a failed check, no id received, the server's notice.
     */
    public TextView messageText;
    /**
     * Set when the check returned no customer id for this device (SyncStatusTask); a long press
     * on the id button then offers the registration QR code.
     */
    public boolean emptyResult;

    public CustomerInfoDialog(AccountBaseActivity host) {
        this.activity = host;
        this.owner = host;
        // All construction steps share one try block. Any exception is logged as DB050, and every
        // field assigned after that point stays null, so the static helpers can receive a
        // half-built instance.
        try {
            // The caption joins the translated company name, the program name and the installed
            // version name.
            String caption = AppContext.translate(R.string.company_name) + ": " +
                    AppContext.translate(R.string.AccountExpert) + " " +
                    ArbSystem.getVersionName(host);
            // An expired license triggers a security reload on the main activity before any view
            // is created.
            if (LicenseManager.isLicenseExpired()) {
                AppContext.mainActivity.reloadSecurity();
            }
            this.dialog = new LocalizedDialog(host, R.layout.dialog_customer_info, 0);
            this.dialog.setCaption(caption);
            TextView pictureView = this.dialog.findViewById(R.id.company_pic_define);
            this.statusView = (TextView) this.dialog.findViewById(R.id.mobile_info_text);
            this.messageText = (TextView) this.dialog.findViewById(R.id.customer_info_message);
            // The picture task starts before the remaining fields are assigned. It receives this
            // instance and the picture text view.
            BackgroundTask3 task = new BackgroundTask3(this, pictureView, 0);
            task.start();
            this.idField = this.dialog.findViewById(R.id.customer_info_id);
            // The id field starts empty and read-only, while name, phone and email are prefilled
            // from AppOptions. shareCustomer and openCustomerPage read the id with getInt and
            // refuse 0.
            this.idField.setText("");
            this.idField.setReadOnly();
            this.idField.setTextColor(-16738752);
            this.idField.setOnClickListener(new ContactDialogClickListener(this, 1));
            this.statusView.setText(host.getLang(R.string.checking));
            this.nameField = this.dialog.findViewById(R.id.customer_info_customer);
            this.nameField.setText(AppOptions.customerRegister);
            this.photoView = (ImageView) this.dialog.findViewById(R.id.logo_pic);
            this.phoneField = (ArbDBEditText) this.dialog.findViewById(R.id.customer_info_mobile);
            this.phoneField.setText(AppOptions.phoneRegister);
            this.addressField = (ArbDBEditText) this.dialog.findViewById(R.id.customer_info_email);
            this.addressField.setText(AppOptions.emailRegister);
            this.actionButton = this.dialog.findViewById(R.id.button_get_id);
            // Each action control gets an Integer tag and the same listener kind 0. The id button
            // also gets a long-click listener, and the id field has its own click listener of kind
            // 1.
            this.actionButton.setTag(1);
            this.actionButton.setOnClickListener(new ContactDialogClickListener(this, 0));
            this.actionButton.setOnLongClickListener(new ItemLongClickListener(this, 2));
            Button b = (Button) this.dialog.findViewById(R.id.button_test_all);
            b.setTag(0);
            b.setOnClickListener(new ContactDialogClickListener(this, 0));
            b = (Button) this.dialog.findViewById(R.id.button_send_info);
            b.setTag(12);
            b.setOnClickListener(new ContactDialogClickListener(this, 0));
            ImageView img = (ImageView) this.dialog.findViewById(R.id.button_share_customer);
            img.setTag(2);
            img.setOnClickListener(new ContactDialogClickListener(this, 0));
            img.setVisibility(View.GONE);
            img = (ImageView) this.dialog.findViewById(R.id.button_open_page);
            img.setTag(16);
            img.setOnClickListener(new ContactDialogClickListener(this, 0));
            boolean display = false;
            try {
                String key = ArbSecurity.getIMEI(host);
                if (key.contains("NotAll")) {
                    display = true;
                }
            } catch (SecurityException ex) {
                ArbGlobal.addError("DB413", ex);
                display = true;
            }
            if (display) {
                img.setVisibility(View.VISIBLE);
            }
            img.setVisibility(View.GONE);
            Button btn = (Button) this.dialog.findViewById(R.id.button_update_apk);
            btn.setTag(15);
            btn.setOnClickListener(new ContactDialogClickListener(this, 0));
            // The buttons screen is made visible only when the license is valid and appType is 1,
            // 3, 4 or 5. In every other case it keeps the visibility set by the layout.
            if ((!LicenseManager.isLicenseExpired())) {
                int type = AppStorage.appType;
                if (type == 1 || type == 4 || type == 5 || type == 3) {
                    this.dialog.findViewById(R.id.customer_info_buttons_screen).setVisibility(View.VISIBLE);
                }
            }
            this.dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before refresh(false) starts the worker thread, and the dismiss
            // listener is attached only after both.
            this.dialog.show();
            refresh(false);
            this.dialog.setOnDismissListener(new DismissDispatcher(this, 0));
            TextView linkView = this.dialog.findViewById(R.id.website_Name);
            ImageView imgView = (ImageView) this.dialog.findViewById(R.id.website_pic);
            // For both the website entry (kind 3) and the facebook entry (kind 2), the text and
            // the picture get the same listener kind, so either view leads to the same action.
            linkView.setOnClickListener(new ContactDialogClickListener(this, 3));
            imgView.setOnClickListener(new ContactDialogClickListener(this, 3));
            linkView = this.dialog.findViewById(R.id.facebook_Name);
            imgView = (ImageView) this.dialog.findViewById(R.id.facebook_pic);
            linkView.setOnClickListener(new ContactDialogClickListener(this, 2));
            imgView.setOnClickListener(new ContactDialogClickListener(this, 2));
        } catch (Exception ex) {
            ArbGlobal.addError("DB050", ex);
        }
    }

    /**
     * Trims the three text fields into AppOptions and then persists them. If an exception occurs
     * after the first assignment, AppOptions is left partly updated and unsaved, and the error is
     * logged as DB051.
     */
    public static void saveSettings(CustomerInfoDialog info) {
        try {
            AppOptions.customerRegister = info.nameField.getText().toString().trim();
            AppOptions.phoneRegister = info.phoneField.getText().toString().trim();
            AppOptions.emailRegister = info.addressField.getText().toString().trim();
            AppOptions.saveSettings();
        } catch (Exception e) {
            ArbGlobal.addError("DB051", e);
        }
    }

    public static void shareCustomer(CustomerInfoDialog info) {
        try {
            int custId = info.idField.getInt();
            // A zero id shows register_customer_error, and nothing is shared.
            if (custId == 0) {
                AppContext.showMessage(R.string.register_customer_error);
                return;
            }
            String caption = AppContext.translate(R.string.caption_program) + ": " +
                    AppContext.translate(R.string.AccountExpert);
            // The shared text has three lines: the translated caption, a dashed rule, and the id
            // on its own line. For id 42 it ends with a newline followed by 42.
            String body = caption + "\n" +
                    "-------------------------------";
            body += "\n" + custId;
            ArbInternet.shareText(info.activity, body, "");
        } catch (Exception e) {
            ArbGlobal.addError("DB053", e);
        }
    }

    public static void openCustomerPage(CustomerInfoDialog info) {
        AccountBaseActivity host = info.activity;
        try {
            int custId = info.idField.getInt();
            if (custId == 0) {
                AppContext.showMessage(R.string.register_customer_error);
                return;
            }

            LocalizedDialog dialog = new LocalizedDialog(host, R.layout.dialog_company_options, arb.mhm.arbstandard.R.string.arb_instruction, 4);
            String caption = AppContext.translate(R.string.User) + ": " +
                    Integer.toString(custId);
            dialog.setCaption(caption);
            // The address is the decrypted host plus the customer query. For id 42 on an
            // auto-Arabic device with active ids 3;8; the query becomes
            // ?ty=cust&id=42&hl=ar&list=3;8;, with hl always placed before list.
            String link = "https://" + AppContext.decrypt(
                    "qEtBOK+TEpdsQiTcbD6j2R58u4MLm6CjKIT5jMJWEUc=") +
                    "/?ty=cust&id=" + Integer.toString(custId);
            String activeIds = getActiveIds();
            if (ArbInfo.isAutoArabic(host)) {
                link += "&hl=ar";
            }
            if (!activeIds.equals("")) {
                link = link + "&list=" + activeIds;
            }
            ArbWebView forumView = dialog.findViewById(R.id.webView1);
            // Long presses on the page are switched off and give no haptic feedback.
            forumView.setOnLongClickListener(new ActionLongClickListener(0));
            forumView.setLongClickable(false);
            forumView.setHapticFeedbackEnabled(false);
            // The finished address goes through AppOptions.toLicenseServer before it is loaded.
            forumView.loadUrl(AppOptions.toLicenseServer(link));
            LinearLayout closeButton = dialog.findViewById(R.id.buttonPane);
            closeButton.setVisibility(View.VISIBLE);
            // The button pane is made visible and closes the page dialog when clicked.
            closeButton.setOnClickListener(new DialogCloseListener(dialog, 0));
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB053", e);
        }
    }

    /**
     * Joins the ActiveID of every row returned by proListActiveID, each followed by a semicolon,
     * so rows 3 and 8 give 3;8;. It returns an empty string when there is no database, when the
     * database is not MSSQL, when there are no rows, or when the query fails. A failure is logged
     * as DB011 and drops any partial text. The cursor is closed in finally whenever it was opened.
     */
    public static String getActiveIds() {
        if (AppContext.getDatabase() != null &&
                AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(
                        " exec proListActiveID ");
                cursor.moveToFirst();
                String result = "";
                while (!cursor.isAfterLast()) {
                    result += cursor.getStr("ActiveID") + ";";
                    cursor.moveToNext();
                }
                return result;
            } catch (Exception ex) {
                ArbGlobal.addError("DB011", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * With withProgress true, an indeterminate progress dialog is stored in progressDialog before
     * ActionThread3 starts, so it already exists while the thread runs. The constructor passes
     * false and shows no progress. If showing the dialog or starting the thread throws, the error
     * is logged as DB055 and no thread runs.
     */
    public final void refresh(boolean withProgress) {
        try {
            if (withProgress) {
                this.progressDialog = ProgressDialog.show(
                        activity, "", AppContext.translate(
                                R.string.accessing_internet), true);
            }
            Thread thread = new ActionThread3(withProgress, 0, this);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("DB055", e);
            return;
        }
    }
}
