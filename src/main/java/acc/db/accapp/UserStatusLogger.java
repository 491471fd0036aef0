/*
 * Records an audit row in the local UserStatus table when a subclass reports a record action. The
 * notes text is built from an optional amount and an optional counter. Two public aliases forward
 * their arguments unchanged to insertUserStatus, so callers using either name get the same
 * logging. Nothing is written unless AppOptions.isSqliteLocal() is true, and insert errors are
 * logged through ArbGlobal.addError instead of thrown.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

// Base activity that records user actions in the UserStatus table.
public abstract class UserStatusLogger extends BaseRecordActivity {

    /** Inserts a UserStatus row; the notes hold the amount and the counter when they are not zero. */
    public final void insertUserStatus(int sNumber, String resultZachpr, int userStatus, double balDiff, int counter) {

        // Returns at once when the database is not local SQLite, so the notes are not even built.
        if(!AppOptions.isSqliteLocal()) return;

        if(!AppOptions.isSqliteLocal()) return;

        String sNotes = "";
        // Example: balDiff 25 and counter 3 give the currency caption, ":" and formatAmount(25,
        // false), then " - ", then the taraconn text, ":" and "3". When both are zero the notes
        // stay empty.
        if (balDiff != 0) {
            StringBuilder builder = new StringBuilder("");
            SqlHelpers.appendLocalized(":", R.string.currency, builder);
            builder.append(AppStorage.formatAmount(balDiff, false));
            sNotes = builder.toString();
        }

        // The separator is added only when both an amount part and a counter part are present.
        if (!sNotes.equals("") && counter != 0) {
            sNotes += " - ";
        }

        if (counter != 0) {
            StringBuilder notesBuilder = SqlHelpers.newBuilderOne(sNotes);
            notesBuilder.append(AppContext.translate(R.string.taraconn));
            notesBuilder.append(":");
            notesBuilder.append(Integer.toString(counter));
            sNotes = notesBuilder.toString();
        }

        if (AppOptions.isSqliteLocal()) {
            try {
                String query = " insert into UserStatus  (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) "
                        + " values "
                        + " ( ?, ?, ?, ?, ?, ?, ?, ?)";
                ArbDbStatement stmt = AppContext.getDatabase().compileStatement(query);
                stmt.bindInt(1, sNumber);
                // Each row gets a new GUID. State holds userStatus, TableID holds the activity's
                // tableName field, and CardGUID holds the guid passed in.
                stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                stmt.bindInt(3,  userStatus);
                stmt.bindStr(4,     tableName);
                stmt.bindStr(5, sNotes);
                stmt.bindGuid(6,  resultZachpr);
                stmt.bindGuid(7,  AppContext.currentUserGuid);                     // UserGUID
                // ModifiedDate is taken from AppContext's current date and time when the row is
                // inserted.
                stmt.bindDateTime(8, AppContext.getDateTimeNow());
                stmt.executeInsert();

            } catch (Exception e) {
                ArbGlobal.addError("DB162", e);
            }
        }
    }

    /** Name BaseDocumentActivity uses after a save: logs the record's UserStatus row. */
    public final void updateCardInfo(int number, String guid, int userStatus, double amount, int count) {
        insertUserStatus(number, guid, userStatus, amount, count);
    }

    /** Name BondsSmart uses after a save: logs the record's UserStatus row. */
    public final void afterSaveRecord(int number, String guid, int userStatus, double amount, int count) {
        insertUserStatus(number, guid, userStatus, amount, count);
    }
}
