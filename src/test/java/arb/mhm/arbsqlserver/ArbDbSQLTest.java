/*
 * Drives ArbDbSQL through one database file in order: the script creates the tables, a compiled
 * insert adds one Currency row, a cursor reads it back, and a rolled-back transaction must leave
 * only that row. Later steps need the tables the script makes.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SQLite layer: a database file of the app, a script of GO blocks from res/raw, bound inserts,
 * the in-memory cursor, and a transaction that rolls back.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {

    @Test
    public void scriptStatementCursorAndRollback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbDbSQL db = new ArbDbSQL(context, "layer_test", false);
        assertTrue(db.open());
        assertTrue(context.getDatabasePath("layer_test").exists());
        assertTrue(db.executeFile(acc.db.accapp.R.raw.database_check, ArbSQLClass.ConvertFile.MssqlToSqlite, false));
        // Reading the VersionCode option back shows that the converted script ran and filled the
        // Options table.
        assertEquals("2500000", db.getValueStr("Options", "Name", "KeyName = 'VersionCode'", ""));

        ArbDbStatement insert = db.compileStatement(
                "insert into Currency (GUID, Number, Code, Name, CurrencyVal, IsDef) values (?, ?, ?, ?, ?, ?)");
        insert.bindGuid(1, "11111111-0000-0000-0000-000000000001");
        insert.bindInt(2, 7);
        insert.bindStr(3, "USD");
        // The apostrophe checks that a bound value is stored as given, with no SQL quoting needed.
        insert.bindStr(4, "O'Dollar");
        insert.bindDouble(5, 1.5);
        insert.bindBool(6, true);
        insert.executeInsert();
        insert.close();

        ArbDbCursor cursor = db.rawQuery("select GUID, Number, Code, Name, CurrencyVal, IsDef, IsView from Currency");
        cursor.moveToFirst();
        assertEquals("O'Dollar", cursor.getStr("Name"));
        assertEquals(7, cursor.getInt("Number"));
        assertEquals(1.5, cursor.getDouble("CurrencyVal"), 0.0001);
        assertTrue(cursor.getBool("IsDef"));
        // The insert does not set IsView, so this passes only if the script gives that column a
        // true default.
        assertTrue(cursor.getBool("IsView"));
        cursor.close();

        db.IsTransaction = true;
        assertTrue(db.transactionBegin());
        try {
            db.execSQL("insert into Currency (GUID, Code) values ('11111111-0000-0000-0000-000000000002', 'EUR')");
            // The missing table makes this throw, so fail is skipped and the catch rolls back the
            // EUR insert above.
            db.execSQL("insert into NoSuchTable (Code) values ('X')");
            fail("the second statement must fail");
        } catch (Exception e) {
            db.transactionRollback();
        }
        // One row means only the bound USD row survived; two would mean the rollback did not undo
        // EUR.
        assertEquals(1, db.getCount("Currency"));
        db.close();
    }
}
