package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Preview for RecordUsageStatusReport. Columns follow that report's onLoadData: 0 Number, 1
 * TableID, 5 Notes, 11/12 Pos number and pattern, 13/14 POS bond, 15/16 bill, 17/18 bond, 19-22
 * the GUIDs of those four documents. The Number column shows the pattern and number of the
 * document the status row belongs to, and TableID shows the table's name in the user's language.
 */
public class RecordUsageStatusPreview extends ReportPreview {

    // Writes "pattern: number" when the document of that GUID column exists, else leaves cell.
    private static boolean setDocumentText(ReportAdapter adapter, int row, int guidCol, int numberCol, int nameCol) {
        String guid = adapter.cells[guidCol][row];
        if (guid.equals("") || guid.equals("00000000-0000-0000-0000-000000000000"))
            return false;
        StringBuilder builder = new StringBuilder(adapter.cells[nameCol][row] + ": ");
        adapter.cells[0][row] = ReportHelpers.appendNumberText("", ArbConvert.StrToInt(adapter.cells[numberCol][row]), builder);
        return true;
    }

    @Override
    public final void setFilter(ReportAdapter adapter) {
        try {
            for (int i = 0; i < adapter.cells[0].length; i++) {
                if (!adapter.cells[1][i].equals(""))
                    adapter.cells[1][i] = ReportHelpers.appendLangText(this, adapter.cells[1][i], new StringBuilder(), "");

                // A status row belongs to one document; the first kind found names it.
                if (!setDocumentText(adapter, i, 19, 11, 12)
                        && !setDocumentText(adapter, i, 20, 13, 14)
                        && !setDocumentText(adapter, i, 21, 15, 16))
                    setDocumentText(adapter, i, 22, 17, 18);

                adapter.rowStates[i].guid5 = adapter.cells[19][i];
                adapter.rowStates[i].guid8 = adapter.cells[20][i];
                adapter.rowStates[i].guid6 = adapter.cells[21][i];
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc472", e);
        }
    }
}
