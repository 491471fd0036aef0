/*
 * Runs a screen for merging and exporting POS bills: it loads a checkbox list of users, holds a
 * date range, option checkboxes and a printer choice, and starts a background load on open.
 * startMigration checks the preconditions on the UI thread and then hands the work to a
 * BillingTask thread behind a progress dialog. checkAndMigrate and migrateFirstPhase configure a
 * BillMigrator from the checkboxes and run its merge inside one database transaction. assignTaxIds
 * numbers the exported bills, queues follow-up records into the shared tasks list through addTask,
 * and runTasks starts one print or processing thread per queued record. selectedGuid must hold a
 * printer GUID before tasks run, because every task thread receives it.
 */
package acc.db.accapp;

import acc.db.acclib.PrintersEdit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

	/**
	 * Extends the checkbox-list base so that the users list and the saving and restoring of checks
	 * come from that base.
	 */
	public class MigrateBilling extends CheckBoxListPart
	{
		public static final int DEFAULT_MODE;

		static
		{
			DEFAULT_MODE = 0;
		}

		public ArbDBEditText fromEdit,toEdit;
		public CheckBox checkBoxClients,checkBoxSuppliers,checkBoxBills,checkBoxPayments,checkBoxStock,checkBoxTaxes
		,checkBoxReturns,checkBoxAssembly,checkBoxInvoices,checkBoxTaxIds;
		public ListView listView;
		public CheckBox checkBoxSync;
		public PrintersEdit printerEdit;
		/**
		 * Printer GUID passed to every task thread. startMigration and addTaxTasks stop with a
		 * printer message while it still equals this initial all-zero GUID.
		 */
		public String selectedGuid = "00000000-0000-0000-0000-000000000000";
		/**
		 * Queue consumed by runTasks: count selects the task type, label carries its argument
		 * (GUID list or tax ID text), and enabled is the flag after addTask applies any inversion.
		 */
		public final ArrayList<SimpleRecord> tasks = new ArrayList<>();
		/**
		 * Passed to AppOptions.getActiveIndex when onActivityResult picks which report variant to
		 * import.
		 */
		public boolean previous = false;

		@Override
		public final void onCreate(Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
	    	// The layout must be set before any findViewById call below, or every lookup returns
	    	// null.
	    	setContentView(R.layout.merger);

			try
	        {
				// Key under which the settings thread saves and restores this screen's checks; it
				// must be set before runSettingsSaveThread is called.
				prefix = "merger_and_send_billing";
				
				setLayoutMainLang();
				((TextView) findViewById(R.id.txtTitleFormMain)).setText(getLang(R.string.TitleMigrateBilling));
				((ImageView) findViewById(R.id.imgbtn_back_form_main)).setOnClickListener(new ActivityClickListener(this,0));
				ArbDbButton buttonLoad = (ArbDbButton) findViewById(R.id.btnLoadMigrateBilling);
				buttonLoad.setIconResource(R.drawable.pos_icon_action);
				// The integer passed to each listener tells it which button fired: 0 load, 1
				// migrate, 2 cancel.
				buttonLoad.setOnClickListener(new MigrateBillingClickListener(this,0));
				buttonLoad.setOnLongClickListener(new MigrateBillingLongClickListener(this,0));
				ArbDbButton buttonMigrate = (ArbDbButton) findViewById(R.id.btnMigrate);
				buttonMigrate.setIconResource(R.drawable.pos_icon_migrate);
				buttonMigrate.setOnClickListener(new MigrateBillingClickListener(this,1));
				buttonMigrate.setOnLongClickListener(new MigrateBillingLongClickListener(this,1));
				ArbDbButton buttonCancel = (ArbDbButton) findViewById(R.id.btnCancelMigrateBilling);
				buttonCancel.setIconResource(R.drawable.pos_icon_action);
				buttonCancel.setOnClickListener(new MigrateBillingClickListener(this,2));
				fromEdit = (ArbDBEditText) findViewById(R.id.et_date_from_migrate);
				toEdit = (ArbDBEditText) findViewById(R.id.et_date_to_migrate);
				// The date fields are read-only, so their values can only be set by code and not
				// typed in.
				fromEdit.setReadOnly();
				toEdit.setReadOnly();
				checkBoxClients = (CheckBox) findViewById(R.id.chk_clients);
				checkBoxSuppliers = (CheckBox) findViewById(R.id.chk_suppliers);
				checkBoxPayments = (CheckBox) findViewById(R.id.chk_payments);
				checkBoxStock = (CheckBox) findViewById(R.id.chk_stock);
				checkBoxBills = (CheckBox) findViewById(R.id.chk_bills);
				checkBoxTaxes = (CheckBox) findViewById(R.id.chk_taxes);
				checkBoxReturns = (CheckBox) findViewById(R.id.chk_returns);
				checkBoxAssembly = (CheckBox) findViewById(R.id.chk_assembly);
				checkBoxInvoices = (CheckBox) findViewById(R.id.chk_full_bills);
				checkBoxTaxIds = (CheckBox) findViewById(R.id.chk_taxids);
				CheckBox checkBoxPrevious = (CheckBox) findViewById(R.id.chk_previous);
				checkBoxSync = (CheckBox) findViewById(R.id.checkBoxSync);
				printerEdit = (PrintersEdit)findViewById(R.id.printersEdit1);
			    // The printer list must be set up before setGUID, so the stored default GUID can
			    // be matched against it.
			    printerEdit.setupPrinters(this);
			    printerEdit.setGUID(AppOptions.printersDef);
				listView = (ListView) findViewById(R.id.lst_users);
				restartButtonMain();
				
				// Besides filling the list, this also starts the background data load through
				// startLoadingData.
				loadUsersList();
				SettingsActivity.runSettingsSaveThread(this, R.id.checkBoxSaveSettings, prefix, false, false);	
			    setLayoutMainColor();
			    gravityTextView(R.id.checkBoxSaveSettings);
			    TextView textViewUser1 = (TextView) findViewById(R.id.txtTitleFormMain);
			    textViewUser1.setOnClickListener(new MenuClickListener(6));
			    textViewUser1.setOnLongClickListener(new LongClickConfirmListener(this,1));
			    // Application type 6 hides the title, option and user rows, leaving a reduced
			    // form.
			    if (AppStorage.appType==6)
			    {
			      findViewById(R.id.merger_pdf_title_row).setVisibility(View.GONE);
			      findViewById(R.id.merger_print_title_row).setVisibility(View.GONE);
			      findViewById(R.id.merger_to_title_row).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_b).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_a).setVisibility(View.GONE);
			      findViewById(R.id.chk_users).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_g).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_d).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_c).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_e).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_f).setVisibility(View.GONE);
			      findViewById(R.id.merger_option_row_h).setVisibility(View.GONE);
			    }
			    // These options apply on top of the appType check, so a row may be hidden by
			    // either rule.
			    if (!AppOptions.showToTitle) findViewById(R.id.merger_to_title_row).setVisibility(View.GONE);
			    if (!AppOptions.showPrintTitle) findViewById(R.id.merger_print_title_row).setVisibility(View.GONE);
			    if (!AppOptions.showPdfTitle) findViewById(R.id.merger_pdf_title_row).setVisibility(View.GONE);
				
			} catch (Exception e)
			{ ArbGlobal.addError("Acc334",e);	}
	    }

		public final void loadUsersList()
		{
			try
			{
				// Only users marked IsView = 1 are listed; the name column depends on
				// AppContext.getNameColumn.
				String sql = " select GUID, "+AppContext.getNameColumn()+" as Name from Users  where IsView = 1 ";
				// The list narrows to the current user when the per-user view permission is off,
				// or always when appType is 2.
				if ((!AppStorage.isViewIdState("merger_and_send_user_billing"))
					||(AppStorage.appType==2))
				{ 
					sql+=" and GUID = '"+AppContext.currentUserGuid+"'";
				}
				
				SettingsHolder settingsHolder = AppContext.settingsHolder;
				// The branch filter applies only when the account found for settingsHolder.uuid
				// has a non-zero GUID, user customization is on, and discountAllowed is false.
				if ((!settingsHolder.findAccount(settingsHolder.uuid).guid.equals("00000000-0000-0000-0000-000000000000"))&&(AppStorage.settings.isUserCustomization) && !AppStorage.discountAllowed)
				{ 
					sql+=" and BranchGUID = '"+settingsHolder.findAccount(settingsHolder.uuid).guid+"'";
				}
				
				sql+=" order by Ord, "+AppContext.getNameColumn();
				
				// loadItems fills the list from the SQL and returns how many users it loaded; that
				// count decides the layout change below.
				int itemsCount = loadItems(AppState.getSqlSource(), sql, "", "", "",false,R.id.chk_users,R.string.msg_check);

				// with few users the list panel does not need to stretch
				if (itemsCount <= 2)
				{
					// A layout failure is logged under its own code, so the data load below still
					// starts.
					try
					{
						LinearLayout ll1 = (LinearLayout)findViewById(R.id.pnl_users);
						LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						// A weight of 0 with WRAP_CONTENT makes the panel take only the height its
						// rows need.
						llParams1.weight = 0.0f;
						ll1.setLayoutParams(llParams1);
					}
					catch (Exception e)
					{
						ArbGlobal.addError("Acc958",e);
					}
				}
				
				// The data load runs whatever the user count was.
				startLoadingData();				
			} catch (Exception e)
			{ ArbGlobal.addError("Acc334",e);	}
		}

		public final void startLoadingData()
		{
			try {
				// An indeterminate progress dialog is passed to BackgroundTask3 along with
				// operation code 12.
				final ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.msg_wait), true);
			new BackgroundTask3(this,progressDialog,12).start();
			} catch (Exception e)
			{ ArbGlobal.addError("Acc1204",e);	}
			
		}

		public void clickCancel(View v)
		{
			finish();
		}

		// task types: 2 print report, 4 stock, 3 clients journal, 6 rearrange tax ids
		public final void runTasks()
		{
			// Records are handled in list order. Each matching record starts its own thread
			// without waiting for it, so several threads can run at once. Counts other than 2, 3,
			// 4 and 6 are skipped.
			for (int i=0;i<tasks.size();i++)
			{ 
				if (tasks.get(i).count == 2)
				{
					// Type 2 prints through the print manager; this snapshot supplies the title
					// used when the printed report has a problem.
					AccountSnapshot snapshot = new AccountSnapshot(0);
					snapshot.title = getLang(R.string.ThePrintedReportHasProblem);
					snapshot.subtitle = "";
					AppState.printManager.startPrintThread(this, tasks.get(i).label, selectedGuid
							,tasks.get(i).enabled, AppContext.currentUserGuid, true, false, SettingsActivity.isPrintPreview, false, snapshot); 
				} 
				else if (tasks.get(i).count == 4)
				{
					try
					{
						new MigrateBillingThread(AppState.printManager, this, tasks.get(i).label, selectedGuid, tasks.get(i).enabled, SettingsActivity.isPrintPreview).start();
					}
					catch (Exception e)
					{ ArbGlobal.addError("Acc885",e); }
				}
				else if (tasks.get(i).count == 3)
				{
					// Type 3 runs BackgroundTaskThread with a snapshot titled for an account
					// error.
					AccountSnapshot snapshot = new AccountSnapshot(0);
					snapshot.title = getLang(R.string.msg_error_in_account);
					snapshot.subtitle = "";
					
					try
					{
						new BackgroundTaskThread(AppState.printManager, this, tasks.get(i).label, selectedGuid, tasks.get(i).enabled, AppContext.currentUserGuid, SettingsActivity.isPrintPreview, false, snapshot).start();
					}
					catch (Exception e)
					{ ArbGlobal.addError("Acc884",e); }
				}
				else if (tasks.get(i).count == 6)
				{
					try
					{
						// The label was stored as text by addTaxTasks, so it is parsed back to the
						// tax ID here.
						new BillingMigrateThread(AppState.printManager, this, ArbConvert.StrToInt(tasks.get(i).label), selectedGuid, tasks.get(i).enabled, AppContext.currentUserGuid, SettingsActivity.isPrintPreview).start();
					}
					catch (Exception e)
					{ ArbGlobal.addError("Acc890",e); }
				}
			}
		}

		public final void addTaxTasks(int taxID)
		{
			try {
				// No task is queued when no Pos row carries this tax ID.
				if (AppContext.getDatabase().getCount("Pos","TaxID = "+Integer.toString(taxID))==0)
					return;
				
				// The printer is read from the editor at this point, overwriting selectedGuid for
				// every later task thread.
				selectedGuid = printerEdit.getGUID();
				if (selectedGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					showMes(R.string.msg_check_optional_printer);
					return;
				}
				
				// One type-6 task is queued with the flag false; a second with the flag true
				// follows when returns is checked. addTask may invert both flags.
				addTask(6,Integer.toString(taxID),false);
				
				if (checkBoxReturns.isChecked())
				{ addTask(6, Integer.toString(taxID), true); }
			} catch (Exception e)
			{ ArbGlobal.addError("Acc606",e); }
		}

		/**
		 * When AppOptions.invertTaskState is set, the stored flag is flipped; for example,
		 * addTask(6,"5",false) then queues a record with enabled true.
		 */
		public final void addTask(int taskCount,String taskLabel,boolean taskCondition)
		{
			if (AppOptions.invertTaskState)
			{ taskCondition = !taskCondition; }
			
			SimpleRecord task = new SimpleRecord();
			task.count = taskCount;
			task.label = taskLabel;
			task.enabled = taskCondition;
			
			tasks.add(task);
		}		

		/**
		 * exportGuids and bondGuids are placed directly inside SQL IN (...) clauses, so they must
		 * already be quoted, comma-separated GUID lists; an empty string skips the numbering.
		 * runTasks is called at the end in every case.
		 */
		public final void assignTaxIds(int taxID,String exportGuids,String bondGuids) throws Exception
		{
			if ((checkBoxInvoices.isChecked())&&(!exportGuids.equals("")))
			if (AppContext.getDatabase().getCount("PosItems","(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("+exportGuids+"))")>0)
			{
				addTask(4,exportGuids,false);
				if (checkBoxReturns.isChecked())
					addTask(4,exportGuids,true);
			}
				
			// Assembly and disassembly run even when exportGuids is empty.
			if (checkBoxAssembly.isChecked())
			{
				AppStorage.setAssemble(this, exportGuids,SettingsActivity.assemblePosDef,1);
				AppStorage.setAssemble(this, exportGuids,SettingsActivity.disassemblyPosDef,2);
			}
				
			if ((exportGuids.equals("")==false))
			{
				if (taxID==-1)
				taxID = AppContext.getDatabase().getValueMax("Pos", "TaxID", "")+1;
				// Only rows still at TaxID 0 are updated, so bills that already have a tax ID keep
				// it.
				String sql1="update Pos set TaxID = "+Integer.toString(taxID)+" where (TaxID = 0) and (Pos.ExportGUID in ("+exportGuids+")) ";
				AppContext.getDatabase().execSQL(sql1);					
				
				if ((bondGuids.equals("")==false))
				{
					// Bonds in the same export get the same tax ID as the bills.
					String sql2="update PosBonds set TaxID = "+Integer.toString(taxID)+" where (TaxID = 0) and (PosBonds.ExportGUID in ("+bondGuids+")) ";
					AppContext.getDatabase().execSQL(sql2);					
				}
				
				if (checkBoxTaxIds.isChecked())
					addTaxTasks(taxID);
			}
			
			runTasks();
		}

		/**
		 * The checks run in order, and the first failure shows its message and returns. That
		 * happens before the checks are saved, before the button is disabled, and before any
		 * dialog opens.
		 */
		static public void startMigration(MigrateBilling target,View buttonLoad, boolean useSubThread,String guid)
		{
			try
			{
				if (guid.equals(""))
				{
					target.showMes(R.string.msg_check_optional_pos);
					return;					
				}

				if (((AppContext.settingsHolder.isOffline)&&(!AppStorage.isViewIdState("allow_offline_merge"))))
				{
					target.showMes(R.string.msg_allow_offline_merge_0);
					return;
				}
				
				if (target.selectedGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
					target.showMes(R.string.msg_check_optional_printer);
					return;
				}
				
				if (target.checkBoxAssembly.isChecked()&&SettingsActivity.assemblePosDef.equals("00000000-0000-0000-0000-000000000000"))
				{
					target.showMes(R.string.msg_check_assembly_pos_definition);
					return;					
				}
				
				// The checks are saved before the work thread starts, so the current selection is
				// stored even if the migration fails.
				target.saveChecks();
				SettingsActivity.runSettingsSaveThread(target, R.id.checkBoxSaveSettings, target.prefix, true, false);	
				// The button is disabled to block a second start; BillingTask receives the button
				// and the dialog.
				if (buttonLoad!=null) buttonLoad.setEnabled(false);
				final ProgressDialog dialog = ProgressDialog.show(target, "",target.getLang(R.string.msg_wait), true);
				
				new BillingTask(target,useSubThread,guid,buttonLoad,dialog).start();
			}
			catch (Exception e)
			{ ArbGlobal.addError("Acc1189",e); }
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			super.onActivityResult(requestCode, resultCode, intent);

			try
			{
				// Request 15 imports the Migrate report variant and request 17 the MigrateTax
				// variant, both chosen by the active index and the license state.
				if ((requestCode == 15) && (resultCode == RESULT_OK))
				{ AppStorage.importReport(this, intent,AppStorage.getReportVariant(AppOptions.getActiveIndex(previous),"Migrate",AppState.isLicensed()),AppState.isLicensed()); }
				else if ((requestCode == 17) && (resultCode == RESULT_OK))
				{
					addMes(AppStorage.getReportVariant(AppOptions.getActiveIndex(previous),"MigrateTax",AppState.isLicensed()));
					AppStorage.importReport(this, intent,AppStorage.getReportVariant(AppOptions.getActiveIndex(previous),"MigrateTax",AppState.isLicensed()),AppState.isLicensed()); 
				}
			}
			catch (Exception e)
			{ ArbGlobal.addError("Acc347",e); }
		}

		static public void refreshAfterMigrate(MigrateBilling target)
		{
			// The startup SQL runs on the calling thread; only the UI refresh (code 28) is posted
			// to the UI thread.
			new SqlStartupRunner().runStartup();
			
			target.runOnUiThread(new UiUpdateTask3(target, 28));
		}

		static public void checkAndMigrate(MigrateBilling target,boolean useSubThread,String userGuid)
		{
			// A mode-1 migrator: every flag is reset here, and the checkbox values are applied
			// only after the validation pass succeeds.
			BillMigrator migrator = new BillMigrator(1);
			migrator.billGuids = "";
			migrator.bondGuids = "";
			migrator.noEditorFilter = false;
			migrator.priceGrouped = false;
			migrator.zeroCashCustomer = false;
			migrator.skipSignedCheck = false;
			migrator.skipSentCheck = false;
			migrator.zeroBankCustomer = false;
			migrator.exportOnMerge = false;
			migrator.printOnMerge = false;

			// every unexported bill has to pass the check before merging
			ArbDbCursor cursor = null;
			try
			{
				try
				{
					// Only unexported bills with StateBill 2 that are not in the recycle bin are
					// checked, in Number order.
					cursor = AppContext.getDatabase().rawQuery(" select Number, GUID from Pos where (Pos.IsRecycleBin = 0) and IsExport = 0 and StateBill = 2 order by Number");
					cursor.moveToFirst();
					String failedNumbers = "";
					while (!cursor.isAfterLast())
					{
						int number = cursor.getInt("Number");
						String billGuid = cursor.getGuid("GUID");
						ArbGlobal.addMes("***checkBeforeBill: " + number);
						boolean passed = false;
						try
						{
							// endSavePos serves as the check: any exception marks the bill as
							// failed, and the loop goes on to the next bill.
							AppStorage.endSavePos(target, billGuid, false, false, false, -1, -1);
							passed = true;
						}
						catch (Exception e) { }
						if (!passed)
							failedNumbers = failedNumbers + "\n " + number;
						cursor.moveToNext();
					}
					// If bills 7 and 12 fail, the dialog lists "\n 7\n 12" and the method returns
					// before the transaction; the finally block still closes the cursor.
					if (!failedNumbers.equals(""))
					{
						target.showMesDialog(target.getLang(R.string.pos_msg_bills_failed) + ": " + failedNumbers);
						return;
					}
				}
				finally
				{
					if (cursor != null) cursor.close();
				}
			}
			catch (Exception e)
			{ ArbGlobal.addError("Acc1210",e); }

        	// The merge commits only if it returns normally; any exception rolls the transaction
        	// back and is shown in a dialog.
        	AppContext.getDatabase().transactionBegin();
        	try
        	{
				migrator.dialogHost = target;
			    migrator.noEditorFilter = target.checkBoxStock.isChecked();
			    migrator.priceGrouped = target.checkBoxClients.isChecked();
			    migrator.zeroCashCustomer = target.checkBoxSuppliers.isChecked();
			    target.checkBoxBills.isChecked();
			    migrator.zeroBankCustomer = target.checkBoxPayments.isChecked();
				migrator.exportOnMerge = target.checkBoxTaxes.isChecked();
				migrator.printOnMerge = target.checkBoxReturns.isChecked();
				target.checkBoxInvoices.isChecked();
				
				// Both check-skipping flags are true whenever remote mode 2 is off; otherwise each
				// follows its own setting.
				migrator.skipSignedCheck = (!AppStorage.isRemoteMode2())||(SettingsActivity.isShowSearchWindow);
				migrator.skipSentCheck = (!AppStorage.isRemoteMode2())||(SettingsActivity.isPrintAutoStart);
				migrator.merge(userGuid, useSubThread);
				AppContext.getDatabase().transactionSuccess();
        	} catch (Exception e)
    		{
    			AppContext.getDatabase().transactionRollback();
    			ArbGlobal.addError("Acc1206",e);
                target.showMesDialog(e);
    		}
		}

        /**
         * Runs a mode-0 migrator with no validation pass first. Its checkbox-to-field mapping
         * differs from checkAndMigrate: for example, checkBoxBills sets skipSignedCheck here. A
         * failure rolls back and is reported with the import error message.
         */
        static public void migrateFirstPhase(MigrateBilling target,boolean useSubThread,String userGuid)
		{
        	AppContext.getDatabase().transactionBegin();
        	try
        	{
			BillMigrator migrator = new BillMigrator(0);
			migrator.billGuids = "";
			migrator.bondGuids = "";
			migrator.noEditorFilter = false;
			migrator.priceGrouped = false;
			migrator.zeroCashCustomer = false;
			migrator.skipSignedCheck = false;
			migrator.skipSentCheck = false;
			migrator.zeroBankCustomer = false;
			migrator.exportOnMerge = false;
			migrator.printOnMerge = false;
			migrator.dialogHost = target;
			
			    migrator.noEditorFilter = target.checkBoxStock.isChecked();
			    migrator.priceGrouped = target.checkBoxClients.isChecked();
			    migrator.zeroCashCustomer = target.checkBoxSuppliers.isChecked();
			    migrator.skipSignedCheck = target.checkBoxBills.isChecked();
			    target.checkBoxPayments.isChecked();
				migrator.skipSentCheck = target.checkBoxTaxes.isChecked();
				migrator.zeroBankCustomer = target.checkBoxReturns.isChecked();
				target.checkBoxInvoices.isChecked();
				
				// The export and print flags are true whenever remote mode 2 is off; otherwise
				// each follows its own setting.
				migrator.exportOnMerge = (!AppStorage.isRemoteMode2())||(SettingsActivity.isShowSearchWindow);
				migrator.printOnMerge = (!AppStorage.isRemoteMode2())||(SettingsActivity.isPrintAutoStart);
				
			migrator.merge(userGuid, useSubThread);
			AppContext.getDatabase().transactionSuccess();
        	} catch (Exception e)
    		{
    			AppContext.getDatabase().transactionRollback();
    			ArbGlobal.addError("Acc1205",e);
                target.showMesDialog(R.string.msg_error_in_import, e.getMessage());
    		}
		}

	public void clickCloseAllInvoices(View v)
	{
		// When the lock option is set, the request returns without showing anything.
		if (AppOptions.lockCloseInvoices) return;
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getLang(R.string.msg_close_all_invoices));
	    // The dialog cannot be dismissed by back or an outside touch; only the OK button reaches
	    // ConfirmDialogDispatcher action 7.
	    dialog.setCancelable(false);
	    dialog.setPositiveButton(getLang(R.string.btn_ok),new ConfirmDialogDispatcher(this,7));
	    dialog.setNegativeButton(getLang(R.string.btn_cancel), new DialogButtonListener(5));
	    dialog.create().show();
	}
  }
