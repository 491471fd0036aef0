/*
 * Opens the settings hub through the main menu and opens its entries the way the hub's list does.
 * It changes each settings screen's widgets, closes the screen with the back arrow and "Yes", then
 * checks both the static option fields and the stored rows. The helpers chain: openHub, then
 * openItem, then saveAndClose, then stored reads the Options table back. Several tests set
 * AppStorage.appType to 1 to reach the accounting-flavour entries, and the last test restarts the
 * program to show that stored values are read back into the statics.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings hub (main menu row "Settings") and the settings screens it opens, each changed and
 * saved the way the user does it: the screen's back arrow asks whether to save, "Yes" stores the
 * options per user in the Options table (and the device ones in the preferences).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Main menu row 3 (showSetting): the settings hub. */
    static SettingMain openHub(Main main) {
        new MainMenu().clickMenu(3);
        // startNext returns the activity that main launched for menu row 3.
        return AppTestSupport.startNext(main);
    }

    /** A hub entry clicked as the hub's list does it (SettingMain.clickPart). */
    static <T extends Activity> T openItem(SettingMain hub, String id) {
        TextPair item = new TextPair();
        // Only first is set, since it carries the entry id the hub's clickPart acts on.
        item.first = id;
        hub.clickPart(item);
        return AppTestSupport.startNext(hub);
    }

    /** The back arrow of a settings screen, then "Yes" on its save question. */
    static void saveAndClose(SettingsActivity screen) {
        // On a settings screen, finish asks whether to save instead of closing at once, so the
        // latest AlertDialog is that question.
        screen.finish();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save completes before the screen really finishes, so isFinishing is polled for up to
        // 5 s.
        assertTrue(AppTestSupport.waitFor(screen::isFinishing, 5000));
    }

    /** The stored value of an option (Options: KeyName = name, Name = value). */
    static String stored(String key) {
        // Returns an empty string when no row has that key, so an option that was never saved
        // fails any comparison with an expected value.
        return AppContext.getDatabase().getValueStr("Options", "Name", "KeyName = '" + key + "'", "");
    }

    static String hubTexts(SettingMain hub) {
        return AppTestSupport.texts(hub.getWindow().getDecorView());
    }

    @Test
    public void hubListsTheSettingsAndPatternsOfThisFlavour() {
        SettingMain hub = openHub(AppTestSupport.startNewDatabase());
        String texts = hubTexts(hub);
        for (String item : new String[]{"Folder settings", "Screen settings", "Constants", "General settings",
                "Inventory settlement settings", "Rename captions", "Sub-programs", "PATTERNS", "POS bond patterns"}) {
            // The whole hub text goes into the failure message, so a missing caption shows what
            // was listed instead.
            assertTrue(item + " in\n" + texts, texts.contains(item));
        }
        // the POS flavour has no default-accounts or clinic entry
        assertFalse(texts.contains("Accounts settings"));
        assertFalse(texts.contains("Clinic settings"));
    }

    /** The documents folder button, answered as the system's folder picker does. */
    static Uri chooseDocumentsFolder(SettingFolder folder) {
        folder.findViewById(R.id.buttonDocumentExternal).performClick();
        // The button must start ACTION_OPEN_DOCUMENT_TREE for a result. The test then returns a
        // tree Uri with RESULT_OK, as the system picker would, and hands it back for comparison.
        ShadowActivity.IntentForResult picker = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocuments");
        shadowOf(folder).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        return tree;
    }

    @Test
    public void documentsFolderChosenInTheFolderSettingsIsKept() {
        SettingFolder folder = openItem(openHub(AppTestSupport.startNewDatabase()), "folder_setting");
        TextView current = folder.findViewById(R.id.textViewCurrentFolder);
        assertTrue(current.getText().toString().contains(StoragePaths.getDatabaseFolder()));

        Uri tree = chooseDocumentsFolder(folder);
        // The choice must land both in the static option and in this profile's SharedPreferences
        // under "documentExternal", and the folder screen then closes itself.
        assertEquals(tree.toString(), AppOptions.documentExternal);
        assertEquals(tree.toString(), folder.getSharedPreferences(AppOptions.getProfileName(), 0).getString("documentExternal", ""));
        assertTrue(folder.isFinishing());
    }

    @Test
    public void displaySettingsAreSavedAndAppliedToTheNextScreen() {
        Main main = AppTestSupport.startNewDatabase();
        SettingMain hub = openHub(main);
        // The Constants row's text size before the change is the baseline for the larger font
        // checked later.
        float before = ((TextView) AppTestSupport.findText(hub.getWindow().getDecorView(), "Constants")).getTextSize();

        SettingScreen screen = openItem(hub, "screen");
        screen.fontLargeRadio.setChecked(true);
        screen.themeTwoRadio.setChecked(true);
        screen.showTimeCheck.setChecked(true);
        saveAndClose(screen);

        assertEquals(Size.Large, AppOptions.screenSize);
        assertTrue(AppOptions.isAlwaysScreenHorizontally);
        // The large font is stored as index "2" under indexScreenFont.
        assertEquals("2", stored("indexScreenFont"));
        // A freshly opened hub must pick up both changes: larger text and a landscape request.
        SettingMain again = openHub(main);
        TextView item = (TextView) AppTestSupport.findText(again.getWindow().getDecorView(), "Constants");
        assertTrue(item.getTextSize() > before);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
    }

    @Test
    public void constantsAreSavedAndTheFinancialPeriodBoundsTheDocuments() {
        Main main = AppTestSupport.startNewDatabase();
        SettingConstants constants = openItem(openHub(main), "constants");
        // Strict alerts are off on a new database before the constant's check box turns them on.
        assertFalse(AppOptions.isStrictAlert);
        assertTrue(constants.freezePolicySpinner.getCount() > 1);
        // a new database's period is this calendar year
        String year = SettingsActivity.getYearStartDate().substring(0, 4);
        assertEquals(year + "-01-01", constants.dateEdit1.getDateNoTime());
        assertEquals(year + "-12-31", constants.dateEdit2.getDateNoTime());
        constants.optionCheck13.setChecked(true);
        // The third radio button reads back as transOption 2.
        constants.radioOption3.setChecked(true);
        constants.dateEdit1.setDate("2025-01-01");
        constants.dateEdit2.setDate("2025-06-30");
        saveAndClose(constants);
        assertTrue(AppOptions.isStrictAlert);
        assertEquals(2, AppOptions.transOption);
        assertEquals("true", stored("isStrictAlert"));
        assertEquals("2025-06-30", stored("closingDate"));

        BaseRecordActivity card = AppTestSupport.openPart(main, "card_currencies");
        // The period's last day passes even with a time part, and the next day fails; the failure
        // also shows a dialog.
        assertTrue(card.checkPeriodDate("2025-06-30 00:00:00"));
        assertFalse(card.checkPeriodDate("2025-07-01"));
        // The idle wait lets the refusal's dialog appear before it is checked.
        AppTestSupport.idle(100);
        assertNotNull(AppTestSupport.showingDialog()); // "outside the financial period"
    }

    @Test
    public void generalDefaultsAreSaved() {
        SettingDefault defaults = openItem(openHub(AppTestSupport.startNewDatabase()), "default");
        // The three decimal places are stored under the key decimalNumberPrice, not decimalPlaces.
        defaults.decimalPlacesField.setText("3");
        defaults.maxSessionsField.setText("9");
        saveAndClose(defaults);
        assertEquals(3, AppOptions.decimalPlaces);
        assertEquals("3", stored("decimalNumberPrice"));
        assertEquals(5, AppOptions.showUnityCount); // clamped to 1..5
    }

    @Test
    public void posSettingsAreSaved() {
        SettingPOS pos = openItem(openHub(AppTestSupport.startNewDatabase()), "pos");
        pos.editGroupCount.setText("7");
        saveAndClose(pos);
        assertEquals(7, SettingsActivity.groupCount);
        assertEquals("7", stored("groupCount"));
    }

    @Test
    public void oneUnitSalesChoiceIsReadBack() {
        SettingPOS pos = openItem(openHub(AppTestSupport.startNewDatabase()), "pos");
        pos.checkShowAutoUnits.setChecked(false);
        saveAndClose(pos);
        // Setting the static to true before reloading proves that the false comes from the stored
        // option, not from a leftover in-memory value.
        SettingsActivity.isUseUnityOneSales = true;
        SettingsActivity.reloadUserSettings();
        assertFalse(SettingsActivity.isUseUnityOneSales);
    }

    @Test
    public void storedReportCenteringIsReadBackAndKeptOnSave() {
        Main main = AppTestSupport.startNewDatabase();
        // The option is stored for the current user and reloaded, then the POS screen is saved
        // without edits. The value must survive that save, so the screen writes back what it
        // loaded.
        AppOptions.saveOption("isReportCenter", "false", AppOptions.getCurrentUserGuid());
        SettingsActivity.reloadUserSettings();
        saveAndClose(openItem(openHub(main), "pos"));
        assertEquals("false", stored("isReportCenter"));
    }

    @Test
    public void inventorySettlementSettingsAreSaved() {
        SettingInventory inventory = openItem(openHub(AppTestSupport.startNewDatabase()), "inventorySettlementID");
        // Flag A is the manual-inventory option.
        inventory.checkBoxFlagA.setChecked(true);
        saveAndClose(inventory);
        assertTrue(SettingsActivity.isShowManualInventory);
        assertEquals("true", stored("isShowManualInventory"));
    }

    @Test
    public void defaultAccountsOfTheAccountingFlavourAreSaved() {
        Main main = AppTestSupport.startNewDatabase();
        AppStorage.appType = 1; // the accounting flavour (com.taldavik.account)
        SettingMain hub = openHub(main);
        assertTrue(hubTexts(hub), hubTexts(hub).contains("Accounts settings"));
        SettingAccounts accounts = openItem(hub, "accounts");
        // The first account of Type 1 is used as the cash box, and the GUIDs are compared without
        // case.
        String cash = AppContext.getDatabase().getValueStr("Accounts", "GUID", "Type = 1", "");
        accounts.accBox1.setGUID(cash);
        saveAndClose(accounts);
        assertTrue(cash.equalsIgnoreCase(SettingsActivity.accountBox));
        assertTrue(cash.equalsIgnoreCase(stored("accountBox")));
    }

    @Test
    public void subProgramOptionsAreSavedAndTheClinicModuleShowsItsEntry() {
        Main main = AppTestSupport.startNewDatabase();
        AppStorage.appType = 1;
        SettingSubprograms sub = openItem(openHub(main), "subprograms");
        // The default-screen spinner must offer more than one choice.
        assertTrue(sub.defaultScreen.getCount() > 1);
        sub.showPrices.setChecked(false);
        saveAndClose(sub);
        assertFalse(SettingsActivity.isShowPosScreen);
        assertEquals("false", stored("isShowPosScreen"));

        // the clinic module (shared option isPartEMR) is off: the hub hides its entry, the home its parts
        String patients = main.getPartCaption("card_patients");
        main.showHome();
        assertFalse(AppTestSupport.texts(main.getWindow().getDecorView()).contains(patients));
        assertFalse(hubTexts(openHub(main)).contains("Clinic settings"));
        AppOptions.saveOption("isPartEMR", "true", "00000000-0000-0000-0000-000000000000");
        // Reloading the shared settings makes the statics see the module switch before the hub and
        // home are rebuilt.
        SettingsActivity.reloadSharedSettings();
        assertTrue(hubTexts(openHub(main)).contains("Clinic settings"));
        main.showHome();
        assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()).contains(patients));
    }

    @Test
    public void clinicDetailsAreSaved() {
        Main main = AppTestSupport.startNewDatabase();
        AppStorage.appType = 1;
        // The module is switched on before the hub opens, because otherwise the hub does not list
        // the clinic entry.
        AppOptions.saveOption("isPartEMR", "true", "00000000-0000-0000-0000-000000000000");
        SettingsActivity.reloadSharedSettings();
        SettingClinic clinic = openItem(openHub(main), "clinic");
        clinic.clinicField6.setText("Dr. Hana");
        saveAndClose(clinic);
        assertEquals("Dr. Hana", SettingsActivity.doctorName);
        assertEquals("Dr. Hana", stored("doctorName"));
    }

    @Test
    public void renamedCaptionIsListedAndShownOnTheScreens() {
        Main main = AppTestSupport.startNewDatabase();
        SettingRename rename = openItem(openHub(main), "rename");
        rename.nameEdit.setText("Constants");
        rename.codeEdit.setText("Fixed values");
        // OK adds the rename; the test waits until the list shows that one entry, stored in
        // Translation as Name to Value.
        rename.findViewById(R.id.btnOK).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rename.itemList.getAdapter() != null
                && rename.itemList.getAdapter().getCount() == 1, 5000));
        assertEquals("Fixed values", AppContext.getDatabase().getValueStr("Translation", "Value", "Name = 'Constants'", ""));
        String texts = hubTexts(openHub(main));
        assertTrue(texts, texts.contains("Fixed values"));
        // The trailing newline checks that no line of the hub ends with the old caption.
        assertFalse(texts, texts.contains("Constants\n"));
    }

    @Test
    public void aSavedSettingIsReadBackAfterTheProgramRestarts() {
        Main main = AppTestSupport.startNewDatabase();
        SettingPOS pos = openItem(openHub(main), "pos");
        // Three kinds of storage are set before the restart: an option row (group count), the
        // screen's font, and the folder preference.
        pos.editGroupCount.setText("8");
        saveAndClose(pos);
        // and the device's own settings (the preferences of this program's profile)
        SettingScreen screen = openItem(openHub(main), "screen");
        screen.fontLargeRadio.setChecked(true);
        saveAndClose(screen);
        Uri tree = chooseDocumentsFolder(openItem(openHub(main), "folder_setting"));

        // a new process: the settings in memory are back at their defaults
        Main again = AppTestSupport.restart();
        AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null || AppTestSupport.isHome(again), 15000);
        if (!AppTestSupport.isHome(again)) {
            AppTestSupport.login("Admin", "");
        }
        // User settings are loaded after login, so the group count is polled for up to 5 s.
        assertTrue(AppTestSupport.waitFor(() -> SettingsActivity.groupCount == 8, 5000));
        assertEquals(Size.Large, AppOptions.screenSize);
        assertEquals(tree.toString(), AppOptions.documentExternal);
    }
}
