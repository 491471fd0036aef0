/*
 * Static helpers shared by the app's screens. Messages collect in static text buffers (main, SQL,
 * process, draw, error); each buffer is reset to "Restart" once it grows past a size limit, and
 * addError also writes to Logcat and hands most errors to ArbError. Other helpers escape separator
 * characters for transport and restore them, pack two small numbers into one int, show toasts,
 * read and set views, format the current time, pause threads, open the SQLite connection into the
 * static con, and clean Arabic or English text.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Debug;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbactivity.ArbLangSetting;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbGlobal {
	/**
	 * Running text buffers; each add method appends one line after a newline.
	 */
	public static String messageSQL = "SQL";
	public static String messageError = "";
	public static String messageMain = "Hi";
	public static String messageDraw = "Draw";
	public static String messageProcess = "Process";
	public static int indexRunApp = 0;
	public static int indexOpenCloseCursor = 0;
	/**
	 * Set by openConnection and replaced on each call.
	 */
	public static ArbDbSQL con;
	/**
	 * Database name; openConnection also uses it as the setup version marker.
	 */
	public static String dataBase = "Data03";

	/**
	 * Index 0 maps to small, 2 to large, and any other value to medium.
	 */
	public static int getSizeText(int sizeIndex) {
		int t = 0;
		if (sizeIndex == 0) {
			t = android.R.style.TextAppearance_Small;
		} else if (sizeIndex == 2) {
			t = android.R.style.TextAppearance_Large;
		} else {
			t = android.R.style.TextAppearance_Medium;
		}

		return t;
	}

	public static int getVersionCode(ArbCompatActivity con) {
		int v = 0;
		try {
			PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			// Stays 0 when the package lookup fails.
			v = pInfo.versionCode;
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard050", e);
		}

		return v;
	}

	public static String getVersionName(ArbCompatActivity con) {
		// Returned only when the package lookup fails.
		String v = "1.0.0.1";
		try {
			PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			v = pInfo.versionName;
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard051", e);
		}

		return v;
	}

	public static boolean isTab(ArbCompatActivity con) {
		boolean returnValue = false;
		try {
			// If the boolean resource cannot be read, a non-zero isTab dimension is taken as
			// meaning a tablet.
			returnValue = con.getResources().getBoolean(R.bool.is_tablet);
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard052", ex);

			if ((int) con.getResources().getDimension(R.dimen.isTab) == 0) {
				returnValue = false;
			} else {
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Replaces ",", newline, ";" and "?" with two-character tokens; restoreCurrect maps them back.
	 * Blank text is returned untouched.
	 */
	public static String currectString(String v) {
		try {
			if (v.trim().equals("")) {
				return v;
			}
			v = v.replace(",", "__");
			v = v.replace("\n", "_-");
			v = v.replace(";", "_^");
			v = v.replace("?", "-^");
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard053", ex);
		}

		return v;
	}

	/**
	 * Base64.DEFAULT breaks lines and adds a trailing newline, so the newlines become "_-" and
	 * '+' becomes "_!". The Base64 alphabet has no '_', '-' or '^', so these tokens cannot collide
	 * with the payload.
	 */
	public static String currectString64(String v) {
		try {
			if (v.trim().equals("")) {
				return v;
			}
			// The text is encoded as UTF-8 bytes before Base64, so any Unicode text survives;
			// restoreCurrect64 decodes it with the same charset.
			byte[] p = v.getBytes("UTF-8");
			v = Base64.encodeToString(p, Base64.DEFAULT);
			v = v.replace(",", "__");
			v = v.replace("\n", "_-");
			v = v.replace(";", "_^");
			v = v.replace("+", "_!");
			v = v.replace("?", "-^");

			v = currectString(v);

		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard053", ex);
		}

		return v;
	}

	/**
	 * Reverses currectString by turning each token back into its character.
	 */
	public static String restoreCurrect(String v) {
		try {
			if (v.trim().equals("")) {
				return v;
			}
			v = v.replace("__", ",");
			v = v.replace("_-", "\n");
			v = v.replace("_^", ";");
			v = v.replace("-^", "?");
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard059", ex);
		}

		return v;
	}

	/**
	 * Undoes the currectString64 tokens, including "_!" back to '+', then Base64-decodes to UTF-8
	 * text.
	 */
	public static String restoreCurrect64(String vOld) {
		String v = vOld;
		try {
			if (v.trim().equals("")) {
				return vOld;
			}
			v = v.replace("__", ",");
			v = v.replace("_-", "\n");
			v = v.replace("_^", ";");
			v = v.replace("_!", "+");
			v = v.replace("-^", "?");
			byte[] d = Base64.decode(v, Base64.DEFAULT);
			return new String(d, "UTF-8");
		} catch (Exception ex) {
			// On failure, both the received text and the partly restored text are logged, and the
			// received text is returned unchanged.
			ArbGlobal.addMes("----------------------------------");
			ArbGlobal.addError("ArbStandard058", ex);
			ArbGlobal.addMes("");
			ArbGlobal.addMes(vOld);
			ArbGlobal.addMes("");
			ArbGlobal.addMes(v);
			ArbGlobal.addMes("");

			return vOld;
		}
	}

	public static String restoreCurrectSQL(String v) {
		try {
			// Doubles each single quote so that the text can sit inside a quoted SQL string
			// literal.
			v = v.replace("'", "''");
		} catch (Exception ex) {
			ArbGlobal.addError("ArbStandard059", ex);
		}

		return v;
	}

	public static int encodeNumber(int dec, int gro) {
		// Packs two numbers into one int: encodeNumber(2, 3) gives 3002. dec must be within 0..999
		// for decodeNumber to split it back.
		return (gro * 1000) + dec;
	}

	public static int decodeNumber(int num, boolean isGro) {
		int returnNumber = 0;
		if (isGro) {
			// 3002 / 1000 gives 3 for gro, and 3002 % 1000 gives 2 for dec.
			returnNumber = Math.abs(num / 1000);
		} else {
			returnNumber = (num % 1000);
		}
		return returnNumber;
	}

	public static void addMes(String text) {
		if (isRestartMes(messageMain)) {
			messageMain = "Restart";
		}
		messageMain = messageMain + "\n" + text;
	}

	public static void addSQL(String text) {
		if (isRestartMes(messageSQL)) {
			messageSQL = "Restart";
		}
		messageSQL = messageSQL + "\n" + text;
	}

	public static void addProcess(String text) {
		if (isRestartMes(messageProcess)) {
			messageProcess = "Restart";
		}
		messageProcess = messageProcess + "\n" + text;
	}

	public static void addProcess(String process, String text) {
		addProcess(process + ": " + text);
	}

	public static boolean isRestartMes(String text) {
		// The limit is 10,000 characters, or 1,000,000 when ArbDeveloper.isApp is set.
		int textSize = 10000;
		if (ArbDeveloper.isApp) {
			textSize = 1000000;
		}
		if (text.length() > textSize) {
			return true;
		}

		return false;
	}

	public static void addDraw(String text) {
		if (isRestartMes(messageDraw)) {
			messageDraw = "Restart";
		}
		messageDraw = messageDraw + "\n" + text;
	}

	public static void addError(String note, Exception ex) {
		addError(note, ex, true, "");
	}

	public static void addError(String note, Exception ex, String textSQL) {
		addError(note, ex, true, textSQL);
	}

	public static void addError(String note, Exception ex, boolean mesTextShow) {
		addError(note, ex, mesTextShow, "");
	}

	/**
	 * Writes the note and the exception message to the main buffer, the SQL text if there is any,
	 * the error buffer and Logcat. When mesTextShow is true, it also passes the error to
	 * ArbError.addErrorFile, unless checkMessage matches it. Any failure inside is swallowed.
	 */
	public static void addError(String note, Exception ex, boolean mesTextShow, String textSQL) {
		try {
			addMes("Error:" + note + ": " + ex.getMessage());
			if (!textSQL.equals("")) {
				addMes(textSQL);
			}

			if (isRestartMes(messageError)) {
				messageError = "Restart";
			}
			messageError = messageError + "\n" + note;
			messageError = messageError + "\n" + ex.getMessage();

			Log.d("Error:" + note + ": ", String.valueOf(ex.getMessage()));

			if (mesTextShow) {
				if (!checkMessage(ex)) {
					ArbError.addErrorFile("Error:" + note + ": " + ex.getMessage(), textSQL);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Case-insensitive substring check against a list of messages to skip. A null exception
	 * message throws inside, is caught, and gives false, so such errors are still written.
	 */
	private static boolean checkMessage(Exception ex) {
		boolean is = false;
		try {
			int countCheck = 1;
			String messageLower = ex.getMessage().toLowerCase();
			String[] checkString = new String[countCheck];

			checkString[0] = "Invalid state, the Connection object is closed.";

			for (int k = 0; k < countCheck; k++) {
				if (messageLower.contains(checkString[k].toLowerCase())) {
					is = true;
				}
			}
		} catch (Exception e) {
		}

		return is;
	}

	/**
	 * Posts the toast through runOnUiThread, so it works from any thread.
	 */
	public static void showMes(ArbCompatActivity con, String message) {
		final ArbCompatActivity a = con;
		final String mes = message;
		a.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(a, mes, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					ArbGlobal.addError("ArbStandard048", e);
				}
			}
		});
	}

	public static void showMes(ArbCompatActivity con, int resId) {
		final ArbCompatActivity a = con;
		final int mes = resId;
		a.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(a, mes, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					ArbGlobal.addError("ArbStandard049", e);
				}
			}
		});
	}

	/**
	 * On any thread other than the main one, nothing is shown and nothing is logged.
	 */
	public static void showMesC(Context con, String message) {
		try {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return;
			}
			Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard016", e);
		}
	}

	public static void showMesC(Context con, int resId) {
		try {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return;
			}
			Toast.makeText(con, resId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard004", e);
		}
	}

	public static String getEditText(ArbCompatActivity con, int resId) {
		// Throws if the id is missing or if the view is not of the cast type.
		return ((EditText) con.findViewById(resId)).getText().toString();
	}

	public static boolean getCheckBox(ArbCompatActivity con, int resId) {
		return ((CheckBox) con.findViewById(resId)).isChecked();
	}

	public static void setEditText(ArbCompatActivity con, int resId, String text) {
		((EditText) con.findViewById(resId)).setText(text);
	}

	public static void setCheckBox(ArbCompatActivity con, int resId, boolean check) {
		((CheckBox) con.findViewById(resId)).setChecked(check);
	}

	public static void setTextView(ArbCompatActivity con, int resId, String text) {
		((TextView) con.findViewById(resId)).setText(text);
	}

	public static String getTimeNowUS() {
		Date myDate = new Date();
		SimpleDateFormat mdformat = new SimpleDateFormat(
				"HH:mm:ss", Locale.US);
		return mdformat.format(myDate);
	}

	public static String getDateNowUS() {
		java.util.Date myDate = new java.util.Date();
		java.text.SimpleDateFormat mdformat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd", Locale.US);
		return mdformat.format(myDate);
	}

	public static String getDateTimeNowUS() {
		java.util.Date myDate = new java.util.Date();
		// Seconds are always written as "00", so the value is precise to the minute.
		java.text.SimpleDateFormat mdformat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:00", Locale.US);
		return mdformat.format(myDate);
	}

	/**
	 * True off the main thread, including threads that have no Looper, because null differs from
	 * the main looper.
	 */
	public static boolean isRunThread() {
		boolean isRun = false;

		try {
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (myLooper != mainLooper) {
				//in work thread
				isRun = true;
			} else {
				isRun = false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard055", e);
		}

		return isRun;
	}

	/**
	 * A worker thread really sleeps. On the main thread, it spins instead, for timS times
	 * ArbConst.sleepThread loop rounds, and it appends numbers to message. It clears that text
	 * every 20 times ArbConst.sleepThread rounds, so the string stays short. Zero returns at once.
	 */
	public static void sleepThread(long timS, String message) {
		if (timS == 0) {
			return;
		}
		try {
			if (isRunThread()) {
				Thread.sleep(timS);
			} else {
				if (ArbConst.isMesSleepThread) {
					addMes("sleepThread: Not_" + message + "_" + Long.toString(timS));
					addProcess("sleepThread: Not_" + message + "_" + Long.toString(timS));
				}

				// on the main thread: busy loop instead of Thread.sleep
				message = "";
				double i = 0;
				while (i < timS * ArbConst.sleepThread) {
					if (i % (ArbConst.sleepThread * 20) == 0) {
						message = "";
					}
					message = message + Double.toString(i);
					i++;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard055", e);
		}
	}

	public static void sleepThread(long timS) {
		sleepThread(timS, "");
	}

	//SQLite
	public static boolean openConnection(ArbCompatActivity co) {
		try {
			con = new ArbDbSQL(co, ArbGlobal.dataBase, true);
			if (con.open()) {
				int id;
				String database = ArbGlobal.dataBase;
				// Setup runs only when the stored version differs from the database name. It runs
				// the arb_tables script, loads a "db" raw resource if one exists, and then stores
				// the name so that the next start skips this step.
				if (!ArbLangSetting.getVersion().equals(database)) {
					ArbGlobal.showMesC(co, R.string.arb_start_setting);
					con.executeFile(R.raw.arb_tables, ArbSQLClass.ConvertFile.None, false);
					id = ArbFile.getRawID(co, "db");
					if (id != 0) {
						con.exampleDB(id);
					}
					ArbLangSetting.setVersion(database);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbActivity 001", e);
			return false;
		}
	}

	public static String getMemory() {
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// Debug.MemoryInfo reports kilobytes, so each value is divided by 1024.0 to give
		// megabytes.
		return String.format("App Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
																 memInfo.getTotalPss()    / 1024.0,
																 memInfo.getTotalPrivateDirty() / 1024.0,
																 memInfo.getTotalSharedDirty()  / 1024.0);
	}

	public static void about(final ArbCompatActivity con, int layout) {
		final Dialog dialog = new Dialog(con);

		dialog.setContentView(layout);
		dialog.setTitle("About");
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	//lang
	public static String getEnglishString(Context context, int resourceId) {
		String englishString = "";
		Locale locale = new Locale("en");
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		Context configContext = context.createConfigurationContext(config);
		englishString = configContext.getResources().getString(resourceId);
		return englishString;
	}

	/**
	 * Removes every listed diacritic wherever it occurs and leaves the base letters.
	 */
	public static String getDeleteCompositionAr(String textOld) {
		String text = null;

		// Arabic diacritics
		String[] deleteChar = new String[8];
		deleteChar[0] = "\u064e"; //fatha
		deleteChar[1] = "\u064b"; //fathatan
		deleteChar[2] = "\u064f"; //damma
		deleteChar[3] = "\u064c"; //dammatan
		deleteChar[4] = "\u0650"; //kasra
		deleteChar[5] = "\u064d"; //kasratan
		deleteChar[6] = "\u0652"; //sukun
		deleteChar[7] = "\u0651"; //shadda
		int countChar = deleteChar.length;
		text = textOld;
		for (int w = 0; w < countChar; w++) {
			text = text.replace(deleteChar[w], "");
		}

		return text;
	}

	public static String correctWordSpeak(String textOld) {
		String text = null;

		// Punctuation that follows a space is dropped first, and any remaining punctuation then
		// becomes a space: "Hi , there." becomes "Hi  there ".
		text = textOld.replace(" .", " ");
		text = text.replace(" ,", " ");
		text = text.replace(" ?", " ");
		text = text.replace(" !", " ");
		text = text.replace(" _", " ");
		text = text.replace(" -", " ");

		text = text.replace(".", " ");
		text = text.replace(",", " ");
		text = text.replace("?", " ");
		text = text.replace("!", " ");
		text = text.replace("_", " ");
		text = text.replace("-", " ");

		return text;
	}

	/**
	 * Uppercases the first character and lowercases the rest. The input must be non-empty, because
	 * substring(0, 1) throws on "".
	 */
	public static String correctWordEnglish(String textO) {
		String text = null;
		text = textO.substring(0, 1).toUpperCase() + textO.substring(1, textO.length()).toLowerCase();
		int indexStart = 0;
		int indexEnd = 0;
		// Only the first '.' is checked, and replace changes every match of tt.
		indexStart = text.indexOf(".");
		if (indexStart > 0) {
			indexEnd = indexStart + 2 + 1;
			if (indexEnd <= text.length()) {
				// With a space and one letter after the dot, the letter is capitalised: "ok. go"
				// becomes "Ok. Go".
				if (text.substring(indexStart + 1, indexEnd).trim().length() == 1) {
					String tt = text.substring(indexStart, indexEnd);
					text = text.replace(tt, tt.substring(0, 2) + tt.substring(2, tt.length()).toUpperCase());
				} else if (text.substring(indexStart + 1, indexStart + 2 + 1).trim().length() == 2) {
					String tt = text.substring(indexStart, indexStart + 2);
					text = text.replace(tt, tt.substring(0, 1) + " " + tt.substring(1, tt.length()).toUpperCase());
				}
			}
			// Spaces before punctuation are removed only when the text has a '.' after its first
			// character.
			text = text.replace(" .", ".");
			text = text.replace(" ,", ",");
			text = text.replace(" ?", "?");
			text = text.replace(" !", "!");
		}
		return text;
	}

}
