/*
 * Builds the shared ArbLang instance from the raw resources lang_en, lang_ar and lang_fr, with the
 * direction chosen from ArbLangSetting.indexLang.
 */
package arb.mhm.arbactivity;

import android.content.Context;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbLangGlobal extends ArbGlobal {
    public static ArbLang lang = null;

    public static void loadFileLang(Context c) {
        lang = new ArbLang(c);

        int resEn = ArbFile.getRawID(c, "lang_en");
        int resAr = ArbFile.getRawID(c, "lang_ar");
        int resFr = ArbFile.getRawID(c, "lang_fr");

        // indexLang 2 or more selects EngToLat, 1 selects EngToArb, and any other value selects
        // None.
        if (ArbLangSetting.indexLang >= 2) {
            lang.load(resEn, resAr, resFr, ArbLang.TConvertType.EngToLat);
        } else if (ArbLangSetting.indexLang == 1) {
            lang.load(resEn, resAr, resFr, ArbLang.TConvertType.EngToArb);
        } else {
            lang.load(resEn, resAr, resFr, ArbLang.TConvertType.None);
        }
    }
}
