/*
 * Builds the screen settings page, which covers text size, font preview radios, compact and
 * full-screen boxes, three display boxes and two language spinners, all kept in AppOptions.
 * onCreate finds the views and calls loadSettings. Only after that does it attach settingsHelper
 * as the change listener on the three display boxes, so filling in stored values does not fire it.
 * The font radios get the same two preview font sets as the print screen, chosen by Arabic layout.
 * onSettingsLoaded reads the controls back and resolves conflicting orientation choices.
 */
package acc.db.accapp;

import acc.db.acclib.LanguageSpinner;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingScreen extends SettingsActivity {

    public CheckBox showNumbersCheck;
    public CheckBox showTimeCheck;
    public CheckBox showDateCheck;

    public RadioButton fontSmallRadio;
    public RadioButton fontMediumRadio;
    public RadioButton fontLargeRadio;

    public RadioButton themeDefaultRadio;
    public RadioButton themeOneRadio;
    public RadioButton themeTwoRadio;
    public RadioButton themeThreeRadio;
    public RadioButton themeFourRadio;

    public CheckBox compactModeCheck;
    public CheckBox fullScreenCheck;

    public LanguageSpinner firstLanguageSpinner;
    public LanguageSpinner secondLanguageSpinner;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // settingsHelper is read before super.onCreate and held in a local as a
        // CheckChangeListener until it is attached.
        CheckChangeListener checkListener = settingsHelper;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);

        try {

        ((ImageView) findViewById(R.id.id_back)).setOnClickListener(new CardActionClickListener(this, 2));

            TextView TxtTitle = (TextView) findViewById(R.id.id_title);
            TxtTitle.setText(R.string.menu_screen);
            TxtTitle.setOnClickListener(new MenuClickListener(6));
            TxtTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            setLayoutColorAndLang();

            firstLanguageSpinner = (LanguageSpinner) findViewById(R.id.spinner_language_first);
            // The boolean passed to fillLanguages is the reverse of the one used by the print
            // screen's spinners.
            firstLanguageSpinner.fillLanguages(this, false);

            secondLanguageSpinner = (LanguageSpinner) findViewById(R.id.spinner_language_second);
            secondLanguageSpinner.fillLanguages(this, true);



            fontSmallRadio = (RadioButton) findViewById(R.id.radio_small);
            fontMediumRadio = (RadioButton) findViewById(R.id.radio_medium);
            fontLargeRadio = (RadioButton) findViewById(R.id.radio_large);


            compactModeCheck = (CheckBox) findViewById(R.id.check_compact_mode);
            fullScreenCheck = (CheckBox) findViewById(R.id.check_full_screen);

            themeDefaultRadio = (RadioButton) findViewById(R.id.radio_theme1);
            themeOneRadio = (RadioButton) findViewById(R.id.radio_theme2);
            themeTwoRadio = (RadioButton) findViewById(R.id.radio_theme3);
            themeThreeRadio = (RadioButton) findViewById(R.id.radio_theme4);
            themeFourRadio = (RadioButton) findViewById(R.id.radio_theme5);

            showNumbersCheck = (CheckBox) findViewById(R.id.check_numbers);
            showTimeCheck = (CheckBox) findViewById(R.id.check_time);
            showDateCheck = (CheckBox) findViewById(R.id.check_show_date);

            loadSettings();

            showNumbersCheck.setOnCheckedChangeListener(checkListener);
            showTimeCheck.setOnCheckedChangeListener(checkListener);
            showDateCheck.setOnCheckedChangeListener(checkListener);

            boolean arLang=AppContext.isArabicLayout();
            if (arLang) {
                themeDefaultRadio.setTypeface(Typeface.DEFAULT);
                themeOneRadio.setTypeface(ResourcesCompat.getFont(this, R.font.dimnah_font));
                themeTwoRadio.setTypeface(ResourcesCompat.getFont(this, R.font.niagara_font));
                themeThreeRadio.setTypeface(ResourcesCompat.getFont(this, R.font.janna_font));
                themeFourRadio.setTypeface(ResourcesCompat.getFont(this, R.font.hegoria_font));
            }
            else {
                themeDefaultRadio.setTypeface(Typeface.DEFAULT);
                themeOneRadio.setTypeface(ResourcesCompat.getFont(this, R.font.first_font));
                themeTwoRadio.setTypeface(ResourcesCompat.getFont(this, R.font.secondary_font));
                themeThreeRadio.setTypeface(ResourcesCompat.getFont(this, R.font.third_font));
                themeFourRadio.setTypeface(ResourcesCompat.getFont(this, R.font.fourth_font));
            }
            // Only the second spinner is locked without the discount permission; it still shows
            // its loaded selection.
            if (!AppStorage.discountAllowed) {
                secondLanguageSpinner.setEnabled(false);
            }
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();

        }
    }


    /**
     * Copies each control into AppOptions. An exception midway is logged and leaves every later
     * setting unchanged.
     */
    @Override
    public final void onSettingsLoaded(){
        try {

            AppOptions.compactMode = compactModeCheck.isChecked();
            AppOptions.fullScreen = fullScreenCheck.isChecked();

            AppOptions.showNumbers = showNumbersCheck.isChecked();
            // The time and date boxes are saved as the horizontal and vertical screen locks.
            AppOptions.isAlwaysScreenHorizontally = showTimeCheck.isChecked();
            AppOptions.isAlwaysScreenVertically = showDateCheck.isChecked();

            // Both locks cannot be on together. If both boxes are checked, horizontal wins and
            // vertical is cleared, though the date box stays checked on screen until the next
            // load.
            if (AppOptions.isAlwaysScreenHorizontally && AppOptions.isAlwaysScreenVertically)
                AppOptions.isAlwaysScreenVertically = false;

            // The first spinner position is stored as it is, unlike the second.
            AppOptions.numberV0 = firstLanguageSpinner.getIndex();
            // stored one lower than the spinner position
            AppOptions.indexAutoLangLatin = secondLanguageSpinner.getIndex() - 1;

            // If no size radio is checked, the size falls back to Large.
            if (fontSmallRadio.isChecked())
                AppOptions.screenSize = Size.Small;
            else if (fontMediumRadio.isChecked())
                AppOptions.screenSize = Size.Medium;
            else
                AppOptions.screenSize = Size.Large;

            // The first checked radio gives font index 1 to 4; if none of those is checked, the
            // index is 0.
            if (themeOneRadio.isChecked())
                AppOptions.indexScreenFont = 1;
            else if (themeTwoRadio.isChecked())
                AppOptions.indexScreenFont = 2;
            else if (themeThreeRadio.isChecked())
                AppOptions.indexScreenFont = 3;
            else if (themeFourRadio.isChecked())
                AppOptions.indexScreenFont = 4;
            else
                AppOptions.indexScreenFont = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);

        }
    }
    /**
     * Reverses onSettingsLoaded. The second spinner is shifted up by one, so an indexAutoLangLatin
     * of -1 selects position 0 and 2 selects position 3.
     */
    public final void loadSettings() {
        firstLanguageSpinner.setSelection(AppOptions.numberV0);
        secondLanguageSpinner.setSelection(AppOptions.indexAutoLangLatin + 1);
        // A screenSize other than the three values leaves all size radios unchecked, and
        // onSettingsLoaded then saves it as Large.
        fontSmallRadio.setChecked(AppOptions.screenSize == Size.Small);
        fontMediumRadio.setChecked(AppOptions.screenSize == Size.Medium);
        fontLargeRadio.setChecked(AppOptions.screenSize == Size.Large);
        compactModeCheck.setChecked(AppOptions.compactMode);
        fullScreenCheck.setChecked(AppOptions.fullScreen);
        showNumbersCheck.setChecked(AppOptions.showNumbers);
        showTimeCheck.setChecked(AppOptions.isAlwaysScreenHorizontally);
        showDateCheck.setChecked(AppOptions.isAlwaysScreenVertically);
        // A font index outside 0 to 4 checks no radio and is saved back as 0.
        themeDefaultRadio.setChecked(AppOptions.indexScreenFont == 0);
        themeOneRadio.setChecked(AppOptions.indexScreenFont == 1);
        themeTwoRadio.setChecked(AppOptions.indexScreenFont == 2);
        themeThreeRadio.setChecked(AppOptions.indexScreenFont == 3);
        themeFourRadio.setChecked(AppOptions.indexScreenFont == 4);
    }


}
