/*
 * Base list adapter for editable account lines. Subclasses supply reloadData; this class holds the
 * rows, the display flags and the widgets of one edit dialog. showDialog opens that dialog for
 * rows[position], hides the sections the flags switch off, copies the row's fields into the
 * editors and attaches listeners built with this adapter. The editor fields stay assigned after
 * the dialog opens, and loaded marks a dialog whose setup finished. formatNumber and formatPrice
 * use the context's formatting when a context exists, and otherwise the AppStorage defaults.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class AccountEditAdapter extends BaseAdapter {
    public ItemData[] rows;
    public String filter = "";
    public ChangeTrackingActivity context;
    public boolean showCode = true, showNote = true,
            showCost = false, showCurrency = false, enabled = true, readOnly = false, showDebit = false,
            showCredit = false, changed = false, busy = false;
    public String defaultGuid = "00000000-0000-0000-0000-000000000000";
    public boolean hasTotal = false;
    public double rate = 1;
    public int mode = 0, count = 0;
    public int firstIndex = -1, secondIndex = -1;
    /**
     * Static, so one selected index is shared by every adapter instance rather than kept per list.
     */
    public static int selectedIndex = -1;
    public LocalizedDialog dialog;
    public AccountsEdit accountsEdit;
    public int position = -1, previousPosition = -1;
    public boolean loaded = false;
    public int lastPosition = -1;
    public ListView listView;
    public static final String[] cachedNames = new String[100];
    public ArbDBEditText nameEdit, codeEdit, noteEdit, debitEdit, creditEdit;
    public CostEdit costEdit;
    public ArbDBEditTotal totalEdit;
    public CurrencySpinner currencySpinner;

    public abstract void reloadData();

    /**
     * Requires position to be a valid index into rows. With position still -1, the first rows
     * access throws, the exception is logged as Acc702, and the dialog stays unshown with loaded
     * unchanged.
     */
    public final void showDialog() {
        try {
            // Returning early while a dialog is showing stops a second call from stacking another
            // dialog over the first.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            dialog = new LocalizedDialog(context, R.layout.dialog_account_line, R.string.dialog_item_edit);
            dialog.applyAutoArabicLayout(true);
            if (!this.showCode) {
                this.dialog.findViewById(R.id.dialog_d4).setVisibility(View.GONE);
            }
            if (!this.showNote) {
                this.dialog.findViewById(R.id.dialog_b4).setVisibility(View.GONE);
            }
            // With hasTotal set, the debit and credit rows are both hidden whatever showDebit and
            // showCredit say.
            if (!this.showDebit || this.hasTotal) {
                this.dialog.findViewById(R.id.dialog_f8).setVisibility(View.GONE);
            }
            if (!this.showCredit || this.hasTotal) {
                this.dialog.findViewById(R.id.dialog_f6).setVisibility(View.GONE);
            }
            if (!this.showCost) {
                this.dialog.findViewById(R.id.dialog_b7).setVisibility(View.GONE);
            }
            this.accountsEdit = this.dialog.findViewById(R.id.dialog_a2);
            this.accountsEdit.labelView = this.dialog.findViewById(R.id.dialog_text);
            this.accountsEdit.loadPostableAccounts(this.context);
            // Row fields map onto editors as follows: barcode to the account, price to nameEdit,
            // cost to codeEdit, minPrice to debit, discount to credit, category to note, taxGuid
            // to the cost center, guid to the currency and rate to the total.
            this.accountsEdit.setGUID(this.rows[this.position].barcode);
            this.nameEdit = this.dialog.findViewById(R.id.dialog_name);
            this.nameEdit.setText(this.formatNumber(this.rows[this.position].price, true));
            this.codeEdit = this.dialog.findViewById(R.id.dialog_code);
            this.codeEdit.setText(this.formatNumber(this.rows[this.position].cost, true));
            this.debitEdit = this.dialog.findViewById(R.id.dialog_debit);
            this.debitEdit.setText(this.formatNumber(this.rows[this.position].minPrice, true));
            this.creditEdit = this.dialog.findViewById(R.id.dialog_credit);
            this.creditEdit.setText(this.formatNumber(this.rows[this.position].discount, true));
            this.noteEdit = this.dialog.findViewById(R.id.dialog_note);
            this.noteEdit.setText(this.rows[this.position].category);
            this.costEdit = this.dialog.findViewById(R.id.dialog_c2);
            // The cost list is loaded with the narrower condition (visible, not the parent of
            // another cost, Type not 1); afterwards whereClause holds only the IsView condition.
            this.costEdit.loadCosts(context, " (IsView = 1)  and (Cost.GUID not in (select ParentGUID from Cost)) and (Type <> 1)");
            costEdit.whereClause = "(IsView=1)";
            costEdit.setGUID(rows[position].taxGuid);
            this.currencySpinner = this.dialog.findViewById(R.id.dialog_c3);
            this.totalEdit = this.dialog.findViewById(R.id.dialog_total);
            // Each listener gets this adapter plus a code: 0 for nameEdit, 1 for codeEdit and 9
            // for the currency spinner.
            this.nameEdit.addTextChangedListener(new AccountEditClearWatcher(this, 0));
            this.codeEdit.addTextChangedListener(new AccountEditClearWatcher(this, 1));
            this.currencySpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 9));
            if (!this.showCurrency) {
                this.dialog.findViewById(R.id.line_currency).setVisibility(View.GONE);
            }
            Button ok = this.dialog.findViewById(R.id.id_positive);
            // Both buttons share listener code 16 and differ only in their tag, 1 for OK and 0 for
            // close.
            ok.setTag(1);
            ok.setOnClickListener(new ClickActionListener(this, 16));
            Button close = this.dialog.findViewById(R.id.id_negative);
            close.setTag(0);
            close.setOnClickListener(new ClickActionListener(this, 16));
            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.show();
            // The currency list is loaded and selected, and the total filled, only after show().
            this.currencySpinner.loadCurrencies(this.context, false, false);
            this.currencySpinner.selectByGuid(this.rows[this.position].guid);
            this.totalEdit.setText(this.formatNumber(this.rows[this.position].rate, true));
            // Set only when every step above succeeded, since any exception jumps past it.
            this.loaded = true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc702", ex);
        }
    }

    public final String formatNumber(double value, boolean separator) {
        if (this.context == null) {
            return AppStorage.formatDecimal(value, separator);
        } else {
            return this.context.priceNoneFormat(value, separator);
        }
    }

    public final String formatPrice(double value) {
        if (this.context == null) {
            return AppStorage.formatAmount(value, false);
        } else {
            return this.context.priceFormat(value);
        }
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }
}
