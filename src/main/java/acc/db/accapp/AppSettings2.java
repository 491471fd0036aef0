package acc.db.accapp;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbShare;
import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Static helpers plus process-wide mutable state; every field here is a shared static that any
 * caller can overwrite.
 */
public abstract class AppSettings2 {

	public static int appType = 1;
	public static String statusText = "";
	public static boolean dirty = false;
	public static boolean autoPost = true;

	/**
	 * Doubles single quotes so the value can sit inside a single-quoted SQL literal.
	 * String.valueOf turns null into the text "null" instead of throwing.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the next numbers for a new Pos record: count is the next invoice number, limit the
	 * next per-day number, index the count of held rows. On the server path the procedure fills
	 * all of them. Locally each is computed only when its flag is set; the others keep their
	 * defaults.
	 */
	public static SearchParams getPosStats(String typePosGUID, String date, boolean isCountRequired, boolean isNumberDayRequired, int typeMerging, String posDeviceSavedToGUID, boolean isCountRequiredHold) throws Exception {
		SearchParams params = new SearchParams();

		// The backup time must be exactly five characters (HH:mm). Any other length is reset to
		// "00:00" globally in AppOptions before it is sent as a time parameter.
		if(AppOptions.dailyBackupTime.trim().length() != 5)	AppOptions.dailyBackupTime = "00:00";

		if(AppOptions.isMssqlSyncEnabled()) {
			// Arguments are positional, so their order must match the procedure's parameter list.
			String sql = "exec proGetInfoBillPos" + SqlValues.ofString("00000000-0000-0000-0000-000000000000") + ", "
					+ SqlValues.ofString(typePosGUID) + ", "
					+ SqlValues.ofBoolean(AppOptions.flagF3Opt) + ", "
					+ SqlValues.ofTime(AppOptions.dailyBackupTime)
					+ ", null, "
					+ SqlValues.ofBoolean(isCountRequired) + ", "
					+ SqlValues.ofBoolean(isNumberDayRequired) + ", "
					+ SqlValues.ofBoolean(AppOptions.flagG3Opt) + ", "
					+ SqlValues.ofBoolean(AppOptions.flagH3Opt) + ", "
					+ typeMerging + ", "
					+ SqlValues.ofString(posDeviceSavedToGUID) + ", "
					+ SqlValues.ofBoolean(AppOptions.flagLowerG0) + ", "
					+ SqlValues.ofBoolean(isCountRequiredHold);

			ArbDbCursor cur = AppContext.getDb().rawQuery(sql);
			try {
				cur.moveToFirst();
				// With no result row, params is returned with its default values.
				if (!cur.isAfterLast()) {
					params.count = cur.getInt("Number");
					params.limit = cur.getInt("NumberDay");
					params.filter = cur.getDate("Date", false);
					params.sortOrder = cur.getDateTime("DateTime");
					cur.getDateTime("DateMigrate");
					params.index = cur.getInt("CountRow");
				}
			} finally {
				cur.close();
			}

			return params;
		}

		params.filter = AppContext.getDateNow();
		params.sortOrder = AppContext.getDateTimeNow();
		String sql = "";

		// The all-zero GUID means no branch filter. Otherwise only Pos rows whose pattern belongs
		// to that branch are counted. The fragment starts with " and " so it can be appended after
		// another condition.
		if(!posDeviceSavedToGUID.equals("00000000-0000-0000-0000-000000000000")) sql = " and (Pos.PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = '" + sqlText(posDeviceSavedToGUID) + "')) ";

		if(isCountRequired) {
			int typeMergingAsk = typeMerging;
			if(AppOptions.flagF3Opt) {
				// Numbering scope: flagH3Opt counts across all patterns (within the branch),
				// otherwise across patterns sharing the same TypeMerge. With flagF3Opt off it is
				// per pattern and ignores the branch filter. The "(1 = 1)" gives the appended "
				// and ..." fragment something to attach to.
				if(AppOptions.flagH3Opt)
					params.count	= AppContext.getMaxNumber("Pos", "(1 = 1)" + sql) + 1;
				else {
					// -1 means the merge type is read from the pattern row, defaulting to 0.
					if(typeMerging == -1)
						typeMergingAsk = AppContext.getMainDb().getValueInt("PosPatterns", "TypeMerge", "GUID = '" + sqlText(typePosGUID) + "'", 0);

					params.count	= AppContext.getMaxNumber("Pos", " PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = " + typeMergingAsk + ") " + sql) + 1;
				}
			}
			else
				params.count	= AppContext.getMaxNumber("Pos", "PosPatternsGUID = '" + sqlText(typePosGUID) + "'") + 1;
		}

		if(isNumberDayRequired) {
			date = AppContext.toDateTime(date);
			// A date later than now moves the window start back one day. The next day number is
			// the highest NumberDay at or after that start plus one, e.g. 7 becomes 8.
			String dateFrom = date.compareTo(AppContext.getDateTimeNow()) > 0 ? ArbDateTime.incDay(date, -1) : date;
			String where =  "DateTime >= '" + sqlText(dateFrom) + "'";
			where += !AppOptions.flagG3Opt ? " and PosPatternsGUID = '" + sqlText(typePosGUID) + "'" : "";

			where += sql;
			params.limit = AppContext.getDb().getValueMax("Pos", "NumberDay", where) + 1;
		}

		// Held rows are those neither recycled nor exported for this pattern.
		if(isCountRequiredHold) {
			String where =  "(IsRecycleBin = 0) and (IsExport = 0) and PosPatternsGUID = '" + sqlText(typePosGUID) + "'";
			params.index = AppContext.getDb().getCount("Pos", where);
		}

		return params;
	}

