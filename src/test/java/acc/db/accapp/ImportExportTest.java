/*
 * Exercises CSV export and import of tables from the settings hub's export screen. open() leaves
 * only the Materials check box ticked, and press() fires a labelled part of the screen through
 * clickPart with a TextPair, the same path a tap takes. The first test writes a header-only
 * template, writes the rows out, empties Materials and reads it back from Materials.csv in the
 * database folder. The other two feed a file in through the document picker's result and check
 * separator detection, group creation from the Notes column, refusal of a file with an over-long
 * row, and a column without a title.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CSV import and export of tables (settings hub, "export" entry: ImportExport with CsvTableManager).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Seeds and clears rows in the open database between the screen's actions.
     */
    private static void sql(String text) throws Exception {
        AppContext.getDatabase().execSQL(text);
    }

    /** The screen from the settings hub, Materials alone checked. */
    private static ImportExport open() {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        ImportExport screen = SettingsTest.openItem(SettingsTest.openHub(main), "export");
        // Every table's check box is set, true only for Materials, so the actions below touch
        // Materials.csv alone.
        String[] tables = {screen.accountsLabel, screen.customersLabel, screen.hostsLabel, screen.tablesLabel, screen.partsLabel,
                screen.groupsLabel, screen.materialsLabel, screen.storesLabel, screen.notesLabel, screen.printersLabel,
                screen.taxesLabel, screen.employeesLabel, screen.salarySystemsLabel, screen.galleryLabel};
        for (String table : tables) {
            screen.getCheckBoxPart(table, table).setChecked(table.equals(screen.materialsLabel));
        }
        return screen;
    }

    private static void press(ImportExport screen, String label) {
        TextPair button = new TextPair();
        button.first = label;
        screen.clickPart(button);
    }

    @Test
    public void aTableGoesOutToCsvAndComesBack() throws Exception {
        ImportExport screen = open();
        // All three actions in this test share one file: the external storage root plus the
        // database folder plus Materials.csv.
        File csv = new File(AppStorage.getExternalStorageDir(), StoragePaths.getDatabaseFolder() + "Materials.csv");

        // the template: the table's columns, no rows
        press(screen, screen.importLabel);
        // The header must begin with the column names as CsvTableManager lists them, comma-joined
        // and followed by one more comma, and the file must hold the header line alone.
        String template = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(template, template.startsWith(String.join(",", new CsvTableManager(AppContext.getDatabase(), "").getColumnNames("Materials")) + ","));
        assertEquals(1, template.trim().split("\n").length);
        // The file is deleted so the next press has to write it anew.
        assertTrue(csv.delete());

        // Consumer 4.5 is a non-integer value whose survival through the round trip is checked at
        // the end.
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, Unity, Consumer) "
                + "values (7, '71111111-2222-3333-4444-555555555555', '700', 'Green tea', 'Green tea', 1, 'box', 4.5)");
        int count = AppContext.getDatabase().getCount("Materials");
        // The action labelled deleteLabel writes the rows out, and the file must now contain the
        // new name.
        press(screen, screen.deleteLabel);
        String exported = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("Green tea"));

        // With Materials emptied, the action labelled exportLabel reads the file back; the count
        // must equal the one taken before deletion, so every row returns, not only the new one.
        sql("delete from Materials");
        press(screen, screen.exportLabel);
        assertEquals(count, AppContext.getDatabase().getCount("Materials"));
        assertEquals(4.5, Double.parseDouble(AppContext.getDatabase().getValue("Materials", "Consumer", "Code = '700'", "0")), 0.001);
    }

    @Test
    public void aPickedFileIsImportedAndItemsWithoutGroupGetOne() throws Exception {
        ImportExport screen = open();
        // The file in the cache dir is passed as a file Uri in the picker's result, so no real
        // chooser runs.
        File csv = new File(screen.getCacheDir(), "items.csv");
        // tab separated (a spreadsheet's text export): the separator is told from the header line
        Files.write(csv.toPath(), ("GUID\tCode\tName\tNotes\n"
                + "81111111-2222-3333-4444-555555555555\t310\tMint\tHerbs\n"
                + "82111111-2222-3333-4444-555555555555\t320\tSage\tHerbs\n").getBytes(StandardCharsets.UTF_8));

        press(screen, screen.materialsLabel);
        // Pressing the Materials label starts an activity for result; receiveResult answers it
        // with RESULT_OK and the file Uri, and that answer starts the import.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        assertTrue(AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("Materials", "Code in ('310', '320')") == 2, 10000));
        // The Notes value "Herbs" becomes one group shared by both rows, and both materials point
        // to it with Notes left empty.
        assertTrue(AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("Groups", "Name = 'Herbs'") == 1, 10000));
        String group = AppContext.getDatabase().getValue("Groups", "GUID", "Name = 'Herbs'", "");
        assertEquals(2, AppContext.getDatabase().getCount("Materials", "GroupGUID = '" + group + "' and Notes = ''"));

        // a row with more fields than the header: the file is refused, nothing of it is imported
        Files.write(csv.toPath(), ("GUID\tCode\tName\n"
                + "83111111-2222-3333-4444-555555555555\t330\tThyme\n"
                + "84111111-2222-3333-4444-555555555555\t340\tBasil\textra\n").getBytes(StandardCharsets.UTF_8));
        press(screen, screen.materialsLabel);
        picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // Once the progress dialog is gone the import has ended, so a count of 0 shows that no row
        // of the file was kept, not even the valid first one.
        assertTrue(AppTestSupport.waitFor(() -> !(AppTestSupport.showingDialog() instanceof android.app.ProgressDialog), 10000));
        assertEquals(0, AppContext.getDatabase().getCount("Materials", "Code in ('330', '340')"));
    }

    @Test
    public void aColumnWithoutTitleLeavesTheNextColumnsInPlace() throws Exception {
        ImportExport screen = open();
        File csv = new File(screen.getCacheDir(), "items.csv");
        // a spreadsheet column left without a title between Code and Name
        Files.write(csv.toPath(), ("GUID,Code,,Name\n"
                + "85111111-2222-3333-4444-555555555555,350,shelf 2,Rosemary\n").getBytes(StandardCharsets.UTF_8));
        press(screen, screen.materialsLabel);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        // Name reading "Rosemary" rather than "shelf 2" shows that the untitled cell kept its
        // place and every later cell stayed under its own header.
        assertTrue(AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("Materials", "Code = '350'") == 1, 10000));
        assertEquals("Rosemary", AppContext.getDatabase().getValue("Materials", "Name", "Code = '350'", ""));
    }
}
