/*
 * Rewrites the Name and LatinName columns of stored records to suit a chosen language.
 * updateNamesByLanguage builds an ArbLang from the acc_en and acc_ar raw resources plus a language
 * file picked by ArbInfo. It then passes that ArbLang to translateTableNames for the pattern
 * tables, the general tables or both, and translateTableNames overwrites each row's Name with
 * lang.getLang of the old value. switchNameLanguage drives a language switch. Language 1 swaps
 * Name and LatinName in six tables. Any other value copies Name into LatinName in those tables
 * and, when non-zero, then runs updateNamesByLanguage on the application's main activity and
 * database.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public abstract class DbNameConverter
{
    /**
     * Language 0 returns at once and changes nothing. 1 selects the EngToArb conversion, 2 or
     * higher selects EngToLat, and negative values load with None. The pattern and general flags
     * pick which group of tables is rewritten, and both may be set. translateTableNames throws, so
     * an error in one table skips every table after it in this call and is logged once as DB201.
     */
    public static void updateNamesByLanguage(AccountBaseActivity act, ArbDbSQL db, int language, boolean pattern, boolean general)
    {
        if (language == 0)
            return;

        try
        {
            ArbLang lang = new ArbLang(act);

            // All three resource ids go to lang.load together with the conversion type; only the
            // third depends on the requested language.
            int langRowID = ArbFile.getRawID(act, "acc_en");
            int langRowID2 = ArbFile.getRawID(act, "acc_ar");
            int langRowID3 = ArbInfo.getFileLangAcc(act, language);

            if (language >= 2)
                lang.load(langRowID, langRowID2, langRowID3, ArbLang.TConvertType.EngToLat);
            else if (language == 1)
                lang.load(langRowID, langRowID2, langRowID3, ArbLang.TConvertType.EngToArb);
            else
                lang.load(langRowID, langRowID2, langRowID3, ArbLang.TConvertType.None);

            if (pattern)
            {
                translateTableNames(db, lang, "BillsPatterns");
                translateTableNames(db, lang, "BondsPatterns");
                translateTableNames(db, lang, "TransferPatterns");
                translateTableNames(db, lang, "AssemblePatterns");
                translateTableNames(db, lang, "PosPatterns");
                translateTableNames(db, lang, "PosBondsPatterns");

                translateTableNames(db, lang, "Users");
                translateTableNames(db, lang, "Printers");
                translateTableNames(db, lang, "Branchs");
                translateTableNames(db, lang, "Hosts");
            }
            if (general)
            {
                translateTableNames(db, lang, "Accounts");
                translateTableNames(db, lang, "Customers");
                translateTableNames(db, lang, "Stores");
                translateTableNames(db, lang, "Cost");
                translateTableNames(db, lang, "Currency");
                translateTableNames(db, lang, "Groups");
                translateTableNames(db, lang, "Materials");
                translateTableNames(db, lang, "Hosts");
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB201", ex);
        }
    }

    /**
     * Reads every row of the table, which must have GUID, Name and LatinName columns. It writes
     * back lang.getLang(Name) with one update per row, matched by GUID. Single quotes in the
     * translated text become spaces so the value stays inside its quoted SQL literal; for example
     * O'Neil is stored as O Neil. Exceptions propagate to the caller, and the finally block still
     * closes the cursor.
     */
    public static void translateTableNames(ArbDbSQL db, ArbLang lang, String tableName) throws Exception
    {
        ArbDbCursor c = db.rawQuery("select GUID, Name, LatinName from " + tableName);
        String name, GUID, query;
        try
        {
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                GUID = c.getGuid("GUID");
                name = c.getStr("Name");
                c.getStr("LatinName");

                query = " update " + tableName + " set ";
                query = query + " Name = " + "'" + lang.getLang(name).replace("'", " ") + "'";
                query = query + " where GUID = " + "'" + GUID + "'";
                db.execSQL(query);
                c.moveToNext();
            }
        }
        finally {
            c.close();
        }
    }

    /**
     * Language 1 only swaps, with no copy and no translation. Any other value first saves the
     * current Name into LatinName, and this order matters because updateNamesByLanguage then
     * overwrites Name. With language 0 only the copy happens.
     */
    public static void switchNameLanguage(int language)
    {
        if (language == 1)
        {
            swapNameWithLatin("Tables");
            swapNameWithLatin("Parts");
            swapNameWithLatin("Groups");
            swapNameWithLatin("Materials");
            swapNameWithLatin("Notes");
            swapNameWithLatin("Taxes");
            return;
        }

        copyNameToLatin("Tables");
        copyNameToLatin("Parts");
        copyNameToLatin("Groups");
        copyNameToLatin("Materials");
        copyNameToLatin("Notes");
        copyNameToLatin("Taxes");

        if (language != 0)
            updateNamesByLanguage(AppContext.mainActivity, AppContext.getDatabase(), language, true, true);
    }

    /**
     * Errors are logged as DB151 and not thrown, so a failing table does not stop
     * switchNameLanguage from handling the remaining tables.
     */
    public static void swapNameWithLatin(String tableName)
    {
        try {
            String query;

            // Row by row: MySQL assigns left to right, so "set Name = LatinName, LatinName = Name"
            // would copy LatinName into both.
            ArbDbCursor c = AppContext.getDatabase().rawQuery(" select GUID, Name, LatinName from " + tableName);
            // Parameters are bound from the cursor's current row, so each update writes that row's
            // old LatinName into Name and its old Name into LatinName. Statement and cursor are
            // closed in finally even if an update throws.
            ArbDbStatement st = AppContext.getDatabase().compileStatement(" update " + tableName + " set Name = ?, LatinName = ? where GUID = ? ");
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    st.bindStr(1, c.getStr("LatinName"));
                    st.bindStr(2, c.getStr("Name"));
                    st.bindGuid(3, c.getGuid("GUID"));
                    st.executeUpdate();
                }
            } finally {
                st.close();
                c.close();
            }

            // Currency also swaps PartName and PartLatinName, using Notes as a temporary column
            // across three statements. Notes is left empty afterwards, so whatever it held before
            // is replaced.
            if ("Currency".equals(tableName))
            {
                query = " update " + tableName + " set Notes = PartName ";
                AppContext.getDatabase().execSQL(query);
                query = " update " + tableName + " set PartName = PartLatinName ";
                AppContext.getDatabase().execSQL(query);
                query = " update " + tableName + " set PartLatinName = Notes, Notes = '' ";
                AppContext.getDatabase().execSQL(query);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB151", ex);
        }
    }

    /**
     * A single statement copies Name into LatinName for every row of the table. Errors are logged
     * as DB151 rather than thrown, so switchNameLanguage carries on with the next table.
     */
    public static void copyNameToLatin(String tableName)
    {
        try {
            String query;
            query = " update " + tableName + " set LatinName = Name ";
            AppContext.getDatabase().execSQL(query);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB151", ex);
        }
    }
}
