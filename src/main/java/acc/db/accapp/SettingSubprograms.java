/*
 * Shows a settings screen whose checkboxes, text fields, spinners and picker controls edit static
 * options held in AppOptions and SettingsActivity. onCreate binds every view, fills the list
 * controls and hides the rows that the current app type or mode does not use. It then copies the
 * stored options into the views through loadSettingsToViews. onSettingsLoaded runs the reverse
 * copy, reading each view back into the same option it was loaded from. updateViewVisibility and
 * both copies dereference the fields, so they must run after onCreate has assigned them.
 */
package acc.db.accapp;

import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.ScreenSpinner;
import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.TypeBillSpinner;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingSubprograms extends SettingsActivity
{
	/**
	 * Each field is bound in onCreate from the view whose id has the same name, and stays null
	 * until then; several are stored in options with unrelated names, paired in onSettingsLoaded
	 * and loadSettingsToViews.
	 */
	public CheckBox allowCredit;
	public CheckBox allowNegative;
	public ArbDBEditText billLimit;
	public CheckBox autoPrint;
	public CheckBox loadLastUser;
	public CheckBox confirmBeforeSave;
	public ArbDBEditText companyName;
	public CheckBox enableBarcode;
	public CheckBox enableSerial;
	public PriceSpinner defaultPrice;
	public ArbDBEditText discountLimit;
	public ArbDBEditText fiscalYear;
	public TypeBillSpinner defaultBillType;
	public ArbDBEditText maxQuantity;
	public ArbDBEditText minQuantity;
	public ArbDBEditText reorderLevel;
	public ScreenSpinner defaultScreen;
	public ShowroomsEdit defaultShowroom;
	public StoresEdit defaultStore;
	public PartsEdit defaultPart;
	public PrintersEdit defaultPrinter;
	public PriceSpinner secondPrice;
	public CheckBox showBalance;
	public CheckBox showPrices;
	public CheckBox showStock;
	public CheckBox useDefaultScreen;
	public ArbDBEditText roundDigits;
	public CurrencySpinner defaultCurrency;
	public CheckBox useDiscount;
	public ArbDBEditText taxLimit;

	/**
	 * الدالة التي يتم استدعائها عند فتح الشاشة
	 *
	 * @param savedInstanceState بروفايل الشاشة التلقائي
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	    {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before the findViewById calls below, otherwise they find no
		// views to return.
		setContentView(R.layout.activity_settings_subprograms);

		// Any exception while binding, filling or loading below lands in the outer catch, which
		// logs Acc330 and hands off to errorSettingClose instead of leaving the screen half set
		// up.
		try
			{
			ImageView imgClose = (ImageView)findViewById(R.id.imgClose);
			imgClose.setOnClickListener(new CardActionClickListener(this, 2));

			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(R.string.SubProgramsOptions);
			txtTitle.setOnClickListener(new MenuClickListener(6));
			txtTitle.setOnLongClickListener(new LongClickConfirmListener(SettingSubprograms.this, 1));

			setLayoutColorAndLang();

			defaultScreen = (ScreenSpinner)findViewById(R.id.defaultScreen);
			// Filling the screen spinner has its own try, so a failure here is only logged as
			// Acc229 and binding of the remaining views goes on.
			try
				{
				defaultScreen.loadItems(this,null,SpinnerItems.screenItems);
				}
			catch(Exception ex)
				{
				ArbGlobal.addError("Acc229",ex);
				}

			loadLastUser = (CheckBox)findViewById(R.id.loadLastUser);
			useDefaultScreen = (CheckBox)findViewById(R.id.useDefaultScreen);
			companyName = (ArbDBEditText)findViewById(R.id.companyName);
			fiscalYear = (ArbDBEditText)findViewById(R.id.fiscalYear);

			secondPrice = (PriceSpinner)findViewById(R.id.secondPrice);
			secondPrice.loadPrices(this,false);

			defaultShowroom = (ShowroomsEdit)findViewById(R.id.defaultShowroom);
			defaultShowroom.setupShowrooms(this);

			defaultPrice = (PriceSpinner)findViewById(R.id.defaultPrice);
			defaultPrice.loadPrices(this,false);

			defaultCurrency = (CurrencySpinner)findViewById(R.id.defaultCurrency);
			defaultCurrency.loadCurrencies(this,false,false);

			autoPrint = (CheckBox)findViewById(R.id.autoPrint);
			allowNegative = (CheckBox)findViewById(R.id.allowNegative);
			minQuantity = (ArbDBEditText)findViewById(R.id.minQuantity);
			discountLimit = (ArbDBEditText)findViewById(R.id.discountLimit);
			maxQuantity = (ArbDBEditText)findViewById(R.id.maxQuantity);
			reorderLevel = (ArbDBEditText)findViewById(R.id.reorderLevel);
			confirmBeforeSave = (CheckBox)findViewById(R.id.confirmBeforeSave);
			allowCredit = (CheckBox)findViewById(R.id.allowCredit);

			defaultStore = (StoresEdit)findViewById(R.id.defaultStore);
			defaultStore.loadTopLevelStores(this);
			showStock = (CheckBox)findViewById(R.id.showStock);
			showBalance = (CheckBox)findViewById(R.id.showBalance);

			defaultPart = (PartsEdit)findViewById(R.id.defaultPart);
			defaultPart.loadParts(this);

			showPrices = (CheckBox)findViewById(R.id.showPrices);
			billLimit = (ArbDBEditText)findViewById(R.id.billLimit);
			roundDigits = (ArbDBEditText)findViewById(R.id.roundDigits);
			defaultBillType = (TypeBillSpinner)findViewById(R.id.defaultBillType);
			defaultBillType.loadTypeBills(this,true);
			useDiscount = (CheckBox)findViewById(R.id.useDiscount);
			enableBarcode = (CheckBox)findViewById(R.id.enableBarcode);
			enableSerial = (CheckBox)findViewById(R.id.enableSerial);
			defaultPrinter = (PrintersEdit)findViewById(R.id.defaultPrinter);
			// labelView is assigned before setupPrinters runs, so the printer control already
			// holds its label view during setup.
			defaultPrinter.labelView =(TextView)findViewById(R.id.txtPrinter);
			defaultPrinter.setupPrinters(this);
			taxLimit = (ArbDBEditText)findViewById(R.id.taxLimit);

			// Visibility is settled before the values load; loadSettingsToViews afterwards makes
			// the useDiscount checkbox visible on its own.
			updateViewVisibility();

			// loadSettingsToViews has no catch of its own, so any throw inside it reaches the
			// catch below.
			loadSettingsToViews();
			}
		catch(Exception ex)
			{
			ArbGlobal.addError("Acc330",ex);
			errorSettingClose();
			}
		}

	/**
	 * تصليح إظهار العناصر لمختلف الإصدارات
	 */
	public final void updateViewVisibility()
	    {
        // Each check is independent rather than an else-if chain, so several blocks can apply at
        // once and their hidden sets add up; apart from autoPrint under partial sync, nothing here
        // shows a view again. For example, with isMode2 true and appType 2 both blocks hide the
        // same four views, the Mode2 block also hides layBillLimit, and layDefaultPart stays
        // shown.
        if(  AppStorage.isPartialSync())
        	autoPrint.setVisibility(View.VISIBLE);

        // layDefaultPart is kept only in Mode2, the same mode whose block below hides most of the
        // other rows.
        if(!AppStorage.isMode2())
        	findViewById(R.id.layDefaultPart).setVisibility(View.GONE);

        if(AppStorage.appType == 2)
            {
            findViewById(R.id.layDefaultScreen).setVisibility(View.GONE);
            findViewById(R.id.txtUseDefaultScreen).setVisibility(View.GONE);
	        findViewById(R.id.layUseDiscount).setVisibility(View.GONE);
	        findViewById(R.id.txtWithPrinter).setVisibility(View.GONE);
            }

        if(AppStorage.isMode2())
            {
			findViewById(R.id.layDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.txtUseDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.layUseDiscount).setVisibility(View.GONE);
			findViewById(R.id.txtWithPrinter).setVisibility(View.GONE);

			findViewById(R.id.layBillLimit).setVisibility(View.GONE);
            }

        // Partial sync also hides layDefaultStore, which the app-type, Mode2 and remote checks
        // leave alone.
        if(AppStorage.isPartialSync())
            {
			findViewById(R.id.layDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.txtUseDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.layUseDiscount).setVisibility(View.GONE);
			findViewById(R.id.layBillLimit).setVisibility(View.GONE);
			findViewById(R.id.layDefaultStore).setVisibility(View.GONE);
            }

        if(AppStorage.isRemoteMode())
        	{
			findViewById(R.id.layDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.txtUseDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.layUseDiscount).setVisibility(View.GONE);
			findViewById(R.id.txtWithPrinter).setVisibility(View.GONE);
        	}

        // Unlike the blocks above, Mode5 keeps layDefaultScreen and layUseDiscount and hides only
        // the txtUseDefaultScreen label next to them.
        if(AppStorage.isMode5())
        	{
			findViewById(R.id.layBillLimit).setVisibility(View.GONE);
			findViewById(R.id.layDefaultStore).setVisibility(View.GONE);

			findViewById(R.id.txtUseDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.txtWithPrinter).setVisibility(View.GONE);
        	}

        // Mode6 leaves txtUseDefaultScreen and layUseDiscount shown unless another block has
        // already hidden them.
        if(AppStorage.isMode6())
        	{
			findViewById(R.id.layDefaultStore).setVisibility(View.GONE);
			findViewById(R.id.layDefaultScreen).setVisibility(View.GONE);
			findViewById(R.id.layBillLimit).setVisibility(View.GONE);
			findViewById(R.id.txtWithPrinter).setVisibility(View.GONE);
        	}
	    }

	/**
	 * حفظ قيم العناصر في الإعدادات
	 */
	@Override
	public final void onSettingsLoaded()
		{
		// All writes share one try, so if a getter throws, the options assigned before it keep
		// their new values and the later ones keep their old ones. For example, a throw in
		// fiscalYear.getInt leaves loadLastUser and companyName stored and skips every line after
		// it. The error is only logged as Acc330 and nothing reaches the caller.
		try
			{
			// Stored outside the pairing described below; loadSettingsToViews restores it into the
			// same checkbox.
			AppOptions.isUseDefaultScreen = useDefaultScreen.isChecked();
			// Each view is saved to a setting whose name differs from the view's. The pairing must
			// match loadSettingsToViews line for line, for example loadLastUser with
			// isScreenServiceMat, companyName with customerMes and fiscalYear with
			// timerScreenSaver. Otherwise a value lands in another option on the next open.
			SettingsActivity.isScreenServiceMat =loadLastUser.isChecked();
			AppOptions.customerMes =companyName.getStr();
			SettingsActivity.timerScreenSaver =fiscalYear.getInt();
			// Saved with getIndex but restored in loadSettingsToViews with setSelection, so both
			// must refer to the same positions in SpinnerItems.screenItems.
			AppOptions.defaultScreenIndex = defaultScreen.getIndex();
			// The showroom, currency, printer, part and store pickers are stored as GUID strings
			// rather than list positions, while the screen, price and bill-type spinners are
			// stored as indexes.
			SettingsActivity.allowCloseTable = defaultShowroom.getGUID();
			AppOptions.defaultPriceIndex = defaultPrice.getIndex();
			AppOptions.secondPriceIndex = secondPrice.getIndex();
			AppOptions.defaultCurrencyGUID = defaultCurrency.getGUID();
			SettingsActivity.isShowGroupsOneScreenMenu = allowNegative.isChecked();
			SettingsActivity.groupCountMenu =minQuantity.getInt();
			SettingsActivity.materialCountMenu =maxQuantity.getInt();
			SettingsActivity.screenCountOrder =reorderLevel.getInt();
			AppOptions.isAutoPrint = autoPrint.isChecked();
			AppOptions.roundDigits =roundDigits.getInt();
			SettingsActivity.roteCount =discountLimit.getInt();
			SettingsActivity.ticketCount =taxLimit.getInt();
			SettingsActivity.printerTicket = defaultPrinter.getGUID();
			SettingsActivity.maximumRoleSystem2 =billLimit.getInt();
			SettingsActivity.typeRoleSystem = defaultBillType.getIndex();
			SettingsActivity.isShowPosScreen = showPrices.isChecked();
			SettingsActivity.isShowClosePos = useDiscount.isChecked();
			SettingsActivity.partDef = defaultPart.getGUID();
			SettingsActivity.isSaveOrdersAdministrator = enableBarcode.isChecked();
			SettingsActivity.isSaveOrdersPassword = enableSerial.isChecked();
			AppOptions.isConfirmBeforeSave = confirmBeforeSave.isChecked();
			SettingsActivity.isCodeSearchSearch = allowCredit.isChecked();
			AppOptions.defaultStoreGUID = defaultStore.getGUID();
			SettingsActivity.isShowPostedBillRole = showStock.isChecked();
			SettingsActivity.isShowTypeRole = showBalance.isChecked();
			}
		catch(Exception ex)
			{
			ArbGlobal.addError("Acc330",ex);
			}
		}

	/**
	 * ملئ العناصر بالبيانات
	 */
	public final void loadSettingsToViews()
		{
		// Needs every field bound and no exception handling of its own; it is called from onCreate
		// after updateViewVisibility.
		defaultScreen.setSelection(AppOptions.defaultScreenIndex);
		useDefaultScreen.setChecked(AppOptions.isUseDefaultScreen);
		loadLastUser.setChecked(SettingsActivity.isScreenServiceMat);
		companyName.setText(AppOptions.customerMes);
		fiscalYear.setInt(SettingsActivity.timerScreenSaver);
		secondPrice.setIndex(AppOptions.secondPriceIndex);
		defaultPrice.setIndex(AppOptions.defaultPriceIndex);
		defaultShowroom.setGUID(SettingsActivity.allowCloseTable);
		defaultCurrency.selectByGuid(AppOptions.defaultCurrencyGUID);
		// Only the checkbox itself is made visible here; rows hidden by id in
		// updateViewVisibility, such as layUseDiscount, are separate views and are not changed.
		useDiscount.setVisibility(View.VISIBLE);
		allowNegative.setChecked(SettingsActivity.isShowGroupsOneScreenMenu);
		minQuantity.setInt(SettingsActivity.groupCountMenu);
		maxQuantity.setInt(SettingsActivity.materialCountMenu);
		reorderLevel.setInt(SettingsActivity.screenCountOrder);
		defaultBillType.setIndex(SettingsActivity.typeRoleSystem);
		showPrices.setChecked(SettingsActivity.isShowPosScreen);
		billLimit.setInt(SettingsActivity.maximumRoleSystem2);
		roundDigits.setInt(AppOptions.roundDigits);
		discountLimit.setInt(SettingsActivity.roteCount);
		taxLimit.setInt(SettingsActivity.ticketCount);
		defaultPrinter.setGUID(SettingsActivity.printerTicket);
		useDiscount.setChecked(SettingsActivity.isShowClosePos);
		autoPrint.setChecked(AppOptions.isAutoPrint);
		defaultPart.setGUID(SettingsActivity.partDef);
		enableBarcode.setChecked(SettingsActivity.isSaveOrdersAdministrator);
		enableSerial.setChecked(SettingsActivity.isSaveOrdersPassword);
		confirmBeforeSave.setChecked(AppOptions.isConfirmBeforeSave);
		allowCredit.setChecked(SettingsActivity.isCodeSearchSearch);
		defaultStore.setGUID(AppOptions.defaultStoreGUID);
		showStock.setChecked(SettingsActivity.isShowPostedBillRole);
		showBalance.setChecked(SettingsActivity.isShowTypeRole);
		}
	}
