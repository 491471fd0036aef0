/*
 * Builds a device code from a product prefix plus either the IMEI or a persisted manual serial,
 * checks a registration key against it, and stores the result in the shared licenseState. activate
 * must run checkLicenseKey before getLicenseMessage, isLicenseExpired and isFeatureAllowed reflect
 * a key; until then they read a fresh BillSelector. The manual serial and device info are saved in
 * settings and in a shared file so a later run finds the same values. Separate files in external
 * storage hold a run counter and an activation flag.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LicenseManager {

	/**
	 * Shared, mutable license result; checkLicenseKey writes daysLeft, demo and the four feature
	 * flags, and the query methods below read them.
	 */
	public static BillSelector licenseState = new BillSelector();

	// Validates the stored registration key against this device's code.
	public static void activate(AccountBaseActivity activity) {
		// On any exception the state is replaced with a fresh BillSelector, so no partial result
		// survives.
		try {
			checkLicenseKey(AppOptions.keyRegister, getDeviceCode(activity));
		} catch (Exception e) {
			ArbGlobal.addError("DB431", e);
			try {
				licenseState = new BillSelector();
			} catch (Exception e1) {
				ArbGlobal.addError("DB418", e1);
			}
		}
	}

	/**
	 * The key layout is "V3_" or "V4_", then a hex block (6 characters for V3, 10 for V4), then
	 * the signature. daysLeft and demo are cleared first, but the feature flags keep their earlier
	 * values when the check fails.
	 */
	public static boolean checkLicenseKey(String keyReg, String code) {
		licenseState.daysLeft = 0;
		licenseState.demo = false;
		if (code.equals(""))
			return false;
		// An empty device code, or a key of five characters or fewer, is rejected at once.
		if (!(keyReg.length() > 5))
			return false;
		keyReg = keyReg.replace("\n", "");
		String ver = keyReg.substring(0, 3);
		if (ver.equals("V3_") || ver.equals("V4_")) {
			int curRand;
			ArbGlobal.addMes("Key :" + ver);
			String sRnd;
			String signature;
			if (ver.equals("V4_")) {
				sRnd = keyReg.substring(3, 13);
				signature = keyReg.substring(13, keyReg.length());
			} else {
				sRnd = keyReg.substring(3, 9);
				signature = keyReg.substring(9, keyReg.length());
			}
			String bnnn = "";
			try {
				// BigInteger.toString(2) drops leading zeros, so the bit positions below count
				// from the first 1 bit; for example, hex "a" gives "1010". If parsing fails, bnnn
				// stays empty and the substring calls throw out of this method.
				bnnn = new BigInteger(sRnd, 16).toString(2);
			} catch (Exception e) {
				ArbGlobal.addError("DB402", e);
			}
			// feature flags are encoded as single bits of the hex block
			boolean productDevB = ArbConvert.StrToBool(bnnn.substring(1, 2));
			// A block whose binary form has fewer than 19 digits makes one of these substring
			// calls throw.
			boolean myMode = ArbConvert.StrToBool(bnnn.substring(11, 12));
			boolean myModeSupport = ArbConvert.StrToBool(bnnn.substring(12, 13));
			boolean myModeAbs = ArbConvert.StrToBool(bnnn.substring(16, 17));
			boolean freeMode = ArbConvert.StrToBool(bnnn.substring(18, 19));
			boolean demoMode = ArbConvert.StrToBool(bnnn.substring(13, 14));
			String deviceID = getDeviceCode(AppContext.mainActivity);
			// Dated keys: each date from today to 374 days ahead is hashed with the device code,
			// version and hex block; the first date matching the signature is treated as the
			// expiry date.
			if (productDevB) {
				Date dateNow = new Date();
				for (curRand = 0; curRand < 375; curRand++) {
					String sNewDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateNow);
					String sCode = hashKey(deviceID + ver + sRnd, sNewDate);
					sCode = sCode.replace("\n", "");
					if (signature.equals(sCode) || signature.replace("\n", "").equals(sCode)) {
						try {
							Date datNow = new Date();
							Date dateSign = ArbDateTime.strToDate(sNewDate);
							int yearNow = ArbDateTime.getYear(datNow);
							int daymy = ArbDateTime.getYear(dateSign);
							int dateNow1 = ArbDateTime.getDay(datNow);
							int daySign = ArbDateTime.getDay(dateSign);
							// For each year the signed date lies beyond now, 365 is added to its
							// getDay value; for example, now 360 and signed 5 one year later gives
							// 5 + 365 - 360 + 1 = 11 days left.
							if (daymy > yearNow) {
								for (int x = 0; x < (daymy - yearNow); x++)
									daySign += 365;
							}
							licenseState.daysLeft = (daySign - dateNow1) + 1;
							// Results outside 0 to 375 become 0; that fails the test below, and
							// the loop moves on to the next date.
							if (licenseState.daysLeft > 375 || licenseState.daysLeft < 0)
								licenseState.daysLeft = 0;
							if (licenseState.daysLeft > 0) {
								licenseState.reportsAllowed = myMode;
								licenseState.featureAllowed = myModeSupport;
								licenseState.printAllowed = myModeAbs;
								licenseState.taxBlocked = freeMode;
								return true;
							}
						} catch (Exception e) {
							ArbGlobal.addError("DB420", e);
							licenseState.daysLeft = 0;
						}
					}
					dateNow = ArbDateTime.addDay(dateNow, 1);
				}
			} else {
				// Undated keys are accepted only when the demo bit is set, and the signature is
				// encryptKey of the same string with no date; demo becomes true while daysLeft
				// stays 0.
				if (demoMode) {
					String sCode = encryptKey(deviceID + ver + sRnd);
					String sCode2 = sCode.replace("\n", "");
					if (signature.equals(sCode) || signature.replace("\n", "").equals(sCode2)) {
						licenseState.reportsAllowed = myMode;
						licenseState.featureAllowed = myModeSupport;
						licenseState.printAllowed = myModeAbs;
						licenseState.taxBlocked = freeMode;
						licenseState.demo = true;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the stored device info instead of the current one when both have the same length and
	 * differ only in one character at index 4 or later, or in two adjacent characters starting at
	 * index 3 or later. For example, stored "ABCDEFGH" and current "ABCDXFGH" differ only at index
	 * 4, so the stored value is returned.
	 */
	public static String getDeviceId() {
		try {
			String diviceInfo = ArbSecurity.getDiviceInfo();
			try {
				if (AppOptions.diviceInfo.length() == diviceInfo.length()) {
					if (!AppOptions.diviceInfo.equals(diviceInfo)) {
						if (!AppOptions.diviceInfo.equals("")) {
							if (!diviceInfo.equals("")) {
								// accept the stored info if it differs from the current one by one or two characters
								for (int categoryID = 4; categoryID < diviceInfo.length(); categoryID++) {
									if (diviceInfo.substring(categoryID + 1).equals(AppOptions.diviceInfo.substring(categoryID + 1)))
										if (diviceInfo.substring(0, categoryID).equals(AppOptions.diviceInfo.substring(0, categoryID)))
											return AppOptions.diviceInfo;
								}
								for (int minPos = 3; minPos <= 4; minPos++) {
									for (int categoryID = minPos; categoryID < (diviceInfo.length() - 1); categoryID++) {
										if (diviceInfo.substring(categoryID + 2).equals(AppOptions.diviceInfo.substring(categoryID + 2)))
											if (diviceInfo.substring(0, categoryID).equals(AppOptions.diviceInfo.substring(0, categoryID)))
												return AppOptions.diviceInfo;
									}
								}
							}
						}
					}
				}
			} catch (Exception e1) {
			}
			// Any larger difference replaces the stored info with the current one and saves it; an
			// empty current value is never stored. Exceptions in the comparison above are ignored
			// and end up here.
			if (!AppOptions.diviceInfo.equals(diviceInfo))
				if (!diviceInfo.equals("")) {
					AppOptions.diviceInfo = diviceInfo;
					AppOptions.saveSettings();
				}
			return diviceInfo;
		} catch (Exception e2) {
		}
		return "";
	}

	/**
	 * The code is the encrypted text of prefix plus serial, trimmed and without newlines, and it
	 * is the value keys are checked against; it is empty when no serial is found.
	 */
	public static String getDeviceCode(ScreenBaseActivity activity) {
		try {
			String imeimy = getManualSerial(activity);
			if (imeimy.equals(""))
				return "";
			String sCode = AppContext.encrypt(getProductPrefix() + imeimy);
			sCode = sCode.trim();
			sCode = sCode.replace("\n", "");
			return sCode;
		} catch (SecurityException e) {
			ArbGlobal.addError("DB415", e);
			return "";
		}
	}

	/**
	 * A fingerprint GUID is created and saved the first time, so the fingerprint stays stable
	 * across calls.
	 */
	public static String getFingerprint(ScreenBaseActivity activity) {
		try {
			if (AppOptions.fingerprintGUID.equals("00000000-0000-0000-0000-000000000000")) {
				AppOptions.fingerprintGUID = ArbSQLGlobal.newGuid();
				AppOptions.saveSettings();
			}
			String fingerprintid = "Fing" + ArbSecurity.getIMEI(activity) + AppOptions.fingerprintGUID;
			ArbGlobal.addMes("FingerprintID: " + fingerprintid);
			String sCode = AppContext.encrypt(fingerprintid);
			sCode = sCode.trim();
			sCode = sCode.replace("\n", "");
			return sCode;
		} catch (SecurityException e) {
			ArbGlobal.addError("DB416", e);
			return "";
		}
	}

	/**
	 * When the IMEI lookup returns text containing "NotAll", the result becomes
	 * "serial_deviceInfo_Manually", built from a serial kept in settings and in a shared file;
	 * otherwise the IMEI text is returned as is.
	 */
	public static String getManualSerial(ScreenBaseActivity activity) {
		try {
			if (AppOptions.deviceGUID.equals("00000000-0000-0000-0000-000000000000")) {
				AppOptions.deviceGUID = ArbSQLGlobal.newGuid();
				AppOptions.saveSettings();
			}
			ArbGlobal.addMes("deviceGUID:" + AppOptions.deviceGUID);
			String imeimy = ArbSecurity.getIMEI(activity);
			if (imeimy.contains("NotAll")) {
				ArbGlobal.addMes("-----isManuallyActive:OK");
				ArbGlobal.addMes("--sn" + AppOptions.serialNumber);
				if (AppOptions.serialNumber.equals("")) {
					// During the first ten runs, storage that cannot be written gives an empty
					// serial.
					if (ArbGlobal.indexRunApp < 10 && !AppStorage.checkWritableOrWarn(null, "", false))
						return "";
					String strGet = readSavedSerial();
					ArbGlobal.addMes("*****getFile: " + strGet);
					if (!strGet.equals("")) {
						AppOptions.serialNumber = strGet;
						AppOptions.saveSettings();
					}
				}
				// Any serial shorter than 10 characters, including an empty one, is replaced with
				// a new GUID and saved.
				if (AppOptions.serialNumber.length() < 10) {
					AppOptions.serialNumber = ArbSQLGlobal.newGuid();
					AppOptions.saveSettings();
				}
				if (AppOptions.serialNumber.equals(""))
					return "";
				String strGet = readSavedSerial();
				ArbGlobal.addMes("getFile: " + strGet);
				// The encrypted serial is rewritten whenever the file is missing or holds a
				// different value, so readSavedSerial later returns the same serial.
				if (strGet.equals("") || !strGet.equals(AppOptions.serialNumber)) {
					ArbGlobal.addMes("setFile: " + AppOptions.serialNumber);
					try {
						AppStorage.writeShareFile(StoragePaths.getGoldenAccountFolder() + StoragePaths.getInfoFileName(), AppContext.encrypt(AppOptions.serialNumber));
					} catch (Exception e1) {
						ArbGlobal.addError("DB427", e1);
					}
				}
				ArbGlobal.addMes("SerialNumber: " + AppOptions.serialNumber);
				imeimy = AppOptions.serialNumber + "_" + getDeviceId() + "_" + "Manually";
			}
			return imeimy;
		} catch (SecurityException e) {
			ArbGlobal.addError("DB414", e);
			return "";
		}
	}

	public static String encryptKey(String strIn) {
		try {
			String pass = "!O*33K7479io";
			ArbAES aes = new ArbAES();
			String reqEn = aes.encrypt(strIn, pass);
			reqEn = reqEn.trim();
			return reqEn;
		} catch (Exception e) {
			ArbGlobal.addError("DB410", e);
			return "";
		}
	}

	/**
	 * The date string is appended to the input before encryption, and newlines are removed so the
	 * result compares directly with a signature.
	 */
	public static String hashKey(String divice, String scode) {
		try {
			String s = encryptKey(divice + scode);
			s = s.replace("\n", "");
			return s;
		} catch (Exception e) {
			ArbGlobal.addError("DB411", e);
			return "";
		}
	}

	/**
	 * Reads only the last line of the shared info file; an empty line is returned as is without
	 * decrypting.
	 */
	public static String readSavedSerial() {
		try {
			String goldenFile = StoragePaths.getGoldenAccountFolder() + StoragePaths.getInfoFileName();
			String goldenSerial = AppStorage.readLastLine(goldenFile);
			if (goldenSerial.equals("")) {
				return goldenSerial;
			}
			return AppContext.decrypt(goldenSerial.trim());
		} catch (Exception e) {
			ArbGlobal.addError("DB426", e);
			return "";
		}
	}

	/**
	 * The prefix is part of the device code, so one serial gives different codes for different app
	 * types.
	 */
	public static String getProductPrefix() {
		switch (AppStorage.appType) {
		case 1:
			return "acc";
		case 2:
			return "distribution";
		case 8:
			return "waiter";
		case 4:
			return "pos";
		case 6:
			return "smartpos";
		case 5:
			return "business";
		case 7:
			return "activation";
		case 3:
			return "admin";
		default:
			return AppStorage.isMode6() ? "display" : "mhm";
		}
	}

	/**
	 * Demo takes priority over days left; an expired state gives an empty message.
	 */
	public static String getLicenseMessage() {
		try {
			if (licenseState.demo)
				return AppContext.translate(R.string.demoTime);
			else {
				if (licenseState.daysLeft > 0)
					return AppContext.translate(R.string.expTime2) + " " + Integer.toString(licenseState.daysLeft) + " " + AppContext.translate(R.string.dayWord);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB409", e);
		}
		return "";
	}

	/**
	 * True only when the last line of the file parses to 1; a missing file or storage that cannot
	 * be written gives false.
	 */
	public static boolean readActivatedFlag() {
		int value = 0;
		try {
			if (AppStorage.canWriteStorage()) {
				File root = AppStorage.getExternalStorageDir();
				String reDif = StoragePaths.appDataFolder + StoragePaths.getMediaBackupName();
				File file = new File(root, reDif);
				if (file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader fin = new BufferedReader(inputStreamReader);
					try {
						String line;
						while ((line = fin.readLine()) != null) {
							value = ArbConvert.StrToInt(line);
						}
					} finally {
						inputStream.close();
						fin.close();
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB424", e);
		}
		return (value == 1);
	}

	/**
	 * Not expired while the key is a demo or has days left.
	 */
	public static boolean isLicenseExpired() {
		try {
			if (licenseState.demo || licenseState.daysLeft > 0) {
				return false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB408", e);
		}
		return true;
	}

	public static boolean isActivationPlan() {
		return AppStorage.appType == 7 && !isLicenseExpired();
	}

	public static boolean isFeatureAllowed() {
		// Since && binds tighter than ||, this is remote mode 2, or decimal places of 1 or 2
		// together with taxBlocked.
		if (AppStorage.isRemoteMode2() || (AppStorage.getDecimalPlaces() == 1 || AppStorage.getDecimalPlaces() == 2) && licenseState.taxBlocked) {
			return false;
		}
		// An expired type-5 app on a single-branch SQLite2 connection still gets the feature.
		if (isLicenseExpired() && AppStorage.appType == 5 && AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2 && !AppContext.isMultiBranch()) {
			return true;
		}
		return licenseState.featureAllowed;
	}

	/**
	 * Reads the last numeric line and writes the same value back unchanged, so a writable but
	 * missing file is created holding 0.
	 */
	public static int updateRunCounter() {
		int counter = 0;
		try {
			if (AppStorage.canWriteStorage()) {
				File root = AppStorage.getExternalStorageDir();
				String reDif = StoragePaths.appDataFolder + StoragePaths.getMediaDbName();
				File file = new File(root, reDif);
				if (file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader fin = new BufferedReader(inputStreamReader);
					try {
						String line;
						while ((line = fin.readLine()) != null) {
							counter = ArbConvert.StrToInt(line);
						}
					} finally {
						inputStream.close();
						fin.close();
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB422", e);
		}
		try {
			String reDif = StoragePaths.appDataFolder + StoragePaths.getMediaDbName();
			File root = AppStorage.getExternalStorageDir();
			if (AppStorage.canWriteStorage()) {
				AppStorage.copyToDefault(StoragePaths.appDataFolder);
				File file = new File(root, reDif);
				FileOutputStream outputStream = new FileOutputStream(file);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
				outputStreamWriter.append(Integer.toString(counter));
				outputStreamWriter.flush();
				outputStreamWriter.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB423", e);
		}
		return counter;
	}

	/**
	 * true writes "1" and a newline; false deletes the file; nothing happens when storage cannot
	 * be written.
	 */
	public static void writeActivatedFlag(boolean isActive) {
		try {
			String reDif = StoragePaths.appDataFolder + StoragePaths.getMediaBackupName();
			File root = AppStorage.getExternalStorageDir();
			if (AppStorage.canWriteStorage()) {
				AppStorage.copyToDefault(StoragePaths.appDataFolder);
				File file = new File(root, reDif);
				if (!isActive) {
					if (file.exists()) {
						file.delete();
					}
				} else {
					FileOutputStream outputStream = new FileOutputStream(file);
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
					outputStreamWriter.append(Integer.toString(1));
					outputStreamWriter.append("\n");
					outputStreamWriter.flush();
					outputStreamWriter.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB425", e);
		}
	}
}
