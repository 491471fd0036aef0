/*
 * Fills one shared flat array of AccountNode with account rows in depth-first order, each child
 * placed right after its parent. loadAccount starts a tree from a single account GUID.
 * loadAccountItems starts one from the accounts listed in AccountItems under a parent. Both hand
 * every row to loadChildAccounts, which recurses down the ParentGUID links. All three methods
 * share count and accounts, but only loadAccount allocates the array, so it has to have run before
 * the other two write into it. count is raised before each write, which leaves slot 0 unused.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;

public final class AccountTreeLoader {
    /**
     * Index of the last filled slot in accounts. It starts at 0, so the first node lands in slot
     * 1, and it keeps growing across calls.
     */
    public int count;
    /**
     * Held as Object and cast to AccountNode[] on every use. loadAccount sizes it to the Accounts
     * row count plus one because slot 0 is skipped.
     */
    public Object accounts;

    /**
     * Returns true when parentGuid has at least one child row. Recursing before moving the cursor
     * gives pre-order layout: for parent P with children A (child A1) and B, the slots after P are
     * A, A1, B. Each recursion level keeps its own cursor open until its loop ends.
     */
    public boolean loadChildAccounts(int level, String parentGuid) {
        String querySql = " select GUID, Name, Code, LatinName from Accounts ";
        // parentGuid is spliced straight into the SQL text as a quoted literal.
        querySql += " where ParentGUID = '" + parentGuid + "' ";
        querySql += " order by Code ";

        ArbDbCursor cursor = null;
        boolean exists = false;

        try {
            cursor = AppContext.getDatabase().rawQuery(querySql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                exists = true;
                count++;
                // the recursive call below advances count, so keep this row's slot
                int index = count;
                ((AccountNode[]) accounts)[count] = new AccountNode();
                ((AccountNode[]) accounts)[count].guid = cursor.getGuid("GUID");
                ((AccountNode[]) accounts)[count].code = cursor.getStr("Code");
                ((AccountNode[]) accounts)[count].name = cursor.getStr("Name");
                ((AccountNode[]) accounts)[count].latinName = cursor.getStr("LatinName");

                ((AccountNode[]) accounts)[count].depth = level + 1;
                // The argument is evaluated before the call, so it is still this row's GUID. After
                // the call, count points at the last descendant, which is why the flag is set
                // through index.
                if (loadChildAccounts(level + 1, ((AccountNode[]) accounts)[count].guid)) {
                    ((AccountNode[]) accounts)[index].hasChildren = true;
                }
                // The cursor only advances after the whole subtree of the current row has been
                // loaded.
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes this level's cursor even when a deeper recursive call
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // False means no child rows, which the caller uses to leave hasChildren unset.
        return exists;
    }

    /**
     * Listed items are stored at depth 1 and ordered by AccountItems.Number, not by Code. Their
     * descendants come from loadChildAccounts(1, ...), so they get depth 2 and deeper.
     */
    public boolean loadAccountItems(String parentGuid) {
        String querySql = " select Accounts.GUID, Accounts.Name, Accounts.Code, Accounts.LatinName from AccountItems ";
        querySql += " inner join Accounts on Accounts.GUID = AccountItems.AccountGUID ";
        querySql += " where AccountItems.ParentGUID = '" + parentGuid + "'";
        querySql += " order by AccountItems.Number ";

        ArbDbCursor cursor = null;
        boolean exists = false;

        try {
            cursor = AppContext.getDatabase().rawQuery(querySql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                exists = true;
                count++;
                // the recursive call below advances count, so keep this row's slot
                int index = count;
                ((AccountNode[]) accounts)[count] = new AccountNode();
                ((AccountNode[]) accounts)[count].guid = cursor.getGuid("GUID");
                ((AccountNode[]) accounts)[count].code = cursor.getStr("Code");
                ((AccountNode[]) accounts)[count].name = cursor.getStr("Name");
                ((AccountNode[]) accounts)[count].latinName = cursor.getStr("LatinName");

                ((AccountNode[]) accounts)[count].depth = 1;
                if (loadChildAccounts(1, ((AccountNode[]) accounts)[count].guid)) {
                    ((AccountNode[]) accounts)[index].hasChildren = true;
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * The array is allocated only when it is still null. Later calls reuse it and keep appending
     * from the current count.
     */
    public boolean loadAccount(String guid) {
        if ((AccountNode[]) accounts == null) {
            int accountCount = AppContext.getDatabase().getCount("Accounts");
            // The extra slot covers the unused slot 0.
            accounts = new AccountNode[accountCount + 1];
        }

        String querySql = " select GUID, Name, Code, LatinName from Accounts ";
        querySql += " where GUID = '" + guid + "' ";
        querySql += " order by Code ";

        ArbDbCursor cursor = null;
        boolean exists = false;

        try {
            cursor = AppContext.getDatabase().rawQuery(querySql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                exists = true;

                count++;
                // the recursive call below advances count, so keep this row's slot
                int index = count;
                ((AccountNode[]) accounts)[count] = new AccountNode();
                ((AccountNode[]) accounts)[count].guid = cursor.getGuid("GUID");
                ((AccountNode[]) accounts)[count].code = cursor.getStr("Code");
                ((AccountNode[]) accounts)[count].name = cursor.getStr("Name");
                ((AccountNode[]) accounts)[count].latinName = cursor.getStr("LatinName");

                ((AccountNode[]) accounts)[count].depth = 1;
                if (loadChildAccounts(1, ((AccountNode[]) accounts)[count].guid)) {
                    ((AccountNode[]) accounts)[index].hasChildren = true;
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
}
