/*
 * Records app activations, prices active licenses and keeps a fixed ledger entry in step with
 * them. recordActivation inserts an ActivationMovement row through insertMovement. When online, it
 * totals the prices of active licenses from the activates table using getPrice and getNetAmount,
 * rewrites the entry bond through updateBalance, then fills the movement row with the price and
 * the before and after balances. License keys go through toBinaryKey and then parseFlags into a
 * LicenseFlags, which getPrice and describeFlags read. checkKnownDevice should run first because
 * it fills isKnownDevice, agentGuid and country, and db must be assigned before the activates
 * queries run.
 */
package app.activation;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppState;
import acc.db.accapp.AppStorage;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.LicenseManager;
import acc.db.accapp.R;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.SettingsHolder;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbText;

import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Holds per-device state set by checkKnownDevice, plus the db connection used for the activates
 * table; AppState.activation holds the shared instance.
 */
public final class ActivationUtils{
	// Instance fields
	public boolean isKnownDevice = false;
	/**
	 * Compared in shareCredentials against the agent field decrypted from a V3 payload; stays ""
	 * until checkKnownDevice matches a device.
	 */
	public String agentGuid = "";
	/**
	 * Read by getPrice, getNetAmount, updateBalance and recordActivation; while it stays "", every
	 * country-specific branch falls through to the default behaviour.
	 */
	public String country = "";
	/**
	 * Title resources in a fixed order; the first two entries are raw numeric resource ids and the
	 * rest are named string resources.
	 */
	public final int[] titleIds = {2131888038, 2131888978, R.string.app_account_complete, R.string.app_admin,
			R.string.app_pos, R.string.app_distribution, R.string.app_waiter, R.string.app_menu,
			R.string.app_delivery, R.string.app_admin_internet, R.string.app_orders,
			R.string.app_kitchen_screen, R.string.app_smart_pos};
	// Activation
	public static String insertMovement(String prevActive, String currActive,
										String customerGuid, int id,
										String operation, String appID) throws SQLException{
		// initializing
		final String GUID = ArbSQLGlobal.newGuid();
		// Inserts one movement row whose Price and four balance/box columns are bound as zero;
		// recordActivation later fills them by matching the returned GUID, which is the only link
		// back to this row. The timestamp and user GUID come from AppContext at the time of the
		// call.
		final ArbDbStatement stmt =
				AppContext.getDatabase().compileStatement(
						" insert into ActivationMovement " +
								" (GUID, ID, DateTime, Price, " +
								"PreviousBalance, CurrentBalance, " +
								"PreviousBox, CurrentBox, " +
								"PreviousActive, CurrentActive, " +
								"CustomerGUID, Operation, " +
								"AppID, UserGUID) " +
								"values " +
								"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
				);
		stmt.bindGuid(1, GUID);
		stmt.bindInt(2, id);
		stmt.bindDateTime(3, AppContext.getDateTimeNow());
		stmt.bindDouble(4, 0);
		stmt.bindDouble(5, 0);
		stmt.bindDouble(6, 0);
		stmt.bindDouble(7, 0);
		stmt.bindDouble(8, 0);
		stmt.bindStr(9, prevActive);
		stmt.bindStr(10, currActive);
		stmt.bindGuid(11, customerGuid);
		stmt.bindStr(12, operation);
		stmt.bindStr(13, appID);
		stmt.bindGuid(14, AppContext.currentUserGuid);
		stmt.executeInsert();
		// Callers need this GUID to update the same row afterwards.
		return GUID;
	}
	/**
	 * Reads the text as a base-16 BigInteger and returns its base-2 digits with no leading zeros,
	 * so "0F" gives "1111" and "A5" gives "10100101"; empty, null or non-hex input throws inside
	 * and yields "".
	 */
	public static String hexToBinary(String hex){
		try{
			final BigInteger bInt = new BigInteger(hex, 16);
			return bInt.toString(2);
		} catch (Exception err){
			return "";
		}
	}
	public final void recordActivation(ActivationActivity progress,
									   int id, String prevActive, String currActive,
									   String customerGuid, String operation, String appID){
		// Offline, only a zero-valued movement row is written. Online, the row is inserted first,
		// then priced and balanced, then updated, so a failure part way leaves the inserted row
		// with zeros.
		try{
			// initializing
			double prevBox;
			double currBox;
			final SettingsHolder holder = AppContext.settingsHolder;
			// insert into activationMovement
			if (holder.isOffline){
				// The offline check reads AppState.activation rather than this instance, so on an
				// unknown device nothing at all is recorded.
				if (!AppState.activation.isKnownDevice){ return; }
				insertMovement(prevActive, currActive, customerGuid,
						id, operation, appID);
			} else {
				// The connection is checked before the insert so that both the insert and the
				// later update go to the live database.
				AppContext.getDatabase().checkConnect();
				final String GUID = insertMovement(prevActive, currActive, customerGuid,
						id, operation, appID);
				// get balance
				if (holder.isOffline){ return; }
				// Counts license rows per AppID, price, discount and bills group, leaving out the
				// listed customer GUIDs and keeping only rows of the agent from
				// agentGuidForDatabase that are not blocked, have a Key1 and have Bills beginning
				// with the full_ pattern.
				String SQL = " select count(*) as Qty, AppID, Price, DiscValue, DiscRate, Bills " +
						" from activates " +
						" where CustomerGUID not in ('" +
						"C4AE6D92-6B6F-4FCB-BDC4-9313143AA287', " +
						"'D4AE6D92-6B6F-4FCB-BDC4-9313143AA287', " +
						"'48741095-C39D-4799-98C3-BFCE600DF0EF', " +
						"'D790D6BB-4632-4BBA-AC4B-D2B40CE90ACF', " +
						"'45DDF169-648D-450E-9AF1-F3F4C220E614', " +
						"'906C9719-3264-4763-B36D-2140850B2B1D', " +
						"'4C9D8C3B-095D-4F84-8D44-B03BD71D5120') " +
						" and (Agent = '" +
						agentGuidForDatabase() + "') ";
				SQL += " and (IsBlockFull = 0) and (IsBlock = 0) " +
						" and (Key1 <> '')" +
						" and (Bills like 'full_%')";
				SQL += " group by AppID, Price, DiscValue, DiscRate, Bills ";
				// The assembled query is logged only in developer builds.
				if (ArbDeveloper.isApp){
					ArbGlobal.addMes(SQL);
				}
				// This goes through the instance connection in db, not AppContext.getDatabase().
				final ArbDbCursor crs = this.db.rawQuery(SQL);
				// Running total of list-based prices over all groups, before getNetAmount is
				// applied.
				double price1 = 0;
				try{
					while (!crs.isAfterLast()){
						final double q = crs.getDouble("Qty");
						final String appID1 = crs.getStr("AppID");
						final String bills = crs.getStr("Bills");
						double price2 = crs.getDouble("Price");
						final double discValue = crs.getDouble("DiscValue");
						final double discRate = crs.getDouble("DiscRate");
						double price3 = getPrice(appID1, bills);
						// A group with a set price (not -1) or any discount is repriced from the
						// list price: a positive rate wins, otherwise a positive value no larger
						// than list is subtracted, otherwise the stored price is used, and a
						// negative result is floored at 0. For example, list 300 with rate 10
						// gives 270, value 50 gives 250, and price -1 with value 500 gives 0.
						if ((price2 != -1) || (discValue != 0) || (discRate != 0)){
							if (discRate > 0){
								price2 = price3 - discRate * price3 / 100L;
							} else {
								if ((price3 >= discValue) && (discValue > 0)){
									price2 = price3 - discValue;
								}
							}
							price3 = price2;
							if (price2 < 0){
								price3 = 0;
							}
						}
						// Each group adds its row count times its unit price, so 3 rows at 270 add
						// 810.
						price1 += q * price3;
						crs.moveToNext();
					}
				} finally{
					if (crs != null){
						crs.close();
					}
				}
				// Turns the gross total into the net amount that is stored and posted.
				price1 = getNetAmount(price1);
				// The previous amount is one nonzero Debit from the fixed entry bond's rows
				// numbered up to 2, with 0 as the fallback.
				double prevValue = AppContext.getDatabase().getValueDouble("EntryBondsItems", "Debit",
						"Debit <> 0 " +
								"and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4' " +
								"and Number <= 2", 0);
				// Turkey
				if (country.equals("Turkey")){
					// updateBalance writes twice the total into those rows for Turkey, so halving
					// brings the stored figure back to the same scale as price1.
					prevValue /= 2;
				}
				// Price is the change against the previously posted amount; for example, a new
				// total of 500 against a stored 400 gives 100.
				final double price = price1 - prevValue;
				// balance
				if (country.equals("Turkey")){
					// get Previous
					prevBox = AccountUtils.getAccountTotal(SettingsActivity.accountBank,
							AppStorage.settings.costGuid);
					// update balance

					updateBalance(price1);

					// get current
					currBox = AccountUtils.getAccountTotal(SettingsActivity.accountBank,
							AppStorage.settings.costGuid);
					// The bank account total is read before and after updateBalance, so prevBox
					// and currBox capture its effect; the new total is also saved as the last fast
					// balance.
					SettingsActivity.saveLastFastBalance(currBox);
				} else {
					// get Previous
					prevBox = AccountUtils.getAccountTotal(SettingsActivity.accountBox,
							AppStorage.settings.costGuid);
					// update balance

					updateBalance(price1);

					// get current
					currBox = AccountUtils.getAccountTotal(SettingsActivity.accountBox, AppStorage.settings.costGuid);
					// Same as the Turkey branch, but using the box account instead of the bank
					// account.
					SettingsActivity.saveLastFastBalance(currBox);
				}
				// Writes the computed figures back into the row inserted above; it is run through
				// executeInsert on an update statement.
				final ArbDbStatement stmt =
						AppContext.getDatabase().compileStatement(
								" update ActivationMovement " +
										"set  " +
										"Price = ?, PreviousBalance = ?, " +
										"CurrentBalance = ?, PreviousBox = ?, " +
										"CurrentBox = ? " +
										" where GUID = ? "
						);
				stmt.bindDouble(1, price);
				stmt.bindDouble(2, prevValue);
				stmt.bindDouble(3, price1);
				stmt.bindDouble(4, prevBox);
				stmt.bindDouble(5, currBox);
				stmt.bindGuid(6, GUID);
				stmt.executeInsert();
			}
		} catch (Exception err){
			// Every failure in this method is logged under this code and swallowed, so callers get
			// no signal that it failed.
			ArbGlobal.addError("Acc027", err);
		}
	}
	/**
	 * Connection used for the activates queries here and in updateLicensed; it is null until
	 * assigned from outside.
	 */
	public ArbDbSQL db = null;
	// General methods
	public static String toBinaryKey(String chars){
		// initializing
		String binaryKey = "1";
		// Produces a binary flag string at least 24 characters long, right-padded with "0". When a
		// marker from 2022 to 2026 appears, only the text before it is converted, and the later
		// years in the list take precedence. For example, "F0002024..." converts "F000" to sixteen
		// digits "1111000000000000", which are then padded to 24.
		try{

			if (chars.contains("2022") || chars.contains("2023") || chars.contains("2024")
					|| chars.contains("2025") || chars.contains("2026")){
				int I2022 = chars.indexOf("2022");
				if (chars.contains("2023")){
					I2022 = chars.indexOf("2023");
				}
				if (chars.contains("2024")){
					I2022 = chars.indexOf("2024");
				}
				if (chars.contains("2025")){
					I2022 = chars.indexOf("2025");
				}
				if (chars.contains("2026")){
					I2022 = chars.indexOf("2026");
				}
				// If the marker sits at index 0 there is nothing before it, and the result becomes
				// 24 zeros.
				if (I2022 > 0){
					chars = hexToBinary(chars.substring(0, I2022));
				} else {
					chars = "";
				}
			} else {
				chars = hexToBinary(chars);
			}
			boolean r;
			// Strings of 24 characters or more are kept unchanged; shorter ones are padded by the
			// loop below.
			if (chars.length() < 24){
				binaryKey = chars;
				r = true;
			} else {
				binaryKey = chars;
				r = false;
			}
			while (r){
				if (binaryKey.length() >= 24){ break; }
				binaryKey += "0";
			}
		} catch (Exception err){
			boolean r;
			// Any exception, such as null input, falls back to "1" followed by 23 zeros.
			binaryKey = "1";
			if (binaryKey.length() < 24){
				r = true;
			} else {
				r = false;
			}
			while (r){
				if (binaryKey.length() >= 24){ break; }
				binaryKey += "0";
			}
		}
		return binaryKey;
	}
	public static LicenseFlags parseFlags(String binaryKey){
		final LicenseFlags l = new LicenseFlags();
		// Pads to 24 characters, then maps the characters at indexes 1 to 23 to one flag each;
		// index 0 is never read, and any character other than '1' means false. For example, "011"
		// followed by zeros sets only isAppId and isMasterMandatory.
		try{
			while (binaryKey.length() < 24){
				binaryKey += "0";
			}
			l.isAppId = binaryKey.substring(1, 2).equals("1");
			l.isMasterMandatory = binaryKey.substring(2, 3).equals("1");
			l.isCategoriesMandatory = binaryKey.substring(3, 4).equals("1");
			l.isPrintingMandatory = binaryKey.substring(4, 5).equals("1");
			l.isTechSupportMandatory = binaryKey.substring(5, 6).equals("1");
			l.isKitchenPrintMandatory = binaryKey.substring(6, 7).equals("1");
			l.isExpiredMandatory = binaryKey.substring(7, 8).equals("1");
			l.isManyInvoicesMandatory = binaryKey.substring(8, 9).equals("1");
			l.isObsolete = binaryKey.substring(9, 10).equals("1");
			l.isStocksMandatory = binaryKey.substring(10, 11).equals("1");
			l.isDistributionsMandatory = binaryKey.substring(11, 12).equals("1");
			l.isAccountingMandatory = binaryKey.substring(12, 13).equals("1");
			l.isFullVersionMandatory = binaryKey.substring(13, 14).equals("1");
			l.isPackagesMandatory = binaryKey.substring(14, 15).equals("1");
			l.isScheduleRunMandatory = binaryKey.substring(15, 16).equals("1");
			l.isRestaurantMandatory = binaryKey.substring(16, 17).equals("1");
			l.isMenuMandatory = binaryKey.substring(17, 18).equals("1");
			l.isDeliveryMandatory = binaryKey.substring(18, 19).equals("1");
			l.isScreenMandatory = binaryKey.substring(19, 20).equals("1");
			l.isOrdersMandatory = binaryKey.substring(20, 21).equals("1");
			l.isSharedMandatory = binaryKey.substring(21, 22).equals("1");
			l.isMultiUserMandatory = binaryKey.substring(22, 23).equals("1");
			l.isNoSyncMandatory = binaryKey.substring(23, 24).equals("1");
		} catch (Exception err){
			// On any failure, such as null input, a LicenseFlags in its default state is returned
			// instead of a partly filled one.
			return new LicenseFlags();
		}
		return l;
	}
	public static String agentGuidForDatabase(){
		// initializing
		final String dbName = AppContext.getDatabase().getDatabaseName();
		if (dbName.contains("tutkey")){
			return "C4C751DD-700C-43C1-B69C-F3B902E2EE1C";
		}
		if (dbName.contains("saudi")){
			return "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295";
		}
		if (dbName.contains("kurdistan")){
			return "13936A7E-FF11-4987-8307-D57D9FB8B7B5";
		}
		if (dbName.contains("iraq")){
			return "55E482A9-9EF9-44F5-BF3B-A345DDF06390";
		}
		if (dbName.contains("lebanon")){
			return "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2";
		}
		if (dbName.contains("yemen")){
			return "1472883E-0BED-4B61-8172-237894CF9A08";
		}
		if (dbName.contains("malaysia")){
			return "030EF173-2B4D-4774-A04D-3962149A2BA7";
		}
		if (dbName.contains("egypt")){
			return "1BDB70E0-20DE-41BD-94E5-811358A48DA0";
		}
		return "774FAD89-9666-456F-AA42-D762F5D4E96A";
	}
	public static LicenseRecord decryptLicense(String license){
		// Decrypts the license and splits it on ';'. It needs at least ten fields: the first must
		// be a GUID but is only checked, and the last must be a GUID agent. It returns null when
		// either check fails, or when decryption, parsing or a short array throws (logged as
		// Acc042).
		try{
			// split
			final String[] vs = ArbText.getArray(
					new ArbAES().decrypt(license, "YOUR_LICENSE_AES_KEY"),
					";");
			// decryption
			final LicenseRecord l = new LicenseRecord();
			l.id = 0;
			if (!ArbSQLGlobal.isValueGUID(vs[0])){
				return null;
			}
			l.status = vs[1];
			l.platform = vs[2];
			l.username = vs[3];
			l.password = vs[4];
			l.appId = vs[5];
			l.bills = vs[6];
			l.phone = vs[7];
			l.id = ArbConvert.StrToInt(vs[8]);
			l.agentGuid = vs[9];
			return ArbSQLGlobal.isValueGUID(l.agentGuid) ? l : null;
		} catch (Exception err){
			ArbGlobal.addError("Acc042", err);
			return null;
		}
	}
	public static String getAppTitle(String appID){
		// Maps an app id to its translated title, with two ids sharing the admin title; unknown
		// ids give "", and a null id throws from equals.
		if (appID.equals("com.taldavik.account")){
			return AppContext.translate(R.string.app_account_complete);
		} else if (appID.equals("com.taldavik.business") ||
				appID.equals("com.taldavik.activation")){
			return AppContext.translate(R.string.app_admin);
		} else if (appID.equals("com.taldavik.pos")){
			return AppContext.translate(R.string.app_pos);
		} else if (appID.equals("com.taldavik.waiter")){
			return AppContext.translate(R.string.app_waiter);
		} else if (appID.equals("com.taldavik.distribution")){
			return AppContext.translate(R.string.app_distribution);
		} else if (appID.equals("com.taldavik.admin")){
			return AppContext.translate(R.string.app_admin_internet);
		} else if (appID.equals("com.taldavik.delivery")){
			return AppContext.translate(R.string.app_delivery);
		} else if (appID.equals("com.taldavik.menu")){
			return AppContext.translate(R.string.app_menu);
		} else if (appID.equals("com.taldavik.display")){
			return AppContext.translate(R.string.app_kitchen_screen);
		} else if (appID.equals("com.taldavik.orders")){
			return AppContext.translate(R.string.app_orders);
		} else if (appID.equals("com.taldavik.smartpos")){
			return AppContext.translate(R.string.app_smart_pos);
		} else if (appID.equals("com.taldavik.shop")){
			return AppContext.translate(R.string.app_shop);
		}
		return "";
	}
	public static String getDisplayName(String appID, String key){
		// For this app id the key's version prefixes are stripped before it is turned into flags
		// and described in kitchen mode; every other id falls back to getAppTitle.
		if (appID.equals("com.taldavik.windows")){
			key = key.replace("full_", "");
			key = key.replace("V3_", "");
			key = key.replace("V4_", "");
			key = key.replace("V3_", "");
			key = key.replace("V2_", "");
			key = toBinaryKey(key);
			return describeFlags(parseFlags(key), true);
		}
		return getAppTitle(appID);
	}
	public static String describeFlags(LicenseFlags flags, boolean isKitchen){
		// initializing
		String txt = "";
		// Builds a slash-joined list of translated feature names in a fixed order, adding a
		// separator only once text exists. For example, categories plus printing gives
		// "categories/print", and no flags gives "".
		if (flags.isCategoriesMandatory){ txt += AppContext.translate(R.string.str174); }
		if (flags.isPrintingMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.print);
		}
		if (flags.isSharedMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.str874);
		}
		if (flags.isMultiUserMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.multi_users);
		}
		if (flags.isNoSyncMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.str214);
		}
		if (flags.isTechSupportMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.str319);
		}
		if (flags.isKitchenPrintMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.kitchen_title);
		}
		if (flags.isManyInvoicesMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.str722);
		}
		if (flags.isScheduleRunMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.str317);
		}
		if (flags.isMenuMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.menu);
		}
		if (flags.isStocksMandatory){
			if (!txt.equals("")){ txt += "/"; }
			txt += AppContext.translate(R.string.accapp_path_modules_inventory);
		}
		// The full-version flag and then the master flag each replace the whole list with a single
		// title.
		if (flags.isFullVersionMandatory){
			return AppContext.translate(R.string.full_version);
		}
		if (flags.isMasterMandatory){
			return AppContext.translate(R.string.pos);
		}
		if (isKitchen){
			// In kitchen mode, having all six of these features together is also reported as the
			// full version.
			if ((flags.isCategoriesMandatory) && (flags.isPrintingMandatory) &&
					(flags.isTechSupportMandatory) && (flags.isKitchenPrintMandatory) &&
					(flags.isMenuMandatory) && (flags.isManyInvoicesMandatory)){
				return AppContext.translate(R.string.full_version);
			}
		}
		return txt;
	}
	public static void updateLicensed(String id, String status){
		// Does nothing when id equals the fixed GUID constant or status is empty. It runs on
		// AppState.activation's db rather than this instance, and failures are logged as Acc866.
		try{
			if (!id.equals("00000000-0000-0000-0000-000000000000")){
				if (!status.equals("")){
					final ActivationUtils activation = AppState.activation;
					// values are bound as parameters
					final ArbDbStatement stmt = activation.db.compileStatement(
							"update activates set Licensed = ? " +
									"where (CustomerGUID = ?) and (Agent = ?) ");
					stmt.bindStr(1, status);
					stmt.bindStr(2, id);
					stmt.bindStr(3, agentGuidForDatabase());
					stmt.executeInsert();
				}
			}
		} catch (Exception err){
			ArbGlobal.addError("Acc866", err);
		}
	}
	public final void updateBalance(double Total) throws Exception{
		// Rounds Total through formatAmount and back before it is written. Only rows of the fixed
		// entry bond whose Debit or Credit is already nonzero are changed, so each row keeps its
		// side.
		ArbGlobal.addMes("updateBalance00:" + Total);
		// format the numbers
		Total = ArbConvert.StrToDouble(AppStorage.formatAmount(Total, false));
		ArbGlobal.addMes("updateBalance01:" + Total);
		// Debit
		if (country.equals("Turkey")){
			// For Turkey, rows numbered up to 2 receive twice the total; for example, 250 becomes
			// 500, which is why recordActivation halves the value it reads back.
			AppContext.getDatabase().execSQL("update EntryBondsItems set Debit = " +
					2 * Total + " " +
					"WHERE Debit <> 0 " +
					"and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4' " +
					"and Number <= 2");
			// Credit
			AppContext.getDatabase().execSQL("update EntryBondsItems " +
					"set Credit = " + 2 * Total +
					" WHERE (Credit <> 0) " +
					"and (ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4') " +
					"and (Number <= 2)");
			// Total of the two posted accounts
			double Daily = 0L;
			// Sums debit minus credit over posted, non-recycled entries on the two fixed accounts.
			try{
				final ArbDbCursor crs =
						AppContext.getDatabase().rawQuery(
								" select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total " +
										" from EntryBonds  " +
										"inner join EntryBondsItems " +
										"on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
										" where (EntryBondsItems.AccountGUID = '48C856BB-F044-4E14-9461-6047842F16F3' or " +
										"EntryBondsItems.AccountGUID = '1D53B557-6143-4406-93BF-D18BF13450B0') " +
										" and (EntryBonds.IsRecycleBin = 0) and " +
										"(EntryBonds.IsPosted = 1) "
						);
				try{
					crs.moveToFirst();
					if (!crs.isAfterLast()){
						Daily = crs.getDouble("Total");
					}
				} finally{
					if (crs != null){
						crs.close();
					}
				}
			} catch (Exception err){
				// If the query fails, Daily stays at 0 and the updates to the later rows are
				// skipped.
				ArbGlobal.addError("Acc862", err);
			}
			// Rows numbered above 2 are only rewritten when the summed balance is positive.
			if (Daily > 0L){
				AppContext.getDatabase().execSQL("update EntryBondsItems set Debit = " +
						Daily + " WHERE Debit <> 0 " +
						"and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4' " +
						"and Number > 2");
				// Credit
				AppContext.getDatabase().execSQL("update EntryBondsItems " +
						"set Credit = " + Daily + " " +
						"WHERE Credit <> 0 and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4' " +
						"and Number > 2");
			}
		} else {
			// Outside Turkey, every nonzero debit and credit row of the bond receives the total
			// itself.
			AppContext.getDatabase().execSQL("update EntryBondsItems set Debit = " +
					Total + " WHERE Debit <> 0 " +
					"and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4'");
			// Credit
			AppContext.getDatabase().execSQL("update EntryBondsItems set " +
					"Credit = " + Total + " " +
					"WHERE Credit <> 0 and ParentGUID = '1FF72DFA-E677-4317-B802-4395342D74A4'");
		}
	}
	public final double getPrice(String appID, String bills){
		// For the flag-priced app, the base is 200 (300 with categories), master means 0, and most
		// other features add 100 while some add 0. For example, categories plus printing plus
		// multi-user gives 500, and printing alone gives 300. Fixed ids return fixed prices, some
		// of them by country, and unknown ids return 0.
		double p = 200;
		if (appID.equals("com.taldavik.windows")){
			bills = bills.replace("full_", "");
			bills = bills.replace("V3_", "");
			bills = bills.replace("V4_", "");
			bills = bills.replace("V3_", "");
			bills = bills.replace("V2_", "");
			// get Flags
			final LicenseFlags l = parseFlags(toBinaryKey(bills));
			if (l.isMasterMandatory){ return 0; }
			if (l.isCategoriesMandatory){ p = 300; }
			if (l.isPrintingMandatory){ p += 100; }
			if (l.isSharedMandatory){ p += 0; }
			if (l.isMultiUserMandatory){ p += 100; }
			if (l.isNoSyncMandatory){ p += 100; }
			if (l.isTechSupportMandatory){ p += 100; }
			if (l.isKitchenPrintMandatory){ p += 100; }
			if (l.isManyInvoicesMandatory){ p += 100; }
			if (l.isMenuMandatory){ p += 100; }
			if (l.isScheduleRunMandatory){ p += 100; }
			if (l.isStocksMandatory){ p += 0; }
			if (l.isExpiredMandatory){ p += 0; }
			// Applies only when printing alone brought the price to 300 without categories; in
			// Saudi that price becomes 250.
			if ((p == 300) && (!l.isCategoriesMandatory) && (l.isPrintingMandatory) && (country.equals("Saudi"))){ p = 250; }
			return p;
		} else {
			if (appID.equals("com.taldavik.account")){
				return 400;
			}
			if ((appID.equals("com.taldavik.business")) ||
					(appID.equals("com.taldavik.activation"))){
				return 300;
			}
			if (appID.equals("com.taldavik.pos")){
				if (country.equals("Saudi")){
					return 250;
				}
				return 300;
			}
			if (appID.equals("com.taldavik.waiter")){
				return 100;
			}
			if (appID.equals("com.taldavik.distribution")){
				if (country.equals("Lebanon")){ return 100; }
				return 150;
			}
			if (appID.equals("com.taldavik.admin")){
				return 0;
			}
			if (appID.equals("com.taldavik.delivery")){
				return 100;
			}
			if (appID.equals("com.taldavik.menu")){
				return 100;
			}
			if (appID.equals("com.taldavik.display")){
				return 100;
			}
			if (appID.equals("com.taldavik.orders")){
				return 100;
			}
			if (appID.equals("com.taldavik.smartpos")){
				return 200;
			}
			if (appID.equals("com.taldavik.shop")){
				return 2000;
			}
		}
		return 0L;
	}
	public final double getNetAmount(double Total){
		// Halves the total, and Lebanon then loses a further quarter: 1000 becomes 500 and then
		// 375.
		Total /= 2;
		if (country.equals("Lebanon")){
			Total -= Total / 4L;
		}
		return Total;
	}
	public final boolean checkKnownDevice(ScreenBaseActivity progress){
		// Clears the flag first, then returns false unless the app type is 7, the license is not
		// expired and sync is enabled. When it returns false, agentGuid and country keep their
		// previous values.
		isKnownDevice = false;
		if (AppStorage.appType != 7){
			return false;
		}
		if (LicenseManager.isLicenseExpired()){
			return false;
		}
		if (!SettingsActivity.isSyncEnabled){
			return false;
		}
		String info = "";
		try{
			// A SecurityException leaves info as "", which matches none of the serials below.
			info = LicenseManager.getManualSerial(progress);
		} catch (SecurityException ignored){
		}
		if ((info.equals("8672ADE8-B202-4CAC-9265-6AFC0C16B3DF_Info#samsung#SM-F946B#69376243_Manually")) ||
				(info.equals("65D96D76-E9A8-449D-BF1F-C65225E5758A_Info#Redmi#23073RPBFG#69360247_Manually")) ||
				(info.equals("47696F07-43DF-4A94-A187-466EECD50E8C_Info#samsung#SM-N985F#99375243_Manually"))){
			final String dbName;
			// Only this group marks the device as known; its country is derived from the database
			// name in the same order as agentGuidForDatabase, with a final default.
			isKnownDevice = true;
			agentGuid = "774FAD89-9666-456F-AA42-D762F5D4E96A";
			dbName = AppContext.getDatabase().getDatabaseName();
			if (dbName.contains("tutkey")){
				country = "Turkey";
			} else if (dbName.contains("saudi")){
				country = "Saudi";
			} else if (dbName.contains("kurdistan")){
				country = "Iraq";
			} else if (dbName.contains("iraq")){
				country = "Iraq";
			} else if (dbName.contains("lebanon")){
				country = "Lebanon";
			} else if (dbName.contains("yemen")){
				country = "Yemen";
			} else if (dbName.contains("malaysia")){
				country = "Malaysia";
			} else if (dbName.contains("egypt")){
				country = "Egypt";
			} else {
				country = "Germany";
			}
			return true;
		}
		if ((info.equals("8EBB8EAC-E113-4A9D-83B1-5FB766DA8A4C_Info#samsung#SM-G996B#09377243_Manually")) ||
				(info.equals("520098325aa2c4fd_NotFound")) ||
				(info.equals("AB3F47CF-00D3-4EDE-9640-11746683720A_Info#samsung#SM-P610#09073243_Manually"))){
			// The remaining groups set a fixed agent and country but leave isKnownDevice false.
			agentGuid = "C4C751DD-700C-43C1-B69C-F3B902E2EE1C";
			country = "Turkey";
			return true;
		}
		// Saudi
		if ((info.equals("EFC32653-A2F9-4D4D-861A-0CB64EF6C2AC_Info#samsung#SM-F936B#49376243_Manually")) ||
				(info.equals("21162C9F-0F24-4C64-8FED-9358B35DD623_Info#samsung#SM-M315F#09377243_Manually")) ||
				(info.equals("27C5FF4B-034F-449B-9743-AD581DA18FB2_Info#samsung#SM-N975F#09375243_Manually")) ||
				(info.equals("DA9E6117-A2C4-4471-8BDE-70A7DFE5601E_Info#samsung#SM-S721B#79477243_Manually")) ||
				(info.equals("08FBCF28-6766-4613-B64B-9D106302605D_Info#samsung#SM-A145P#49478243_Manually"))){
			agentGuid = "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295";
			country = "Saudi";
			return true;
		}
		// Iraq - Kurdistan
		if (info.equals("D306BC48-7C69-4CF8-B334-44B5D0909D5F_Info#OPPO#CPH2591#69847244_Manually")){
			agentGuid = "13936A7E-FF11-4987-8307-D57D9FB8B7B5";
			country = "Iraq";
			return true;
		}
		// Yemen
		if (info.equals("32614725-4613-4811-A81B-2E469920AB34_Info#Redmi#21121119SG#69669247_Manually")){
			agentGuid = "1472883E-0BED-4B61-8172-237894CF9A08";
			country = "Yemen";
			return true;
		}
		// Lebanon
		if (info.equals("98706209-39AB-42E6-B40E-7F878383DB0B_Info#TECNO#TECNO LE7#99906241_Manually")){
			agentGuid = "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2";
			country = "Lebanon";
			return true;
		}
		// Iraq
		if ((info.equals("A142B22E-3003-4A4A-ADE9-A48CF1B8CAF5_Info#Xiaomi#21081111RG#59562247_Manually")) ||
				(info.equals("9C4EC9EC-91C3-43D6-A722-A09F02E31C69_Info#POCO#POCO X2#99969247_Manually")) ||
				(info.equals("E754EFDC-A157-4D2D-B650-6064B154FEE0_Info#samsung#SM-X200#29870243_Manually"))){
			agentGuid = "55E482A9-9EF9-44F5-BF3B-A345DDF06390";
			country = "Iraq";
			return true;
		}
		return false;
	}
	public final String shareCredentials(ActivationActivity progress, String phone){
		// initializing
		String shareText;
		// Only input that does not start with lowercase "v3_" is decrypted and split on ';';
		// anything else returns "".
		if (phone.indexOf("v3_") != 0){
			// initializing
			String username = "";
			String password;
			try{
				// split to array
				final String[] vs = ArbText.getArray(
						new ArbAES().decrypt(phone, "YOUR_CREDENTIALS_AES_KEY"),
						";");
				if (vs != null){
					int id;
					// V3 payloads need a 36-character second field and carry the username, the
					// encrypted password, the id, the country and the agent. On an unknown device,
					// a different agent or an id of 0 shows a message and returns "".
					if (vs[0].equals("V3")){
						// test the length
						if (vs[1].length() != 36){ return ""; }
						username = vs[2];
						password = AppContext.decrypt(vs[3]);
						id = ArbConvert.StrToInt(vs[4]);
						final String countryName = vs[5];
						final String agent = vs[6];
						ArbGlobal.addMes("activityID:" + id);
						ArbGlobal.addMes("country:" + countryName);
						ArbGlobal.addMes("agentMain:" + agentGuid);
						if ((!isKnownDevice) &&
								((!agent.equals(agentGuid)) || (id == 0))){
							progress.showMessage(AppContext.translate(R.string.str884));
							progress.showDetails("Country: " + countryName + "\nID: " + id);
							return "";
						}
					} else {
						// Other layouts share the stored credentials only on a known device; any
						// other device gets a translated placeholder name and an empty password.
						if (isKnownDevice){
							password = AppContext.decrypt(vs[0]);
							username = vs[1];
						} else {
							username = AppContext.translate(R.string.str881);
							password = "";
						}
					}
					// The two lines are shared through the system share sheet and also returned to
					// the caller.
					shareText = "Username: " + username;
					shareText += "\n" + "Password: " + password;
					ArbInternet.shareText(progress, "", shareText);
					return shareText;
				}
			} catch (Exception err){
				// Decryption or indexing failures are logged as Acc042 and give "", the same as a
				// null split result.
				ArbGlobal.addError("Acc042", err);
				return "";
			}
		}
		return "";
	}
}
