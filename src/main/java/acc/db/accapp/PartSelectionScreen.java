package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Base activity for screens that build panels of buttons and check boxes.
 */
public abstract class PartSelectionScreen extends ScreenBaseActivity {

    // Index of the last added button, -1 when none.
    private int indexButton = -1;

    // Index of the last added check box, -1 when none.
    private int indexCheck = -1;

    // Name and value of each added button, by button index.
    private TextPair[] buttons;

    // All added check boxes.
    private CheckBox[] checkBox;

    public static final int INITIAL_INDEX;

    static {
        INITIAL_INDEX = 0;
    }

    public boolean isEnableFAV = false;

    /**
     * Returns the field itself, which is null until restartButtonMain has run.
     */
    public static TextPair[] getButtons(PartSelectionScreen screen) {
        return screen.buttons;
    }

    /** Clears all stored buttons and check boxes before building new panels. */
    public void restartButtonMain() {
        try {
            indexCheck = -1;
            indexButton = -1;

            // Fixed capacity of 255 since the last restart; a further button throws when stored,
            // and getPartMain logs DB170 and returns null.
            buttons = new TextPair[255];
            checkBox = new CheckBox[255];

            // Every slot gets empty strings, so reading an unused slot yields "" rather than null.
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new TextPair();
                buttons[i].first = "";
                buttons[i].second = "";
            }


            for (int i = 0; i < 25; i++) {
                checkBox[i] = null;
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB093", e);
        }
    }


