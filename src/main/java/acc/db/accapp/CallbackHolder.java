/*
 * Runs the app-update check and finishes POS payments, passing data between steps through a holder
 * with an int selector and three untyped slots. checkUpdate asks an update endpoint, splits the
 * "version;url" reply into object2 and object3, compares it with the installed version, and if an
 * update applies, asks the user and registers InstallAndBondsCallback with the same holder so it
 * can read those slots. finishPayment and the PosSyncActivity constructor use the slots as
 * activity, dialog and third value, in that order.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

// Holder for one callback subtask. The handler selects the per-task behavior
// through `integer`; the object fields carry the callback payload.
public final class CallbackHolder {
	public final int integer;
	public Object object1;
	public Object object2;
	public Object object3;

	public CallbackHolder(int action) {
		integer = action;
	}

	public static void checkUpdate(CallbackHolder z, AccountMainActivity activity, EntryMode mode) {
		ArbGlobal.addMes("checkUpdate:00");
		try {
			String curDay = AppContext.getDateNow();
			// The check is skipped only when the mode is Auto and a check already ran today; any
			// other mode always checks, and the date is saved before the request so a failed Auto
			// check is not retried that day.
			if ((mode == EntryMode.Auto && AppOptions.checkUpdate.equals(curDay)) == false) {
				ArbGlobal.addMes("checkUpdate:01");
				if (!AppOptions.checkUpdate.equals(curDay)) {
					AppOptions.checkUpdate = curDay;
					AppOptions.saveSettings();
				}
				ArbGlobal.addMes("checkUpdate:02");
				String param = "&type_system=android";
				param += "&package_name=" + activity.getApplicationContext().getPackageName();
				param += "&version=" + ArbGlobal.getVersionCode(activity);
				param += "&active_id=" + AppContext.deviceId;
				param += "&country=" + SqlHelpers.countryName(AppStorage.getCountryRegion(true));
				param += "&agent=" + AppOptions.displayAgent;
				param += "&compile_sdk=36";
				param += "&tax_system=" + AppStorage.getDecimalPlaces();
				// Both slots start empty so the casts and equals calls below work even when the
				// reply holds no separator.
				z.object2 = "";
				z.object3 = "";
				String urlAddress = "https://" + "updates.example" + "/download/check_update_auto.php?1=2" + param;
				String sRes = ArbInternet.getHtmlsURL(AppOptions.toLicenseServer(urlAddress), "");
				sRes = sRes.trim();
				// An empty reply from the first address falls back to a second address built from
				// an encrypted string, fetched with getURL instead.
				if (sRes.equals("")) {
					urlAddress = AppContext.decrypt("g+ISz3H0vVAqV5KXHyBuQVc1CKmeDBZQcpQez4fwUChSrHxDMEMERJN74QbSvRx5ja0Ocx299i0Kz7Iuf2j1mQ==") + param;
					sRes = ArbInternet.getURL(AppOptions.toLicenseServer(urlAddress), "", false);
					sRes = sRes.trim();
				}
				ArbGlobal.addMes("*******Res: " + sRes);
				// the response is "version;downloadUrl;..."
				if (sRes.indexOf(";") > 0) {
					int loc = sRes.indexOf(";");
					z.object2 = sRes.substring(0, loc);
					z.object2 = ((String) z.object2).trim();
					sRes = sRes.substring(loc + 1, sRes.length());
					// A second ';' must follow; if it is missing, indexOf returns -1, substring
					// throws, and the exception is logged as Acc1151 with no prompt shown.
					loc = sRes.indexOf(";");
					z.object3 = sRes.substring(0, loc);
					z.object3 = ((String) z.object3).trim();
					sRes = sRes.substring(loc + 1, sRes.length());
				}
				ArbGlobal.addMes("*******Version: " + ((String) z.object2));
				ArbGlobal.addMes("*******UrlDownWeb: " + ((String) z.object3));
				if (!((String) z.object2).equals("")) {
					if (((String) z.object2).indexOf(".") > 0) {
						// Versions are compared as integers after removing the dots; for example,
						// installed "1.2.3" becomes 123 and remote "1.2.4" becomes 124, so an
						// update is offered.
						int intVersion = ArbConvert.StrToInt(ArbGlobal.getVersionName(activity).replace(".", ""));
						int intRemote = ArbConvert.StrToInt(((String) z.object2).replace(".", ""));
						// Equal versions lead to a prompt only in Reinstall mode.
						if (intVersion < intRemote || (intVersion == intRemote && mode == EntryMode.Reinstall)) {
							ArbGlobal.addMes("A new update is available from the version: " + intRemote);
							String aMes = AppContext.translate("New update? Would you like to update the version?");
							if (mode == EntryMode.Developer)
								aMes = AppContext.translate("New beta update? Would you like to update the version?");
							else if (mode == EntryMode.Reinstall) {
								aMes = AppContext.translate("Would you like to reinstall the version?");
							}
							activity.showQuestion(aMes, 100);
							// The callback gets this holder, so it sees the version in object2 and
							// the download address in object3.
							activity.setOnSetDBQuestion(new InstallAndBondsCallback(z, activity));
						} else {
							ArbGlobal.addMes("There is no new update");
							if (mode != EntryMode.Auto) {
								activity.showMesDialog(AppContext.translate("There is no new update"));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1151", e);
		}
	}

	/**
	 * The slots must hold a PosBillActivity, a LocalizedDialog and an ArbDBEditTotal; any other
	 * type raises a ClassCastException that is logged as Acc638.
	 */
	public static void finishPayment(CallbackHolder z) {
		try {
			PosBillActivity my = (PosBillActivity) z.object1;
			double dTotalPay = ((ArbDBEditTotal) z.object3).getDouble();
			// The bill quantities are recomputed from the paid total before printing, and the
			// dialog is dismissed only after printing returns, so a failed print leaves it open.
			my.billItems.setQtyFromAmount(dTotalPay);
			my.printingBill(null);
			LocalizedDialog dlg = (LocalizedDialog) z.object2;
			dlg.dismiss();
		} catch (Exception e) {
			ArbGlobal.addError("Acc638", e);
		}
	}

	public CallbackHolder(PosSyncActivity posSyncActivity, SearchDialog selectDlg, String text, int action) {
		integer = action;
		object1 = posSyncActivity;
		object2 = selectDlg;
		object3 = text;
	}
}