	/**
	 * Errors are logged under DB397 and not rethrown, including a null mobile number.
	 */
	public static void shareInvoice(ScreenBaseActivity context, File file, String subject, String mobileNo, boolean sendWhatsApp) {

		try {

			checkWritableOrWarn(context, context.getLang(R.string.factur), true);

			// Normalises the number to countryCodeSMS followed by the local digits, with no "+" or
			// "00". With code "44", "07700123456" and "+447700123456" both become "447700123456".
			if (sendWhatsApp) {
				if(mobileNo.indexOf("+") == 0) mobileNo = mobileNo.substring(1);
				if(mobileNo.indexOf("00") == 0) mobileNo = mobileNo.substring(2);

				if(mobileNo.indexOf(AppSettings.countryCodeSMS) != 0) {
					if(mobileNo.indexOf("0") == 0) mobileNo = mobileNo.substring(1);
					mobileNo = AppSettings.countryCodeSMS.concat(mobileNo);
				}

				ArbShare.shareWhatsapp(context, file, subject, mobileNo, AppOptions.flagB1);
			} else
				ArbShare.shareFile(context, file, subject);

		} catch (Exception e) {
			ArbGlobal.addError("DB397", e);
		}
	}

	/**
	 * Any exception while resolving the storage directory counts as not writable.
	 */
	public static boolean canWriteStorage() {
		boolean writable = true;
		try {
			File dbFile = getExternalStorageDir();
			if (!dbFile.canWrite()) writable = false;
		} catch (Exception ie) {
			writable = false;
		}

		return writable;
	}