    /**
     * Creates a checked check box at the current check index.
     * @param columnName  Tag of the check box.
     * @param valuePart     Text of the check box.
     * @return View
     */
    public final View createCheckBoxPart(String columnName, String valuePart) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View checkView = inflater.inflate(R.layout.chk_21, null);
            // The caller must advance indexCheck first; at -1, right after a restart, this throws
            // and the method returns null.
            checkBox[indexCheck] = (CheckBox) checkView.findViewById(R.id.CheckBox01);
            checkBox[indexCheck].setText(valuePart);
            checkBox[indexCheck].setTag(columnName);
            checkBox[indexCheck].setChecked(true);
            return checkView;

        } catch (Exception e) {
            ArbGlobal.addError("DB095", e);
            return null;
        }
    }


    /**
     * Builds a panel of buttons with the given icons.
     * @param text   Title of the panel.
     * @param header    Names of the items.
     * @param subColumn   Texts of the items.
     * @param imageResId        Icon of each item, 0 for none.
     * @param isArabic          Selects the full-width layout.
     * @return View
     */
    public View getPartMain(String text, String[] header, String[] subColumn, int[] imageResId, boolean isArabic) {
        try {
            return getPartMain(text, header, subColumn, true, imageResId, isArabic);

        } catch (Exception e) {
            ArbGlobal.addError("DB098", e);
            return null;
        }
    }


    /**
     * Builds a panel of buttons or check boxes without icons.
     * @param text   Title of the panel.
     * @param header    Names of the items.
     * @param subColumn   Texts of the items.
     * @param isButtons         Buttons when true, check boxes otherwise.
     * @param isArabic          Selects the full-width layout.
     * @return View
     */
    public View getPartMain(String text, String[] header, String[] subColumn, boolean isButtons, boolean isArabic) {
        try {
            // Every item gets icon 0 (none). The length follows header, so subColumn must have at
            // least as many entries.
            int[] imageResId = new int[header.length];
            for (int i = 0; i < imageResId.length; i++) {
                imageResId[i] = 0;
            }
            return getPartMain(text, header, subColumn, isButtons, imageResId, isArabic);

        } catch (Exception e) {
            ArbGlobal.addError("DB099", e);
            return null;
        }
    }


    /**
     * Builds a panel of buttons without icons.
     * @param text   Title of the panel.
     * @param header    Names of the items.
     * @param subColumn   Texts of the items.
     * @param isArabic          Selects the full-width layout.
     * @return View
     */
    public View getPartMainButton(String text, String[] header, String[] subColumn, boolean isArabic) {
        try {
            int[] imageResId = new int[header.length];
            for (int i = 0; i < imageResId.length; i++) {
                imageResId[i] = 0;
            }

            return getPartMain(text, header, subColumn, true, imageResId, isArabic);

        } catch (Exception e) {
            ArbGlobal.addError("DB097", e);
            return null;
        }
    }


    /**
     * Builds a panel of buttons or check boxes; items with an empty name are skipped.
     *
     * @param columnText   Title of the panel.
     * @param colNames    Names of the items.
     * @param rowNames        Texts of the items.
     * @param isButtons         Buttons when true, check boxes otherwise.
     * @param imageResId        Icon of each item, 0 for none.
     * @param isArabic          Selects the full-width layout.
     * @return View.
     */
    public View getPartMain(String columnText, String[] colNames, String[] rowNames, boolean isButtons, int[] imageResId, boolean isArabic) {
        try {
            LayoutInflater layoutInflater = getLayoutInflater();

            View view = null;

            // Arabic uses lst_23 with full-width params; otherwise lst_20 with zero width and
            // weight 1, so panels share the row equally.
            if (isArabic) {
                view = layoutInflater.inflate(R.layout.lst_23, null);
            } else {
                view = layoutInflater.inflate(R.layout.lst_20, null);
            }

            TextView columnTextView = (TextView) view.findViewById(R.id.txt_Right_Col01_21);
            columnTextView.setText(columnText.toUpperCase());


            LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.layButton_21);
            LinearLayout.LayoutParams builtParams = null;

            if(isArabic) builtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            else { builtParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); builtParams.weight = 1; }

            buttonsLayout.setLayoutParams(builtParams);

            // colNames drives the loop; rowNames and imageResId need at least as many entries.
            // Empty names are skipped without using an index.
            int len = colNames.length;
            for (int i = 0; i < len; i++) {
                if (isButtons) {
                    String buttonText = colNames[i];
                    String buttonValue = rowNames[i];
                    if (!buttonText.equals("")) {
                        LinearLayout menu = (LinearLayout) view.findViewById(R.id.mnuList_24);
                        // Pre-increment: the first button after a restart gets index 0, which is
                        // both its tag and its slot in buttons.
                        View button = getButtonMain(buttonValue, ++indexButton, imageResId[i], isArabic);
                        menu.addView(button);
                        buttons[indexButton].first = colNames[i];
                        buttons[indexButton].second = rowNames[i];
                    }
                } else {
                    if (!colNames[i].equals("")) {
                        LinearLayout menu = (LinearLayout) view.findViewById(R.id.mnuList_24);
                        // Advanced before createCheckBoxPart, which writes at the current index;
                        // the index stays used even if creation fails.
                        indexCheck ++;
                        View checkView = createCheckBoxPart(colNames[i], rowNames[i]);
                        if (checkView != null)
                            menu.addView(checkView);
                    }
                }
            }


            return view;

        } catch (Exception e) {
            ArbGlobal.addError("DB170", e);
        }

        return null;
    }


    // Finds a check box by its tag, then by its text.
    public CheckBox getCheckBoxPart(String columnName, String valuePart) {

        try {
            // Any tag match wins over a text match. Both comparisons ignore case through
            // toLowerCase.
            for (int i = 0; i < checkBox.length; i++) {
                if (checkBox[i] != null) {
                    if(checkBox[i].getTag() != null) {
                        if (checkBox[i].getTag().toString().toLowerCase().equals(columnName.toLowerCase())) {
                            return checkBox[i];
                        }
                    }
                }
            }

            for (int i = 0; i < checkBox.length; i++) {
                if (checkBox[i] != null) {
                    if (checkBox[i].getText().toString().toLowerCase().equals(valuePart.toLowerCase())) {
                        return checkBox[i];
                    }
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB101", e);
        }

        return null;
    }


    /**
     * Tells whether any entry is neither empty nor a separator.
     * @param tableName  Entries to check.
     * @return boolean
     */
    public boolean checkPartMain(String[] tableName) {
        try {
            // Only entries that are neither "" nor "-" count. A null entry throws, is logged, and
            // gives false.
            for (int i = 0; i < tableName.length; i++) {
                if (!tableName[i].equals("") && !tableName[i].equals("-"))
                    return true;
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB096", e);
        }

        return false;
    }


    // Creates one button of a panel; "-" creates a separator.
    public View getButtonMain(String text, int index, int imageResource, boolean isArabic) {

        try {
            // "-" yields a bare separator with no tag, listeners or icon, though the caller still
            // uses an index and stores its pair.
            if (text.equals("-")) {
                LayoutInflater inflater = getLayoutInflater();
                return inflater.inflate(R.layout.btn_25, null);

            } else {
                LayoutInflater inflater = getLayoutInflater();
                View viewButton = null;

                // appType 6 always uses btn_18, whatever isArabic is.
                if(AppStorage.appType == 6){
                    viewButton = inflater.inflate(R.layout.btn_18, null);
                }else if (isArabic) {
                    viewButton = inflater.inflate(R.layout.btn_21, null);
                } else {
                    viewButton = inflater.inflate(R.layout.btn_20, null);
                }

                ArbDbButton mainButton = (ArbDbButton) viewButton.findViewById(R.id.btnSubItem_22);
                mainButton.setText(text);
                // The tag is the button's slot index in buttons.
                mainButton.setTag(index);


                // The fixed size_3 height applies only in portrait, non-Arabic layouts and not for
                // appType 6.
                if(!isArabic && !isScreenLandscape() && AppStorage.appType != 6){
                    int px = (int) getResources().getDimension(R.dimen.size_3);
                    mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
                }

                mainButton.setOnClickListener(new ClickActionListener(this, 2));

                mainButton.setOnLongClickListener(new ItemLongClickListener(this, 7));


                if (AppOptions.isShowIcon && imageResource != 0) {

                    if (isArabic || AppStorage.appType == 6) {
                        mainButton.iconRight = true;
                    }

                    int appType = AppStorage.appType;
                    // appType 1 and 5 show icons only when Arabic or landscape; other types always
                    // show them once enabled.
                    if ((appType != 1 && appType != 5) || isArabic || isScreenLandscape()) {
                        mainButton.setIconResource(imageResource);
                    }
                }

                return viewButton;
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB094", e);
            return null;
        }
    }


    // Click handler of the panel buttons.
    public boolean clickPart(TextPair buttonInfo) {

        // Always returns true. flagOne is cleared before anything else, so this block runs at most
        // once until the flag is set again, even if it throws.
        if (AppStorage.flagOne) {
            AppStorage.flagOne = false;

            try {
                Random random = new Random();
                // One chance in three (nextInt(3) == 2) of going further.
                if (random.nextInt(3) == 2) {
                    int number2 = AppOptions.luckyShot;

                    // A luckyShot outside 0..30 is replaced by today's day minus one (the 15th
                    // gives 14), or by a random 0..29, and saved.
                    if (!(number2 >= 0 && number2 <= 30)) {
                        Date dateBill = new Date();
                        String dateTime = new SimpleDateFormat("dd", Locale.US).format(dateBill);
                        number2 = ArbConvert.StrToInt(dateTime);
                        number2--;

                        if (!(number2 >= 0 && number2 <= 30)) {
                            number2 = random.nextInt(30);
                        }

                        AppOptions.luckyShot = number2;
                        AppOptions.saveSettings();
                    }

                    Date dateBill2 = new Date();
                    String dateTime2 = new SimpleDateFormat("dd", Locale.US).format(dateBill2);
                    int currentDay = ArbConvert.StrToInt(dateTime2);
                    // Matches when today's day equals the stored value. The value then steps back
                    // one (day 15 stores 14), and -1 becomes random 0..29. It is saved before
                    // BackgroundWorker(1) starts.
                    if (currentDay == number2) {
                        number2 -= 1;
                        if (!(number2 >= 0 && number2 <= 30)) {
                            number2 = random.nextInt(30);
                        }

                        AppOptions.luckyShot = number2;
                        AppOptions.saveSettings();

                        BackgroundWorker workerThread = new BackgroundWorker(1);
                        workerThread.start();
                        return true;
                    }
                }

            } catch (Exception e) {
                ArbGlobal.addError("Acc033", e);
                return true;
            }
        }

        // Subclasses may override this.
        return true;
    }


    /**
     * Long click handler of the panel buttons.
     * @param buttonInfo    Name and value of the button.
     * @return boolean
     */
    public boolean clickLongPart(TextPair buttonInfo) {

        // Subclasses may override this.
        return true;
    }

}
