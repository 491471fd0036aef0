/*
 * Writes a report to a UTF-8 CSV file named after the title, then hands the file to
 * AppStorage.shareInvoice. The constructor opens the file. Callers then set report and any header
 * fields and call writeReport once. writeReport writes the header block, a row of column captions
 * taken from the report preview, one line per report row and the extra lines, then closes the
 * writer. Every value is followed by a comma, so each line ends with one.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class CsvExporter {
    public boolean appendNewline;
    public String title;
    public String firstLine = "", secondLine = "", customer = "", period = "", footer = "";
    public final String[] extraLines = new String[10];
    public int extraCount = 0;


    public OutputStreamWriter writer;
    public File file;
    public ReportAdapter report;

    public CsvExporter(String title,boolean append) {
        super();
        try {
            this.appendNewline=append;
            this.title = title;
            // The path is the database folder plus files/, the cleaned title and .csv, resolved
            // under the app's internal files directory. If opening fails, the error is logged as
            // Acc618 and writer stays null, so a later writeReport throws and logs Acc619.
            String dir = StoragePaths.getDatabaseFolder() + "files" + File.separator;
            dir = dir + ArbFile.correctFileTitle(this.title) + ".csv";
            file = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity), dir);
            FileOutputStream fileOutStream = new FileOutputStream(file);
            writer = new OutputStreamWriter(fileOutStream, "UTF-8");
        }catch (Exception ex){
            ArbGlobal.addError("Acc618", ex);
        }
    }

    public final void writeReport() {
        OutputStreamWriter myWriter = writer;
        try {
            writeHeader();
            int i1 = 0, i3;
            String s;
            String s4;
            // The loop runs over cells.length but reads columns[i1], so columns must be at least
            // as long as cells. Only visible columns with a positive rate are written, and a
            // column whose caption view is not found gets no caption cell.
            while (i1 < report.cells.length) {
                SettingsState account = report.columns[i1];
                if (account.rate > 0 && account.visible) {
                    // header views are named text00, text01, ... text10, ...
                    s = "text";
                    if (i1 <= 9)
                        s = s + "0";
                    s = s + Integer.toString(i1);
                    i3 = ArbFile.getLayoutID(report.preview, s);
                    if (i3 != 0) {
                        s = ((TextView) report.preview.findViewById(i3)).getText().toString();
                        writeCell(s);
                    }
                }
                i1++;
            }
            myWriter.append("\n");
            for (int ix = 0; ix < report.rowCount; ix++) {
                for (int i = 0; i < report.cells.length; i++) {
                    SettingsState account = report.columns[i];
                    if (account.rate > 0 && account.visible) {
                        // cells is indexed column first, then row; a null cell writes nothing, not
                        // even its comma.
                        s4 = report.cells[i][ix];
                        if (s4 != null) {
                            myWriter.append(s4);
                            myWriter.append(",");
                        }
                    }
                }
                myWriter.append("\n");
            }
            // Failures in the extra lines are logged separately as Acc457, so the file is still
            // closed and shared.
            try {
                if (extraCount != 0) {
                    myWriter.append("\n");
                    for (int ix = 0; ix < extraCount; ix++) {
                        writeCell(extraLines[ix]);
                    }
                    myWriter.append("\n");
                }
            }catch (Exception ex) {
                ArbGlobal.addError("Acc457", ex);
            }
            myWriter.append("\n");
            myWriter.flush();
            myWriter.close();

            AppStorage.shareInvoice(AppContext.mainActivity, file, "csv", "",appendNewline);

        }catch (Exception ex){
            ArbGlobal.addError("Acc619", ex);
        }
    }
    public final void writeHeader(){
        OutputStreamWriter myWriter = writer;
        String stx;
        try {
            writeCell(title);
            myWriter.append("\n");
            // The combined line is written only when firstLine and secondLine are both non-empty.
            if (!(firstLine.equals("") || secondLine.equals(""))) {
                writeCell(AppState.combine(firstLine, secondLine));
                myWriter.append("\n");
            }

            // customer, period and footer must be non-null; a null one throws at equals, the rest
            // of the header is skipped, and Acc456 is logged.
            if (!customer.equals("")) {
                stx=AppContext.translate(R.string.rep_currency);
                writeCell(stx+": "+customer);
                myWriter.append("\n");
            }
            if (!period.equals("")) {
                stx=AppContext.translate(R.string.rep_cost_center);
                writeCell(stx+": "+period);
                myWriter.append("\n");
            }
            if (!footer.equals("")) {
                writeCell(footer);
                myWriter.append("\n");
            }
            myWriter.append("\n");
        }catch (Exception ex){
            ArbGlobal.addError("Acc456", ex);
        }
    }
    public final void writeCell(String text) throws IOException {
        OutputStreamWriter myWriter = writer;
        myWriter.append(text);
        myWriter.append(",");
    }
}
