/*
 * Runs the sales report after one keypad POS sale and checks the preview's Excel export button and
 * e-mail button. Each button must write exactly one non-empty file of the grid and start a share
 * chooser. press clicks a button, waits for the chooser intent, then finds the file by extension
 * in the database folder's files directory. The tests read that file back, with jxl or as UTF-8
 * text, and search it for the header row, the sale's row and the net total.
 */
package acc.db.accapp;

import android.content.Intent;

import com.taldavik.pos.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A report preview's export (Excel) and e-mail (CSV) buttons write the grid to a file and share it. */
@RunWith(RobolectricTestRunner.class)
public class ReportExportTest {

    static ReportPreview salesReport() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The sale is two Tea at 5 and one Coffee at 7, so 2 × 5 + 7 = 17 is the amount the tests
        // look for.
        ReportSteps.posSale(main);
        return ReportSteps.run(ReportSteps.open(main, "sales_report"));
    }

    /** Presses the preview's button; returns the file it wrote once the share chooser for it starts. */
    static File press(ReportPreview preview, int button, String extension) {
        preview.findViewById(button).performClick();
        // The file is written in the background, and the chooser starts only after that, so
        // waiting up to 10 s for a started activity also waits for the file.
        AppTestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only names ending in "." plus the extension count, and the assertion of exactly one file
        // fails if an earlier export of the same kind is still in the folder.
        File[] files = new File(AppStorage.getInternalFilesDir(preview), StoragePaths.getDatabaseFolder() + "files").listFiles((dir, name) -> name.endsWith("." + extension));
        assertEquals(1, files.length);
        assertTrue(files[0] + " is empty", files[0].length() > 0);
        return files[0];
    }

    @Test
    public void excelExportHoldsTheGridsRows() throws Exception {
        ReportPreview preview = salesReport();
        Sheet sheet = Workbook.getWorkbook(press(preview, R.id.exportView, "xls")).getSheet(0);
        StringBuilder cells = new StringBuilder();
        for (int row = 0; row < sheet.getRows(); row++) {
            for (int col = 0; col < sheet.getColumns(); col++) {
                // Cells are joined by commas and rows by newlines, the same shape as the CSV, so
                // both tests search for the same substrings.
                cells.append(sheet.getCell(col, row).getContents()).append(',');
            }
            cells.append('\n');
        }
        // Requiring indexOf greater than 0, not just found, means the header row must follow a
        // newline, so some row comes before it.
        assertTrue(cells.toString(), cells.indexOf("\nNumber,Number of the day,Date,Customer,Remaining,") > 0);
        // "\n1,1,20" matches the sale's row: number 1, number of the day 1, and a date whose text
        // begins with "20".
        assertTrue(cells.toString(), cells.indexOf("\n1,1,20") > 0 && cells.indexOf(",Cash customer,17,") > 0 && cells.indexOf("\nNet total: 17,") > 0);
    }

    @Test
    public void csvOfTheEmailButtonHoldsTheGridsRows() throws Exception {
        ReportPreview preview = salesReport();
        String csv = new String(Files.readAllBytes(press(preview, R.id.emailView, "csv").toPath()), StandardCharsets.UTF_8);
        // The CSV's first row is the report title "POS sales" followed by a comma, ahead of the
        // column headers.
        assertTrue(csv, csv.startsWith("POS sales,\n") && csv.contains("\nNumber,Number of the day,Date,Customer,Remaining,"));
        assertTrue(csv, csv.contains("\n1,1,20") && csv.contains(",Cash customer,17,") && csv.contains("\nNet total: 17,\n"));
    }
}
