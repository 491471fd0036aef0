package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class SmartMaterials extends CardMaterials
	{
	// The lists are filled by MaterialsLoadThread in clickOK's field order, so each holds (by
	// position): codes = material names (edtNames), names = prices (edtPrice1), prices = group
	// names (edtGroupName), costs = opening quantities (edtQuantity), units = part names
	// (edtPartName), notes = printers (cmbPrinter), barcodes = stores (edtStore), groups = codes
	// (edtCode), types = barcodes (edtBarcode), brands = unit names (edtUnit3).

	public String[] names;

	public String[] barcodes;

	public String[] codes;

	public String[] notes;

	public String[] groups;

	public String[] types;

	public String[] units;

	public String[] brands;

	public String[] costs;

	public String[] prices;

	public volatile boolean waitingForUi = false;

	public String errorMessages = "";

	public String lastGroupName = "";

	public String lastPartName = "";

	/**
	 * حفظ المواد ككل
	 *
	 * @param activity شاشة المواد
	 */
	public static void applyValues(SmartMaterials activity)
	    {
		// Cleared first so the dialog at the end shows only errors from this run.
		activity.errorMessages = "";

		// Groups and parts are inserted before the material rows that may use them. Empty names
		// are skipped. A null entry throws, which skips all remaining loops, and the error is
		// logged.
		try
			{
			// المجموعات
			for(int iGroup = 0; iGroup < activity.prices.length; iGroup++)
				if(activity.prices[iGroup].equals("") == false)
				    activity.insertGroup(activity.prices[iGroup]);

			// الأصناف
			for(int iPart = 0; iPart < activity.units.length; iPart++)
				if(activity.units[iPart].equals("") == false)
				    activity.insertPart(activity.units[iPart]);

			// تنفيذ كل سطر على واجهة المستخدم
			for(int indexMat = 0; indexMat < activity.codes.length; indexMat++)
			if(activity.codes[indexMat].equals("") == false)
			    {
			    // The flag is set before posting so the loop below waits for this row. The loop
			    // ends only once waitingForUi is set back to false, and only then is the next row
			    // posted. Rows are handled one at a time, in index order, polling every 10 ms.
			    activity.waitingForUi = true;

			    activity.runOnUiThread(new HidePortraitRunnable(activity, indexMat, 4));

						// تأجيل
			    while(activity.waitingForUi)
				    ArbGlobal.sleepThread(10L);
			    }
			}
		catch(Exception ex)
			{
            // اكتب الخطأ للوك في حال وجوده
            ArbGlobal.addError("Acc1059", ex);
			}

            // هل يوجد أخطاء
            if(activity.errorMessages.equals("") == false)
                new ActivationHandler(activity, true, AppContext.translate(R.string.title_smart_materials_errors), activity.errorMessages);
	    }

	/**
	 * تقطيع نص إلى أسطر
	 *
	 * @param source النص الذي سيتم فصل أسطره إلى مصفوفة
	 * @param lines مصفوفة النصوص التي سيخزن فيها النص
	 */
	public static void fillValues(SmartMaterials activity, String source, String[] lines)
	    {
		try
			{
			// A null source throws and is only logged. An empty source leaves lines untouched.
			if(source.equals("") == false)
				{
				String s = source.trim();

				int indexSubstring = -1;
				// Worked example: "a\nb\nc" stores "a" in lines[0] and "b" in lines[1], and the
				// remainder "c" goes to lines[2]. lines must have room for every line. An overflow
				// throws and is logged under Acc1055, and the lines already stored stay.
				while(s.indexOf("\n") >= 0)
				    {
				    // الخطوة الأولى : خذ السطر
				    int firstIndex = s.indexOf("\n");
				    String head = s.substring(0, firstIndex);

				    // الخطوة الثانية : اختصر النص
				    s = s.substring(firstIndex + 1, s.length());
				    indexSubstring ++;
				    lines[indexSubstring] = head.trim();
				    }

				// احفظ الأخير
				if(!s.equals(""))
	                {
	                indexSubstring ++;
				    lines[indexSubstring] = s.trim();
	                }
				}
			}
		catch(Exception ex)
			{
            // اكتب الخطأ للوك في حال وجوده
            ArbGlobal.addError("Acc1055", ex);
			}
	    }

	/**
	 * لإدخال الأصناف مع مراعاة التكرار
	 *
	 * @param partName الصنف المراد إدخاله
	 */
	public final void insertPart(String partName)
		{
		try
			{
			// لأجل سرعة العمل
			// يوجد تدقيق سابق مع هذا الاسم
			if(lastPartName.equals(partName))
				return;

			// The name is cached before the existence check and insert. A back-to-back call with
			// the same name therefore returns early even if this call failed. Repeats that are not
			// back to back are stopped by the count query instead.
			lastPartName = partName;

			// مضاعفة علامة الاقتباس لحماية الاستعلام
			String sqlName = partName == null ? null : partName.replace("'", "''");

			String s =
				"Name='" + sqlName + "'";

			// تدقيق قبل الإدخال
			if(AppContext.getDatabase().getCount("Parts",s) > 0)
				return;

			// The number is one past what nextNumber returns, so a return of 7 gives the new part
			// Number 8.
			int nextNumber = AppContext.getMaxNumber("Parts","") + 1;

			String code = BondCodes.generateCode("Parts","");
			String guid = ArbSQLGlobal.newGuid();
			// LatinName takes the same escaped name, and the printer and parent columns get the
			// all-zero GUID.
			s =
 " Insert into Parts " +
 "  (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) " +
 " values (" + Integer.toString(nextNumber) + ", '" + code + "', '" + sqlName + "', '" + sqlName + "', '', " +
 "1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '" + AppContext.getDateTimeNow() + "', " +
 "'" + AppContext.currentUserGuid + "', '" + guid + "') ";

			// execute insert query
			AppContext.getDatabase().execSQL(s);
			}
		catch(Exception ex)
			{
            // اكتب الخطأ للوك في حال وجوده
			ArbGlobal.addError("Acc1057", ex);
			}
		}

	/**
	 * الدالة التي يتم استدعائها بعد الضغط على زر الحفظ
	 *
	 * @param v العنصر الذي تم الضغط عليه
	 */
	public void clickOK(View v)
	    {
		// A read-only session never starts the load thread.
		if(AppOptions.isReadOnly)
			return;

		try
			{
		// أسماء العناصر
			ArbDBEditNull edtNames = (ArbDBEditNull)findViewById(R.id.edtNames);
			ArbDBEditNull edtPrice1 = (ArbDBEditNull)findViewById(R.id.edtPrice1);
			ArbDBEditNull edtGroupName = (ArbDBEditNull)findViewById(R.id.edtGroupName);
			ArbDBEditNull edtQuantity = (ArbDBEditNull)findViewById(R.id.edtQuantity);
			ArbDBEditNull edtPartName = (ArbDBEditNull)findViewById(R.id.edtPartName);
			ArbDBEditNull edtPrinter = (ArbDBEditNull)findViewById(R.id.cmbPrinter);
			ArbDBEditNull edtStore = (ArbDBEditNull)findViewById(R.id.edtStore);
			ArbDBEditNull edtCode = (ArbDBEditNull)findViewById(R.id.edtCode);
			ArbDBEditNull edtBarcode = (ArbDBEditNull)findViewById(R.id.edtBarcode);
			ArbDBEditNull edtUnit3 = (ArbDBEditNull)findViewById(R.id.edtUnit3);

			// البدء بالتنفيذ
			ProgressDialog dialog =
				ProgressDialog.show(this, "", AppContext.translate(R.string.msg_syncing), true);

			// The dialog is handed to the thread. This method returns at once, and the load
			// continues in the background.
			new MaterialsLoadThread(
				this,
				edtNames,
				edtPrice1,
				edtGroupName,
				edtQuantity,
				edtPartName,
				edtPrinter,
				edtStore,
				edtCode,
				edtBarcode,
				edtUnit3,
				dialog).start();
			}
		catch(Exception ex)
			{
			ArbGlobal.addError("Acc733",ex);
			}
		}

	/**
	 * تهييئ النصوص والأجهزة قبل عرض المواد
	 */
	@Override
	public final void startSetting()
	    {
		// The base setup runs first, so the hides below apply on top of it.
		super.startSetting();

		findViewById(R.id.actConn).setVisibility(View.GONE);
		findViewById(R.id.txtWebImage).setVisibility(View.GONE);
		findViewById(R.id.txtDiscountMat).setVisibility(View.GONE);
		findViewById(R.id.chkMobile).setVisibility(View.GONE);

		// With fewer than two max users, the code, barcode and third unit fields are hidden
		// together with their labels.
		if(AppOptions.getShowUnityCount() < 2)
			{
			findViewById(R.id.txtCodesMat).setVisibility(View.GONE);
			findViewById(R.id.edtCode).setVisibility(View.GONE);

			findViewById(R.id.txtBarcodeMat).setVisibility(View.GONE);
			findViewById(R.id.edtBarcode).setVisibility(View.GONE);

			findViewById(R.id.txtUnit).setVisibility(View.GONE);
			findViewById(R.id.edtUnit3).setVisibility(View.GONE);
			}

		// التسعير
		if(AppOptions.isPriceVisible == false)
			{
			findViewById(R.id.txtPrice).setVisibility(View.GONE);
			findViewById(R.id.edtPrice1).setVisibility(View.GONE);
			}

		// إخفاء السعر
		if(AppOptions.isPriceVisible == false)
			{
			findViewById(R.id.txtPrice).setVisibility(View.GONE);
			findViewById(R.id.edtPrice1).setVisibility(View.GONE);
			}

		// إخفاء نموذج الطباعة
		if(!AppOptions.isSingleSession() ||
		   AppStorage.appType == 5)
			{
			findViewById(R.id.txtPrinterMat).setVisibility(View.GONE);
			findViewById(R.id.cmbPrinter).setVisibility(View.GONE);
			}

		// إخفاء المخازن
		if(AppStorage.appType == 6)
	        {
	        findViewById(R.id.txtStoresMat).setVisibility(View.GONE);
	        findViewById(R.id.edtStore).setVisibility(View.GONE);
	        findViewById(R.id.txtInitialQuantity).setVisibility(View.GONE);
	        findViewById(R.id.edtQuantity).setVisibility(View.GONE);
	        }

		}


	/**
	 * تهييئ الصفحات للمواد
	 */
	@Override
	public final void setupTabs()
	    {
		try
			{
			TabHost tabHost=(TabHost)findViewById(R.id.tabhost);

			tabHost.setup();

			TabHost.TabSpec specGeneral = tabHost.newTabSpec("tabGeneral");
			specGeneral.setIndicator(getLang(R.string.General));
			specGeneral.setContent(R.id.tabGeneral);

			TabHost.TabSpec specPrice = tabHost.newTabSpec("tabUnity");
			specPrice.setIndicator(getLang(R.string.Units));
			specPrice.setContent(R.id.tabUnities);

			TabHost.TabSpec specAttr = tabHost.newTabSpec("tabPrice");
			specAttr.setIndicator(getLang(R.string.Prices));
			specAttr.setContent(R.id.tabPrices);

			TabHost.TabSpec specFast = tabHost.newTabSpec("tabQuick");
			specFast.setIndicator(getLang(R.string.QuickPrice));
			specFast.setContent(R.id.tabRetail);

			tabHost.addTab(specFast);

			tabHost.setCurrentTab(0);
			}
		catch(Exception ex)
			{
			ArbGlobal.addError("Acc196", ex);
			}
		}

	/**
	* لإدخال المجموعات مع مراعاة التكرار
	*
	* @param groupName المجموعة المراد إدخالها
	*/
	public final void insertGroup(String groupName)
		{
		try
			{
			// لأجل سرعة العمل
			// يوجد تدقيق سابق مع هذا الاسم
			if(lastGroupName.equals(groupName))
				return;

			// This follows the same cache rule as insertPart. Back-to-back repeats skip the
			// database, and other repeats rely on the count query.
			lastGroupName = groupName;

			// مضاعفة علامة الاقتباس لحماية الاستعلام
			String sqlName = groupName == null ? null : groupName.replace("'", "''");

			String s =
					"Name='" + sqlName + "'";

			// تدقيق قبل الإدخال
			if(AppContext.getDatabase().getCount("Groups",s) > 0)
				return;

			// The number is one past what nextNumber returns, so 7 gives Number 8.
			int nextNumber = AppContext.getMaxNumber("Groups","") + 1;

			String code = BondCodes.generateCode("Groups","");
			String guid = ArbSQLGlobal.newGuid();
			s =
				" Insert into Groups " +
					"  (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) " +
					" values (" + Integer.toString(nextNumber) + ", '" + code + "', '" + sqlName + "', '" + sqlName + "', '', 0, -1, " +
					"1, 1, 1, 0, '00000000-0000-0000-0000-000000000000', '" + AppContext.getDateTimeNow() + "', " +
					"'" + AppContext.currentUserGuid + "', '" + guid + "') ";

			// execute insert query
			AppContext.getDatabase().execSQL(s);
			}
		catch(Exception ex)
			{
            // اكتب الخطأ للوك في حال وجوده
			ArbGlobal.addError("Acc1056", ex);
			}
		}

	}
