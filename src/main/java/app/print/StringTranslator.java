/*
 * Translates report text through two `ArbLang` tables held in static fields for the life of the
 * process. Each table is built on first use from the language setting of that moment, and later
 * changes to those settings do not rebuild it. Translated text is passed through
 * `AppContext.shapeText`.
 */
package app.print;

import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AccountMainActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

/**
 * Translates report strings using lazily loaded language tables.
 */
public abstract class StringTranslator {

    public static ArbLang primaryLang;
    public static ArbLang secondaryLang;

    /**
     * Uses secondaryLang, built from SettingsActivity.indexLangPrinter.
     */
    public static String translatePrimary(String str) {
        // Built once on first call from the printer language index.
        if (secondaryLang == null) {
            AccountMainActivity mainActivity = AppContext.mainActivity;
            int i = SettingsActivity.indexLangPrinter;
            try {
                secondaryLang = new ArbLang(mainActivity);
                int rawID = ArbFile.getRawID(mainActivity, "lang_en");
                int rawID2 = ArbFile.getRawID(mainActivity, "lang_ar");
                int fileLang = ArbInfo.getFileLang(mainActivity, i);
                // Index 2 and above loads with `EngToLat`, index 1 with `EngToArb`, and anything
                // lower with no conversion.
                if (i >= 2) {
                    secondaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.EngToLat);
                } else if (i == 1) {
                    secondaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.EngToArb);
                } else {
                    secondaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.None);
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB067", e);
            }
        }
        if (secondaryLang == null) {
            return str;
        }
        return AppContext.shapeText(secondaryLang.getLang(str));
    }

    public static String translateSecondary(String str) {
        int i = SettingsActivity.indexLangPrint;
        if (i == -1) {
            i = AppOptions.numberV0;
        }
        // When the print language equals the app's default, the app's own translation is used and
        // no table is built.
        if (i == AppOptions.numberV0) {
            return AppContext.translate(str);
        }
        // Built once from the print language, with -1 falling back to the default, using the same
        // conversion rules as the printer table.
        if (primaryLang == null) {
            AccountMainActivity mainActivity = AppContext.mainActivity;
            int i2 = SettingsActivity.indexLangPrint;
            if (i2 == -1) {
                i2 = AppOptions.numberV0;
            }
            try {
                primaryLang = new ArbLang(mainActivity);
                int rawID = ArbFile.getRawID(mainActivity, "lang_en");
                int rawID2 = ArbFile.getRawID(mainActivity, "lang_ar");
                int fileLang = ArbInfo.getFileLang(mainActivity, i2);
                if (i2 >= 2) {
                    primaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.EngToLat);
                } else if (i2 == 1) {
                    primaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.EngToArb);
                } else {
                    primaryLang.load(rawID, rawID2, fileLang, ArbLang.TConvertType.None);
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB067", e);
            }
        }
        if (primaryLang == null) {
            return str;
        }
        return AppContext.shapeText(primaryLang.getLang(str));
    }
}
