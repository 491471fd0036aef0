/*
 * Translates interface text between English, Arabic and a Latin column using tables read from raw
 * resources. Line n of each resource fills slot n of field, so one slot holds one phrase in every
 * language. load sets the default direction in defType and fills the table. Each lookup scans
 * field from slot 0 up to the first null slot. On a miss, the text is recorded in the static
 * notFound list and returned unchanged. The setElement overloads walk a view tree and replace each
 * Button or TextView text with its translation under defType, and saveLang writes the collected
 * misses to temp.txt.
 */
package arb.mhm.arbactivity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbLang {
    /**
     * Static, so misses from every instance collect here. It starts with a newline so every entry
     * sits between two newlines, which lets addNotLang test for a whole entry rather than a
     * substring.
     */
    public static String notFound = "\n";

    /**
     * One phrase in all three languages. EnglishLower holds the trimmed lowercase English that
     * engToArb and engToLat match against; every field starts as "" until loadFile fills it.
     */
    public class TFieldLanguage {
        public String Arabic = "";

        public String English = "";

        public String Latin = "";

        public String EnglishLower = "";

        public String LatinLower = "";
    }

    /**
     * The part before "To" is the language of the input and the part after it is the language of
     * the result. None returns the text as it is, and setDefault swaps the two sides.
     */
    public enum TConvertType {
        None, EngToArb, EngToLat, ArbToEng, ArbToLat, LatToEng, LatToArb
    }

    public ArbLang(Context c) {
        act = c;
    }

    /**
     * The match is exact and case-sensitive on the trimmed Arabic text. On a miss it returns the
     * trimmed input, not the original.
     */
    private String arbToLat(String arb) {
        arb = arb.trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].Arabic.equals(arb)) {
                return field[f].Latin;
            }
            f++;
        }
        addNotLang(arb);
        return arb;
    }

    public void Error(String title, Exception e) {
        Error(title, e, true);
    }

    /**
     * Blank text is not recorded. For example, with notFound "\nOK\n", adding "OK" finds "\nOK\n"
     * and is skipped, while adding "Cancel" gives "\nOK\nCancel\n".
     */
    public void addNotLang(String notF1) {
        if (!notF1.trim().equals("")) {
            if (notFound.indexOf("\n" + notF1 + "\n") < 0) {
                notFound += notF1 + "\n";
            }
        }
    }

    public String arbToEng(String arb) {
        arb = arb.trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].Arabic.equals(arb)) {
                return field[f].English;
            }
            f++;
        }
        addNotLang(arb);
        return arb;
    }

    /**
     * The match is case-insensitive because both sides are lowercased. On a miss it records and
     * returns the original eng, untrimmed and not lowercased.
     */
    public String engToArb(String eng) {
        String engLower = eng.toLowerCase().trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].EnglishLower.equals(engLower)) {
                return field[f].Arabic;
            }
            f++;
        }
        addNotLang(eng);
        return eng;
    }

    public String engToLat(String eng) {
        String engLower = eng.toLowerCase().trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].EnglishLower.equals(engLower)) {
                return field[f].Latin;
            }
            f++;
        }
        addNotLang(eng);
        return eng;
    }

    /**
     * Reads the string resource first, then translates that text in the direction set by defType.
     */
    public String getLang(int LngId) {
        return getLang(act.getString(LngId));
    }

    public String getLang(String eng) {
        return langToLang(defType, eng);
    }

    public String langToLang(int eng) {
        return langToLang(defType, act.getString(eng));
    }

    public String langToLang(String eng) {
        return langToLang(defType, eng);
    }

    public String latToArb(String lat) {
        lat = lat.trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].Latin.equals(lat)) {
                return field[f].Arabic;
            }
            f++;
        }
        addNotLang(lat);
        return lat;
    }

    public String latToEng(String lat) {
        lat = lat.trim();
        int f = 0;
        while (field[f] != null) {
            if (field[f].Latin.equals(lat)) {
                return field[f].English;
            }
            f++;
        }
        addNotLang(lat);
        return lat;
    }

    /**
     * Passes 0 as the Latin resource, and loadFile skips ids of 0 or less, so every Latin field
     * stays "".
     */
    public void load(int fileEn, int fileAr, TConvertType defType) {
        load(fileEn, fileAr, 0, defType);
    }

    /**
     * typLang selects the column: 0 is English (with its lowercase copy), 1 is Arabic, 2 is Latin.
     * Any exception is passed to ArbGlobal.addError and ends the read, and lines already stored
     * stay in place.
     */
    public void loadFile(int resIdFile, int typLang) {
        if (resIdFile > 0) {
            try {
                InputStream inputStream = act.getResources().openRawResource(resIdFile);

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;

                // Starts at -1 so the first line read lands in slot 0.
                int ln = -1;

                while ((line = reader.readLine()) != null) {
                    ln++;

                    // drop a leading byte-order mark
                    if (ln == 0 && line.startsWith("\uFEFF")) {
                        line = line.substring(1, line.length());
                    }

                    // An existing slot is reused, so the three resources merge by line number. If
                    // one file has fewer lines, the columns it would fill stay "" in the later
                    // slots.
                    if (field[ln] == null) {
                        field[ln] = new TFieldLanguage();
                    }

                    if (typLang == 0) {
                        field[ln].English = line.trim();
                        field[ln].EnglishLower = line.toLowerCase().trim();
                    } else if (typLang == 1) {
                        field[ln].Arabic = line.trim();
                    } else if (typLang == 2) {
                        field[ln].Latin = line.trim();
                        field[ln].LatinLower = line.toLowerCase().trim();
                    }
                }

                reader.close();
                inputStream.close();
            } catch (Exception s) {
                ArbGlobal.addError("ArbActivity 003", s);
            }
        }
    }

    /**
     * Does nothing when notFound holds only newlines. FileWriter opened without append replaces
     * any earlier temp.txt, and the full list is also shown in a toast.
     */
    public void saveLang(File destination) {
        if (notFound.trim().equals("")) {
            return;
        }
        try {
            destination = new File(destination, "temp.txt");
            FileWriter writer = new FileWriter(destination);
            writer.append(notFound);
            writer.flush();
            writer.close();
            Toast.makeText(act, "Save Lang\n" + notFound, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 003", e);
        }
    }

    /**
     * Reverses the direction, for example EngToArb becomes ArbToEng. None and null stay as they
     * are.
     */
    public void setDefault() {
        if (defType == TConvertType.EngToArb) {
            defType = TConvertType.ArbToEng;
        } else if (defType == TConvertType.EngToLat) {
            defType = TConvertType.LatToEng;
        } else if (defType == TConvertType.ArbToEng) {
            defType = TConvertType.EngToArb;
        } else if (defType == TConvertType.ArbToLat) {
            defType = TConvertType.LatToArb;
        } else if (defType == TConvertType.LatToEng) {
            defType = TConvertType.EngToLat;
        } else if (defType == TConvertType.LatToArb) {
            defType = TConvertType.ArbToLat;
        }
    }

    /**
     * Only LinearLayout children are visited, so a text view placed directly in the ScrollView is
     * not translated.
     */
    public void setElement(ScrollView current) {
        try {
            for (int k = 0, cc = current.getChildCount(); k < cc; k++) {
                View child = current.getChildAt(k);

                if (child instanceof LinearLayout) {
                    LinearLayout lineCurrent = (LinearLayout) child;

                    setElement(lineCurrent);
                }
            }
        } catch (Exception s) {
            ArbGlobal.addError("ArbActivity 003", s);
        }
    }

    public void setLayoutLang(LinearLayout layOld) {
        setElement(layOld);
    }

    /**
     * Logs the title, the exception message and a separator line through ArbGlobal.addMes.
     */
    public void Error(String title, Exception e, boolean isMes) {
        ArbGlobal.addMes("Error: " + title);
        ArbGlobal.addMes(e.getMessage());
        ArbGlobal.addMes("-------------------------------");
    }

    public Context act;

    public TConvertType defType;

    /**
     * Fixed capacity of 20000 slots. Lookups rely on the first null slot to mark the end of the
     * loaded phrases.
     */
    public TFieldLanguage[] field = new TFieldLanguage[20000];

    /**
     * defType is set before the files are read. The English resource loads first, so its lines
     * decide the slot numbers the Arabic and Latin lines are paired with.
     */
    public void load(int fileEn, int fileAr, int fileb, TConvertType defType1) {
        defType = defType1;
        loadFile(fileEn, 0);
        loadFile(fileAr, 1);
        loadFile(fileb, 2);
    }

    /**
     * A null type returns value untouched. Any other type calls the matching lookup for its
     * direction.
     */
    public String langToLang(TConvertType type, String value) {
        String ret = value;
        if (type != null) {
            switch (type) {
                case ArbToEng:
                    ret = arbToEng(value);
                    break;

                case LatToEng:
                    ret = latToEng(value);
                    break;

                case EngToArb:
                    ret = engToArb(value);
                    break;

                case EngToLat:
                    ret = engToLat(value);
                    break;

                case ArbToLat:
                    ret = arbToLat(value);
                    break;

                case LatToArb:
                    ret = latToArb(value);
                    break;

                case None:
                    ret = value;
                    break;
            }
            // A slot may match but hold an empty target, for example an English line with no
            // Arabic line. engToArb then returns "", and this check restores the input so the
            // label does not go blank.
            if (ret.trim().equals("")) {
                ret = value;
            }
        }

        return ret;
    }

    /**
     * Descends into TabWidget, FrameLayout and LinearLayout children. Any other child, including a
     * direct TextView, is left unchanged.
     */
    public void setElement(TabHost current) {
        try {
            for (int k = 0, cc = current.getChildCount(); k < cc; k++) {
                View child = current.getChildAt(k);

                if (child instanceof TabWidget) {
                    TabWidget lineCurrent = (TabWidget) child;

                    setElement(lineCurrent);
                } else {
                    if (child instanceof FrameLayout) {
                        FrameLayout lineCurrent = (FrameLayout) child;

                        setElement(lineCurrent);
                    } else if (child instanceof LinearLayout) {
                        setElement((LinearLayout) child);
                    }
                }
            }
        } catch (Exception s) {
            ArbGlobal.addError("ArbActivity 003", s);
        }
    }

    public void setElement(TabWidget current) {
        try {
            for (int k = 0, cc = current.getChildCount(); k < cc; k++) {
                View child = current.getChildAt(k);

                if (child instanceof FrameLayout) {
                    FrameLayout lineCurrent = (FrameLayout) child;

                    setElement(lineCurrent);
                }
            }
        } catch (Exception s) {
            ArbGlobal.addError("ArbActivity 003", s);
        }
    }

    public void setElement(FrameLayout current) {
        try {
            for (int k = 0, cc = current.getChildCount(); k < cc; k++) {
                View child = current.getChildAt(k);

                if (child instanceof LinearLayout) {
                    LinearLayout lineCurrent = (LinearLayout) child;

                    setElement(lineCurrent);
                }
            }
        } catch (Exception s) {
            ArbGlobal.addError("ArbActivity 003", s);
        }
    }

    /**
     * Dispatches on the child type and recurses into containers, so nested layouts are translated
     * at any depth. Button is tested before TextView because Button extends TextView. An exception
     * ends the loop and skips the remaining siblings in this layout.
     */
    public void setElement(LinearLayout current) {
        try {
            for (int k = 0, cc = current.getChildCount(); k < cc; k++) {
                View child = current.getChildAt(k);

                if (child instanceof TabHost) {
                    TabHost frameCurrent = (TabHost) child;

                    setElement(frameCurrent);
                } else if (child instanceof FrameLayout) {
                    FrameLayout frameCurrent = (FrameLayout) child;

                    setElement(frameCurrent);
                } else if (child instanceof TabWidget) {
                    TabWidget frameCurrent = (TabWidget) child;

                    setElement(frameCurrent);
                } else if (child instanceof ScrollView) {
                    ScrollView scrollCurrent = (ScrollView) child;

                    setElement(scrollCurrent);
                } else if (child instanceof LinearLayout) {
                    LinearLayout lineCurrent = (LinearLayout) child;

                    setElement(lineCurrent);
                } else if (child instanceof Button) {
                    Button lblCurrent = (Button) child;
                    lblCurrent.setText(langToLang(lblCurrent.getText().toString()));
                } else if (child instanceof TextView) {
                    TextView lblCurrent = (TextView) child;
                    lblCurrent.setText(langToLang(lblCurrent.getText().toString()));
                }
            }
        } catch (Exception s) {
            ArbGlobal.addError("ArbActivity 003", s);
        }
    }
}