	public static String getLocalIpAddress(AccountMainActivity activity) {
		try {

			String ip = "";
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(activity.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = Formatter.formatIpAddress(ipAddress);

			if(!ip.equals("0.0.0.0") && !ip.equals(""))
				return ip;

			// Fall back to the first non-loopback IPv4 address of any interface
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
						return inetAddress.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		// Reached when no address is found or anything throws.
		return "127.0.0.1";
	}

	public static void initAppInfo(AccountMainActivity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			String packageName = activity.getPackageName();
			int flags = PackageManager.GET_PERMISSIONS;
			// requestedPermissions can be null when the manifest requests none. The resulting
			// exception is swallowed and dirty keeps its value.
			PackageInfo pinfo = pm.getPackageInfo(packageName, flags);
			String[] permissions = pinfo.requestedPermissions;
			for (int i = 0; i < permissions.length; i++)
				if (permissions[i].equals("android.permission.REQUEST_INSTALL_PACKAGES"))
					AppSettings2.dirty = true;
		} catch (Exception e) {
		}

		ArbGlobal.addMes("isSuperUser: " + AppSettings2.dirty);

		// App type by package name
		String packageName = activity.getPackageName();
		// An unrecognised package name leaves appType at its current value, which starts at 1.
		if (packageName.equals("com.taldavik.account")) AppSettings2.appType = 1;
		else if (packageName.equals("com.taldavik.business")) AppSettings2.appType = 5;
		else if (packageName.equals("com.taldavik.pos")) AppSettings2.appType = 4;
		else if (packageName.equals("com.taldavik.distribution")) AppSettings2.appType = 2;
		else if (packageName.equals("com.taldavik.waiter")) AppSettings2.appType = 8;
		else if (packageName.equals("com.taldavik.admin")) AppSettings2.appType = 3;
		else if (packageName.equals("com.taldavik.smartpos")) AppSettings2.appType = 6;
		else if (packageName.equals("com.taldavik.activation")) AppSettings2.appType = 7;
	}

	/**
	 * Verifies the saved bill's totals. Price arguments of -1 mean unchanged; any other value asks
	 * for the price dialog and is mapped to a column number first.
	 */
	public static void endSaveBill(ScreenBaseActivity context, String itemGUID, boolean isDialogQtyStockRequired, boolean isDialogQtyMinumimRequired, int newPriceMain, int newPriceFactored, int newPriceModify) throws Exception {
		if(AppOptions.isMssqlSyncEnabled()) {
			boolean isDialogPriceRequired = false;
			if(newPriceMain != -1 || newPriceFactored != -1 || newPriceModify != -1) isDialogPriceRequired = true;

			if(newPriceMain != -1) newPriceMain = MaterialQueries.getPriceColumnNumber(newPriceMain);
			if(newPriceFactored != -1) newPriceFactored = MaterialQueries.getPriceColumnNumber(newPriceFactored);
			if(newPriceModify != -1) newPriceModify = MaterialQueries.getPriceColumnNumber(newPriceModify);

			// Restricted sessions without flagK never get the stock dialogs.
			if(AppContext.session.isRestricted && !AppOptions.flagK) {
				isDialogQtyStockRequired = false;
				isDialogQtyMinumimRequired = false;
			}

			String sql = " exec proEndSaveBill "
			+ SqlValues.ofString(itemGUID) + ", "
			+ SqlValues.ofBoolean(AppOptions.isActiveProfile()) + ", "
			+ SqlValues.ofString("00000000-0000-0000-0000-000000000000")
			+ ", 0"
			+ ", 0"
			+ ", " + 1.0 + ", "
			+ SqlValues.ofBoolean(isDialogQtyStockRequired || isDialogQtyMinumimRequired) + ", "
			+ SqlValues.ofBoolean(AppOptions.flagLowerB0) + ", "
			+ SqlValues.ofBoolean(AppOptions.flagJ) + ", "
			+ newPriceMain + ", "
			+ newPriceFactored + ", "
			+ newPriceModify + ", "
			+ SqlValues.ofBoolean(AppOptions.flagM) + ", "
			+ 0 + ", "
			+ SqlValues.ofBoolean(AppOptions.flagLowerF0) + ", "
			+ SqlValues.ofBoolean(AppOptions.flagLowerE0) + ", "
			+ SqlValues.ofBoolean(AppOptions.flagLowerG0);

			ArbDbCursor cur = AppContext.getDb().rawQuery(sql);
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					// State 1 is success. 2 and 3 get messages; any other state throws with an
					// empty translated message. No row at all returns silently.
					int result = cur.getInt("State");
	
					if (result == 1) {
						if(isDialogQtyStockRequired || isDialogQtyMinumimRequired || isDialogPriceRequired) {
							
							MaterialQueries.validateStockLevels(context, cur);
						}
						return;
					}

					String error = "";
					if (result == 2)	error = "There is an error in the invoice sum";
					else if (result == 3)	error = "Error generating invoice number";

					error = AppContext.translate(error);
					throw new Exception(error);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
		else {
			ArbDbCursor cur = null;
			try {
				// Quantities are divided by the unit factor for Unity 1-4 (Unit2Fact..Unit5Fact),
				// else 1. For example, price 10, qty 12, Unity 1 and Unit2Fact 12 give 10 before
				// extra, VAT and discount. Left joins keep a bill without items in the result; an
				// unknown GUID yields no row and txtCheckError.
				String sql = " select sum(   BillItems.Price *   BillItems.Qty    /   case BillItems.Unity        When 1 then Materials.Unit2Fact        When 2 then Materials.Unit3Fact        When 3 then Materials.Unit4Fact        When 4 then Materials.Unit5Fact        else 1     end   + BillItems.Extra + BillItems.VATExclusive - BillItems.Disc) as SumFinalItems ,   sum(    (BillItems.Qty + BillItems.BonusQty)     /     case BillItems.Unity           When 1 then Materials.Unit2Fact           When 2 then Materials.Unit3Fact           When 3 then Materials.Unit4Fact           When 4 then Materials.Unit5Fact          else 1       end   ) as QtyItemsTotal,   SUM(BillItems.Total) as TotalNetItems,  SUM(BillItems.TotalFinal) as TotalFinalItems,   Bills.QtyItems as QtyItemsBill,   (Bills.Extra+Bills.Tax-Bills.Disc-Bills.PayCash-Bills.PayBank-Bills.PayPoints) as TotalHold,   Bills.TotalMats, Bills.TotalNet   from Bills   left join BillItems on BillItems.ParentGUID = Bills.GUID   left join Materials on Materials.GUID = BillItems.MaterialGUID    where Bills.GUID = '"
						+ sqlText(itemGUID)
						+ "'   group by Bills.TotalMats, Bills.TotalNet, Bills.Extra, Bills.Tax, Bills.Disc, Bills.PayCash, Bills.PayBank, Bills.PayPoints, Bills.QtyItems ";
	
				cur = AppContext.getDb().rawQuery(sql);
	
				// Move to first row
				cur.moveToFirst();
	
				if (!cur.isAfterLast()) {
					double sumItemsBill = cur.getDouble("SumFinalItems");
					double sumItemsInfo = cur.getDouble("TotalMats");
					double sumBillMain = cur.getDouble("TotalNet");
					double sumQtyItemsTotal = cur.getDouble("QtyItemsTotal");
					double sumQtyItemsBill = cur.getDouble("QtyItemsBill");
					double totalHold = cur.getDouble("TotalHold");
	
					double totalNetItems = cur.getDouble("TotalNetItems");
					double totalFinalItems = cur.getDouble("TotalFinalItems");
	
					// Item Total sum must match the header TotalMats within AppContext.isZero.
					if (!AppContext.isZero(totalNetItems - sumItemsInfo)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalMatsMain: " + sumItemsInfo);
						throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					}
					if (!AppContext.isZero(sumItemsBill - totalFinalItems)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalFinalItems: " + totalFinalItems);
						throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					}
					// The header net must equal TotalHold plus item finals. For example, items
					// 100, extra 20, discount 5 and no payments give hold 15, so TotalNet must be
					// 115.
					if (!AppContext.isZero(sumBillMain - (totalHold + sumItemsBill))) throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					// The quantity check is skipped when the header QtyItems is 0.
					if (sumQtyItemsBill != 0) if (!AppContext.isZero(sumQtyItemsTotal - sumQtyItemsBill)) throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					
					return;
				}
	
				throw new Exception(context.getLang(R.string.txtCheckError));			
				
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	/**
	 * Scanning starts at length-2 so a trailing separator is ignored, and stops before index 0.
	 * "/a/b.txt" gives "b.txt", "/a/dir/" gives "dir", "/file" gives "file". Empty input returns
	 * ""; null is logged as SD009 and returns "".
	 */
	public static String getFileNameFromPath(String pathSource) {
		try {
			int start = -1;
			for (int i = pathSource.length() - 2; i > 0; i--) {
				String c = pathSource.substring(i, i + 1);
				if (c.equals(File.separator)) {
					start = i;
					break;
				}
			}

			if (start == -1) return pathSource.replace(File.separator, "");
			return pathSource.substring(start + 1).replace(File.separator, "");
		} catch (Exception e) {
			ArbGlobal.addError("SD009", e);
			return "";
		}
	}

	public static String getTimePart(String dateTime) {		
		try {
			// Expects a layout whose characters 11-15 hold HH:mm. Shorter strings are returned
			// unchanged; null returns null via the catch.
			if(dateTime.trim().equals("")) return "";

			if(dateTime.length() >= 16) 
				dateTime = dateTime.substring(11, 16);
		} catch(Exception ee) {
			return dateTime;
		}
		return dateTime;
	}

	/**
	 * Same checks as endSaveBill for Pos rows. The balance dialog is also gated on flagR3Opt, and
	 * server error texts are thrown untranslated.
	 */
	public static void endSavePos(ScreenBaseActivity context, String itemGUID, boolean isDialogQtyStockRequired, boolean isDialogQtyMinumimRequired, boolean isDialogBalanceRequired, int newPriceMain, int newPriceFactored) throws Exception {
		if(AppOptions.isMssqlSyncEnabled()) {
			if(!AppOptions.flagR3Opt) isDialogBalanceRequired = false;
			if(AppContext.session.isRestricted && !AppOptions.flagK) {
				isDialogQtyStockRequired = false;
				isDialogQtyMinumimRequired = false;
				isDialogBalanceRequired = false;
			}

			boolean isDialogPriceRequired = false;
			if(newPriceMain != -1	|| newPriceFactored != -1) isDialogPriceRequired = true;

			if(newPriceMain != -1) newPriceMain = MaterialQueries.getPriceColumnNumber(newPriceMain);
			if(newPriceFactored != -1) newPriceFactored = MaterialQueries.getPriceColumnNumber(newPriceFactored);


			String sql = " exec proEndSavePos ";

			sql += SqlValues.ofString(itemGUID);

			sql += ", " + SqlValues.ofBoolean(AppOptions.isActiveProfile());
			sql += ", " + SqlValues.ofString("00000000-0000-0000-0000-000000000000");
			sql += ", 0";
			sql += ", 0";
			sql += ", " + Double.toString(1.0);
			sql += ", " + SqlValues.ofBoolean(isDialogQtyStockRequired || isDialogQtyMinumimRequired);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagLowerB0);
			sql += ", " + SqlValues.ofBoolean(isDialogBalanceRequired);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagJ);
			sql += ", " + Integer.toString(newPriceMain);
			sql += ", " + Integer.toString(newPriceFactored);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagM);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagQ3Opt);
			sql += ", " + Integer.toString(0);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagF3Opt);
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagH3Opt);
			sql += ", " + Integer.toString(-1);
			sql += ", " + SqlValues.ofString("00000000-0000-0000-0000-000000000000");
			sql += ", " + SqlValues.ofBoolean(AppOptions.flagLowerG0);

			ArbDbCursor cur = AppContext.getDb().rawQuery(sql);

			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					int result = cur.getInt("State");
	
					if (result == 1) {
						if(isDialogQtyStockRequired || isDialogQtyMinumimRequired || isDialogPriceRequired) {

							MaterialQueries.validateStockLevels(context, cur);
						}
						if(isDialogBalanceRequired)	AccountUtils.checkBalanceWarnings(context, cur);
						return;
					}

					String error = "";
					if (result == 2) error = "There is an error in the invoice sum";
					else if (result == 3) error = "No points balance available";
					else if (result == 4) error = "Error generating invoice number";

					throw new Exception(error);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}	else {
			ArbDbCursor cur = null;
			try {

				String sql = " select sum(   PosItems.Price *   PosItems.Qty    /   case PosItems.Unity        When 1 then Materials.Unit2Fact        When 2 then Materials.Unit3Fact        When 3 then Materials.Unit4Fact        When 4 then Materials.Unit5Fact        else 1     end   + PosItems.Extra + PosItems.VATExclusive - PosItems.Disc) as SumFinalItems ,   sum(    (PosItems.Qty + PosItems.BonusQty)     /     case PosItems.Unity           When 1 then Materials.Unit2Fact           When 2 then Materials.Unit3Fact           When 3 then Materials.Unit4Fact           When 4 then Materials.Unit5Fact          else 1       end   ) as QtyItemsTotal,   SUM(PosItems.Total) as TotalNetItems,  SUM(PosItems.TotalFinal) as TotalFinalItems,   Pos.QtyItems as QtyItemsBill,   (Pos.Extra+Pos.Tax-Pos.Disc-Pos.PayCash-Pos.PayBank-Pos.PayPoints) as TotalHold,   Pos.TotalMats, Pos.TotalNet   from Pos   left join PosItems on PosItems.ParentGUID = Pos.GUID   left join Materials on Materials.GUID = PosItems.MaterialGUID    where Pos.GUID = '"
						+ sqlText(itemGUID)
						+ "'   group by Pos.TotalMats, Pos.TotalNet, Pos.Extra, Pos.Tax, Pos.Disc, Pos.PayCash, Pos.PayBank, Pos.PayPoints, Pos.QtyItems ";

				cur = AppContext.getDb().rawQuery(sql);

				cur.moveToFirst();

				if (!cur.isAfterLast()) {

					double sumItemsBill = cur.getDouble("SumFinalItems");
					double sumItemsInfo = cur.getDouble("TotalMats");
					double sumBillMain = cur.getDouble("TotalNet");
					double sumQtyItemsTotal = cur.getDouble("QtyItemsTotal");
					double sumQtyItemsBill = cur.getDouble("QtyItemsBill");
					double totalHold = cur.getDouble("TotalHold");

					double totalNetItems = cur.getDouble("TotalNetItems");
					double totalFinalItems = cur.getDouble("TotalFinalItems");


					if (!AppContext.isZero(totalNetItems - sumItemsInfo)) {
						ArbGlobal.addMes("checkPos totalNetItems: " + totalNetItems);
						ArbGlobal.addMes("checkPos totalMatsMain: " + sumItemsInfo);
						throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					}

					if (!AppContext.isZero(sumItemsBill - totalFinalItems)) {
						ArbGlobal.addMes("checkPos sumFinalItems: " + sumItemsBill);
						ArbGlobal.addMes("checkPos totalFinalItems: " + totalFinalItems);
						throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					}

					if (!AppContext.isZero(sumBillMain - (totalHold + sumItemsBill))) {
						ArbGlobal.addMes("checkPos totalNetMain: " + sumBillMain);
						ArbGlobal.addMes("checkPos totalHold: " + (totalHold + sumItemsBill));
						throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
					}

					if (sumQtyItemsBill != 0) {
						if (!AppContext.isZero(sumQtyItemsTotal - sumQtyItemsBill)) {
							ArbGlobal.addMes("checkPos qtyItemsTotal: " + sumQtyItemsTotal);
							ArbGlobal.addMes("checkPos qtyItemsBill: " + sumQtyItemsBill);
							throw new Exception(AppContext.getLang(R.string.txtErrorInSumInvoice));
						}
					}
					return;
				}

				throw new Exception(context.getLang(R.string.txtCheckError));

			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}

	public static String getBackupPath(Date dateBackup, boolean create) {
		String pathBackup = StoragePaths.getRootPath() + "backups" + File.separator;

		// Locale.US keeps the digits ASCII whatever the device locale. A March backup lands in
		// backups/<year>_03/.
		pathBackup = pathBackup + new SimpleDateFormat("yyyy_MM", Locale.US).format(dateBackup) + File.separator;

		if(create) copyToStorage(pathBackup);
		
		return pathBackup;
	}

}
