/*
 * Shows a reconciliation screen for one account, taken from the AccountGUID extra, and loads its
 * list on a background task. It also offers a balance dialog that sums posted debit and credit up
 * to a chosen date. onCreate wires the views, locks the account editor and calls loadReport;
 * reload runs that same load again. showBalanceDialog builds the dialog, stores its views in
 * fields and then calls refreshBalances, which reads those fields, so the dialog must exist before
 * any refresh. The dialog's account is copied from the screen's account editor and cannot be
 * edited there.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class ReconciliationBalance extends ScreenBaseActivity {

	public AccountsEdit accountEdit;
	public CalendarEdit dateEdit;
	/**
	 * Tag values put on the dialog buttons: NONE on cancel and EDIT_INSERT on save.
	 */
	public static final int NONE = 0;
	private static final int EDIT_INSERT = 1;

	/**
	 * Dialog views are held in fields because refreshBalances reads them after showBalanceDialog
	 * creates them; each new dialog replaces them.
	 */
	public LocalizedDialog balanceDialog;
	public AccountsEdit dialogAccountEdit;
	public CalendarEdit dialogDateEdit;
	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;
	public ArbDBEditText balanceEdit;
	public ArbDBEditText filterEdit;
	public ListView balanceList;

	/**
	 * Last sums read by refreshBalances; both stay zero until the first refresh.
	 */
	public double totalDebit = 0;
	public double totalCredit = 0;

	public MultiListAdapter reportInfo;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reconciliation_balance_screen);

		try {
			setLayoutColorAndLang();

			String filterGUID = getExtrasGUID("AccountGUID");
			((ImageView) findViewById(R.id.print_reconciliation_image)).setOnClickListener(new ActivityClickListener(this, 0));
			((ImageView) findViewById(R.id.reconciliation_balances_image)).setOnClickListener(new ReconciliationClickListener(this, 2));

			ImageView returnImage = (ImageView) findViewById(R.id.return_main_image);
			returnImage.setOnClickListener(new ActivityClickListener(this, 1));
			returnImage.setOnLongClickListener(new LongClickConfirmListener(this, 0));

			// The extra balances section is made visible only for application types 1 and 5; for
			// other types it keeps the visibility set by the layout.
			if(AppStorage.appType == 1 || AppStorage.appType == 5) {
				findViewById(R.id.reconciliation_balances_lay).setVisibility(View.VISIBLE);
			}

			LinearLayout lay = (LinearLayout) findViewById(R.id.total_group_list_lay);
			lay.setOnClickListener(new ReconciliationClickListener(this, 0));
			lay.setVisibility(View.VISIBLE);
			ImageView icon = (ImageView) findViewById(R.id.reconciliation_list_image);
			icon.setImageResource(R.mipmap.amount_icon);

			dateEdit = (CalendarEdit) findViewById(R.id.action_date_edit);
			dateEdit.bindHost(this);

			accountEdit = (AccountsEdit) findViewById(R.id.account_edit);
			// The account list is loaded before the GUID from the extra is set, and the editor is
			// then made read-only, so the screen stays on the passed account.
			accountEdit.loadLeafAccounts(this);
			accountEdit.setGUID(filterGUID);
			accountEdit.setReadOnly();
			// With the all-zero GUID the screen shows the not-enough-data message and closes
			// before the list is looked up or a report is started.
			if(accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.There_are_not_enough_data_to_create_the_report);
				finish();
				return;
			}

			balanceList = (ListView) findViewById(R.id.balance_list);

			TextView total_group_text = (TextView) findViewById(R.id.total_groups_text);
			total_group_text.setText(getLang(R.string.Total_ammount));
			total_group_text.setOnClickListener(new MenuClickListener(6));
			total_group_text.setOnLongClickListener(new LongClickConfirmListener(this, 1));

			// The load runs last, after the account and date editors are set up, because
			// loadReport reads both of them.
			loadReport();
		} catch(Exception exception) {
			ArbGlobal.addError("Acc804", exception);
		}
	}


	/** Loads the reconciliations again (after one was confirmed or deleted). */
	public final void reload() {
		loadReport();
	}

	/**
	 * Reads the account and date on the calling thread and hands them to BackgroundTask2 together
	 * with an indeterminate progress dialog. The method returns at once, and nothing here
	 * dismisses that dialog.
	 */
	public final void loadReport() {
		String accountGUID = accountEdit.getGUID();
		String dateTime = dateEdit.getDate();

		ProgressDialog loadDialog = ProgressDialog.show(this, "", getLang(R.string.Please_wait), true);

		BackgroundTask2 loadThread = new BackgroundTask2(this, accountGUID, dateTime, loadDialog);
		loadThread.start();
	}


	public final void showBalanceDialog() {
		try {
			// An already open dialog makes this return, so repeated taps neither stack dialogs nor
			// overwrite the fields the open one is using.
			if(balanceDialog != null && balanceDialog.isShowing())
				return;

			balanceDialog = new LocalizedDialog(this, R.layout.account_balance_dialog, R.string.Balance);
			balanceDialog.setAutoArabic2(true);

			dialogAccountEdit = (AccountsEdit) balanceDialog.findViewById(R.id.account_edit);
			dialogAccountEdit.loadLeafAccounts(this);
			dialogAccountEdit.setGUID(accountEdit.getGUID());
			dialogAccountEdit.setReadOnly();

			dialogDateEdit = (CalendarEdit) balanceDialog.findViewById(R.id.action_date_edit);
			dialogDateEdit.bindHost(this);

			debitEdit = (ArbDBEditText) balanceDialog.findViewById(R.id.currency_debit_edit);
			// The amount fields start empty and read-only, and only refreshBalances fills them;
			// the filter field stays editable.
			debitEdit.setText("");
			debitEdit.setReadOnly();

			creditEdit = (ArbDBEditText) balanceDialog.findViewById(R.id.currency_credit_edit);
			creditEdit.setText("");
			creditEdit.setReadOnly();

			balanceEdit = (ArbDBEditText) balanceDialog.findViewById(R.id.total_balance_edit);
			balanceEdit.setText("");
			balanceEdit.setReadOnly();

			filterEdit = (ArbDBEditText) balanceDialog.findViewById(R.id.filter_text_edit);
			filterEdit.setText("");

			Button dialogSave = (Button) balanceDialog.findViewById(R.id.ok_button);
			// Save carries EDIT_INSERT and cancel carries NONE as view tags, alongside the action
			// codes 3 and 1 given to their listeners.
			dialogSave.setTag(EDIT_INSERT);
			dialogSave.setOnClickListener(new ReconciliationClickListener(this, 3));

			Button dialogCancel = (Button) balanceDialog.findViewById(R.id.cancel_button);
			dialogCancel.setTag(NONE);
			dialogCancel.setOnClickListener(new ReconciliationClickListener(this, 1));

			// Balances are filled once for the dialog's starting date before the watcher is
			// attached to the date editor.
			refreshBalances();
			dialogDateEdit.addTextChangedListener(new SwitchTextWatcher(this, 11));

			// Touching outside the dialog does not close it.
			balanceDialog.setCanceledOnTouchOutside(false);
			balanceDialog.show();
		} catch(Exception exception) {
			ArbGlobal.addError("Acc708", exception);
		}
	}


	/**
	 * Sums debit and credit over all entry lines of the dialog account whose entry date is on or
	 * before the dialog date, skipping entries with IsRecycleBin set. It shows debit, credit and
	 * their difference, so debit 500 and credit 320 show a balance of 180. showBalanceDialog must
	 * have set the dialog fields first; any error is logged under Acc708.
	 */
	public final void refreshBalances() {
		try {
			String accountGUID = dialogAccountEdit.getGUID();
			// The all-zero GUID runs no query and leaves the shown amounts untouched.
			if(accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				return;

			String exeTxt = " select sum(EntryBondsItems.Debit) as Debit , sum(EntryBondsItems.Credit) as Credit" +
					" from EntryBonds " +
					" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					" where EntryBondsItems.AccountGUID = " + quoteLiteral(accountGUID) +
					" and EntryBonds.Date <= " + quoteLiteral(dialogDateEdit.getDate()) +
					" and EntryBonds.IsRecycleBin = 0 ";

			ArbDbCursor bondRow = null;
			try {
				bondRow = AppContext.getDatabase().rawQuery(exeTxt);
				bondRow.moveToFirst();
				if(!bondRow.isAfterLast()) {
					totalDebit = bondRow.getDouble("Debit");
					totalCredit = bondRow.getDouble("Credit");
				}
				debitEdit.setText(AppStorage.formatAmount(totalDebit, false));
				creditEdit.setText(AppStorage.formatAmount(totalCredit, false));
				balanceEdit.setText(AppStorage.formatAmount(totalDebit - totalCredit, false));
			} finally {
				// The cursor is closed even when reading or formatting throws.
				if(bondRow != null)
					bondRow.close();
			}
		} catch(Exception exception) {
			ArbGlobal.addError("Acc708", exception);
		}
	}

	/**
	 * Wraps a value in single quotes for the SQL text and doubles each embedded quote, so a'b
	 * becomes 'a''b' and null becomes ''.
	 */
	private static String quoteLiteral(String value) {
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}
}
