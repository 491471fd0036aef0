/*
 * Shows the branch synchronization settings: a connection-mode spinner, sync checkboxes and two
 * numeric fields, all backed by static AppOptions fields. onCreate binds the views, hides or
 * disables some of them by app type, connection type and licence state, loads the options into the
 * views and wires the OK button to SyncSaveClickListener. onSettingsLoaded copies the views back
 * into the same AppOptions fields that loadCheckboxes reads, so the two lists must stay in step.
 * saveVersionCode is a static helper that replaces one VersionCode row in the Offline table.
 */
package acc.db.accapp;

import acc.db.acclib.ConnectionModeSpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class SettingSync extends SettingsActivity
{
    /**
     * Its selected index is stored in AppOptions.syncWifi, restored by loadCheckboxes and written
     * back by onSettingsLoaded.
     */
    public ConnectionModeSpinner connectionMode;
    public CheckBox syncAllowed;
    public CheckBox syncEnabled;

	public CheckBox syncOnStart;
	public CheckBox syncOnExit;
	public CheckBox syncOffline;
	public CheckBox syncInvoices;
	public CheckBox syncPayments;
	public CheckBox syncParts;
	public CheckBox syncCustomers;
	public CheckBox syncHistory;
	public CheckBox syncImages;
	public CheckBox syncLog;

	/**
	 * Whole numbers kept in AppOptions.minuteInterval and, for the retry field below,
	 * AppOptions.retryCount.
	 */
	public ArbDBEditText syncIntervalMinutes;

	public ArbDBEditText syncRetryCount;

	public final void loadCheckboxes()
	    {
		// Dereferences every field, so it may only run after onCreate's findViewById calls. Each
		// option set here needs a matching read-back in onSettingsLoaded, or a user change to it
		// would not be saved.
		syncEnabled.setChecked(AppOptions.enableSync);
		syncAllowed.setChecked(AppOptions.allowSync);
		syncOnStart.setChecked(AppOptions.isSyncStartup);
		syncPayments.setChecked(AppOptions.syncPayments);
		syncLog.setChecked(AppOptions.syncLog);
		syncImages.setChecked(AppOptions.syncImages);
		syncOnExit.setChecked(AppOptions.syncOnExit);
		syncInvoices.setChecked(AppOptions.syncInvoices);
		syncCustomers.setChecked(AppOptions.syncCustomers);
		syncIntervalMinutes.setInt(AppOptions.minuteInterval);
		syncRetryCount.setInt(AppOptions.retryCount);
		syncOffline.setChecked(AppOptions.syncOffline);
		syncHistory.setChecked(AppOptions.syncHistory);
		syncParts.setChecked(AppOptions.syncParts);

		connectionMode.setIndex(AppOptions.syncWifi);
	    }

	public final void updateVisibility()
	    {
		// swtLoadImages stays shown only when appType is 1 or 4 and the connection type is
		// SQLite2; for example, appType 1 on any other connection type is hidden by the second
		// check.
		if(AppStorage.appType != 1 && AppStorage.appType != 4)
			findViewById(R.id.swtLoadImages).setVisibility(View.GONE);

		if(AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2)
			findViewById(R.id.swtLoadImages).setVisibility(View.GONE);

		if(AppStorage.appType == 5)
			syncHistory.setVisibility(View.GONE);

		// An expired licence disables rather than hides these two boxes, so they still show their
		// stored state and onSettingsLoaded reads that state back unchanged.
		if(LicenseManager.isLicenseExpired())
        	{
			syncInvoices.setEnabled(false);
			syncCustomers.setEnabled(false);
        	}
	    }

	/**
	 * الدالة التي يتم استدعائها عند فتح الشاشة
	 *
	 * @param savedInstanceState بروفايل الشاشة التلقائي
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	    {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_sync);

		try
			{
			ImageView imgClose = (ImageView)findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new CardActionClickListener(this, 2));

			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(R.string.SyncWithBranch);
			txtTitle.setOnClickListener(new MenuClickListener(6));
			txtTitle.setOnLongClickListener(new LongClickConfirmListener(SettingSync.this, 1));

			connectionMode = (ConnectionModeSpinner)findViewById(R.id.connectionMode);
			// Filling the spinner has its own try, so a failure here is logged as Acc229 and
			// binding goes on.
			try
				{
				connectionMode.initSimpleAdapter(this,null,SpinnerItems.connectionModeItems);
				}
			catch(Exception ex)
				{
				ArbGlobal.addError("Acc229",ex);
				}

			setLayoutColorAndLang();

			syncEnabled = (CheckBox)findViewById(R.id.swtSyncEnable);
			syncAllowed = (CheckBox)findViewById(R.id.swtSyncAllow);
			syncInvoices = (CheckBox)findViewById(R.id.swtSyncInvoices);
			syncCustomers = (CheckBox)findViewById(R.id.swtSyncCustomers);
			syncOffline = (CheckBox)findViewById(R.id.swtSyncOffline);
			syncHistory = (CheckBox)findViewById(R.id.swtSyncHistory);
			syncParts = (CheckBox)findViewById(R.id.swtSyncParts);
			syncIntervalMinutes = (ArbDBEditText)findViewById(R.id.edtSyncMinutes);
			syncRetryCount = (ArbDBEditText)findViewById(R.id.edtSyncRetry);
			syncOnStart = (CheckBox)findViewById(R.id.swtSyncOnStart);
			syncPayments = (CheckBox)findViewById(R.id.swtSyncPayments);
			syncLog = (CheckBox)findViewById(R.id.swtSyncLog);
			syncImages = (CheckBox)findViewById(R.id.swtSyncImages);
			syncOnExit = (CheckBox)findViewById(R.id.swtSyncExit);

			// Visibility is settled before the values load, and both need the views bound just
			// above.
			updateVisibility();
			loadCheckboxes();

			final ArbDbButton cmdOK = (ArbDbButton)findViewById(R.id.cmdOK);
			cmdOK.setOnClickListener(new SyncSaveClickListener(this));

			cmdOK.setOnLongClickListener(
				new ItemLongClickListener(this, 23)
					);
			cmdOK.setVisibility(View.VISIBLE);
			}
		catch(Exception ex)
			{
			ArbGlobal.addError("Acc330",ex);
			errorSettingClose();
			}
		}

		/**
		 * ضع فيرجن كود في الأوفلاين
		 * @param activity نافذة الإعدادات
		 * @param dbb قاعدة البيانات
		 * @param versionCode القيمة المراد حفظها
		 */
		public static void saveVersionCode(SettingSync activity, ArbDbSQL dbb, String versionCode)
			{
			String sql;
			ArbDbStatement st = null;

			// The delete matches the same KeyName, UserGUID and SystemID values that the insert
			// binds, so repeated calls leave one VersionCode row for those keys instead of adding
			// another. If the insert fails after the delete has run, the error is logged as DB156
			// and no such row remains.
			try
				{
				// حذف القيمة السابقة
				dbb.execSQL(
" delete from Offline " +
" where KeyName = 'VersionCode' and UserGUID = '00000000-0000-0000-0000-000000000000' and SystemID = '' "
					);

				sql =
" insert into Offline " +
" (GUID, KeyName, Name, UserGUID, SystemID)" +
" values " +
" (?, ?, ?, ?, ?)";
				st = dbb.compileStatement(sql);

					// Only the row GUID is new on each call; parameters 4 and 5 repeat the
					// literals used in the delete above.
					st.bindGuid(1, ArbSQLGlobal.newGuid());
					st.bindStr(2, "VersionCode");
					st.bindStr(3, versionCode);
					st.bindGuid(4, "00000000-0000-0000-0000-000000000000");
					st.bindStr(5, "");

					st.executeInsert();
				}
			catch(Exception ex)
				{
				ArbGlobal.addError("DB156", ex);
				}
			finally
				{
				try
					{
					// The statement is closed after success or failure alike, and an error while
					// closing is logged under the same code, DB156.
					if(st != null)
						st.close();
					}
				catch(Exception ex)
					{
					ArbGlobal.addError("DB156", ex);
					}
				}
			}

		/**
		 * نقل قيم العناصر إلى الإعدادات
		 */
		@Override
		public final void onSettingsLoaded()
		    {
			// Mirror of loadCheckboxes under a single try, so a throw in one of the two getInt
			// calls keeps the options written before it, skips the rest and only logs Acc330.
			try
				{
				AppOptions.enableSync = syncEnabled.isChecked();
				AppOptions.allowSync = syncAllowed.isChecked();
				AppOptions.isSyncStartup = syncOnStart.isChecked();
				AppOptions.syncPayments = syncPayments.isChecked();
				AppOptions.syncLog = syncLog.isChecked();
				AppOptions.syncImages = syncImages.isChecked();
				AppOptions.syncOnExit = syncOnExit.isChecked();
				AppOptions.syncInvoices = syncInvoices.isChecked();
				AppOptions.syncCustomers = syncCustomers.isChecked();
				AppOptions.minuteInterval = syncIntervalMinutes.getInt();
				AppOptions.retryCount = syncRetryCount.getInt();
				AppOptions.syncOffline = syncOffline.isChecked();
				AppOptions.syncParts = syncParts.isChecked();
				AppOptions.syncHistory = syncHistory.isChecked();
				AppOptions.syncWifi = connectionMode.getIndex();
				}
			catch(Exception ex)
				{
				ArbGlobal.addError("Acc330", ex);
				}
			}
	}
