/*
 * Holds the current user's permissions and settings in static state shared across the app. reload
 * copies the user's customize settings, sets isAdmin and clears the pattern lists. For non-admins
 * only, it then loads UserPower rows into memory and builds quoted GUID lists of viewable
 * patterns. getField and the isX/getTypeX wrappers answer permission questions from that memory,
 * and admins are always allowed. Permission checks only reflect the user after reload has run,
 * since isAdmin starts true.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbdatabase.ArbDbClass.CustomizeUsers;
import com.dalvevex.arbdatabase.ArbDbClass.TypeFieldUser;
import com.dalvevex.arbdatabase.ArbDbClass.UserPower;
import arb.mhm.arbsqlserver.ArbDbCursor;

public class ArbDbUser {

    /**
     * reload overwrites this object field by field instead of replacing it, so references held
     * elsewhere see the new values.
     */
    public static CustomizeUsers customize = new CustomizeUsers();

    /**
     * Each list is either "" or a parenthesized, comma-separated run of quoted GUIDs, built by
     * setDefaultPatterns.
     */
    public static String posListGUID = "";
    public static String posBondsListGUID = "";
    public static String billListGUID = "";
    public static String accBondsListGUID = "";

    /**
     * Starts true, so every check returns Allow until reload sets the real value.
     */
    public static boolean isAdmin = true;

    /**
     * Holds one entry per UserPower row for the current parent GUID; it is null until
     * reloadMemoryUser first assigns it.
     */
    private static UserPower[] userPower;

    /**
     * Replaces userPower with one UserPower per row whose ParentGUID equals parentGUID, mapping
     * each integer column through convertToType.
     */
    public static void reloadMemoryUser(String parentGUID) {

        try {

            String sQuery = " select KeyName, ViewID, AddID, ModifiedID, DeleteID, " +
                    "BrowseID from UserPower where ParentGUID = '" + parentGUID + "' ";

            ArbDbCursor c = null;

            try {

                c = ArbDbGlobal.con().rawQuery(sQuery);
                // The array is sized from the row count up front, and i starts at -1 so its first
                // increment fills slot 0.
                userPower = new UserPower[c.getCountRow()];
                c.moveToFirst();
                int i = -1;

                while (!c.isAfterLast()) {

                    i++;

                    userPower[i] = new UserPower();

                    userPower[i].keyName = c.getStr("KeyName");
                    userPower[i].viewID = convertToType(c.getInt("ViewID"));
                    userPower[i].addID = convertToType(c.getInt("AddID"));
                    userPower[i].modifiedID = convertToType(c.getInt("ModifiedID"));
                    userPower[i].deleteID = convertToType(c.getInt("DeleteID"));
                    userPower[i].browseID = convertToType(c.getInt("BrowseID"));

                    c.moveToNext();

                }

            } finally {
                // The cursor is closed on both normal and failing paths; a failure is then logged
                // as DB428.
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB428", ex);

        }

    }

    /**
     * fieldName picks one of five stored permissions from the first entry whose keyName matches.
     * An unknown fieldName falls through to the defaults below.
     */
    public static TypeFieldUser getField(String fieldName, String keyName) {

        if (isAdmin) return TypeFieldUser.Allow;

        try {

            if (userPower != null) {

                for (int i = 0; i < userPower.length; i++) {

                    if (userPower[i].keyName.equals(keyName)) {

                        if (fieldName.equals("ViewID")) {

                            return userPower[i].viewID;

                        } else if (fieldName.equals("AddID")) {

                            return userPower[i].addID;

                        } else if (fieldName.equals("ModifiedID")) {

                            return userPower[i].modifiedID;

                        } else if (fieldName.equals("DeleteID")) {

                            return userPower[i].deleteID;

                        } else if (fieldName.equals("BrowseID")) {

                            return userPower[i].browseID;
                        }

                    }

                }

            }

            // Defaults when no entry matched: once userPower is loaded, ViewID is Block for the
            // two bond movement report keys and Allow for any other key. Every other case is
            // Allow.
            if (userPower != null && fieldName.equals("ViewID")) {

                if (keyName.equals("bond_movement_report_acc")) {

                    return TypeFieldUser.Block;

                } else if (keyName.equals("bond_movement_report_pos")) {

                    return TypeFieldUser.Block;

                } else {

                    return TypeFieldUser.Allow;

                }

            } else {

                return TypeFieldUser.Allow;

            }

        } catch (Exception ex) {

            // A failure during lookup also yields Allow.
            ArbDbGlobal.addError("DB429", ex);

            return TypeFieldUser.Allow;

        }

    }

    /**
     * Only Allow counts as true; Block, Low, Medium and High all make these checks false. Example:
     * a ViewID of 2 maps to Low, so isView returns false while getTypeView returns Low.
     */
    public static boolean isView(String keyName) {

        return getField("ViewID", keyName) == TypeFieldUser.Allow;

    }

    public static boolean isAdd(String keyName) {

        return getField("AddID", keyName) == TypeFieldUser.Allow;

    }

    public static boolean isModified(String keyName) {

        return getField("ModifiedID", keyName) == TypeFieldUser.Allow;

    }

    public static boolean isDelete(String keyName) {

        return getField("DeleteID", keyName) == TypeFieldUser.Allow;

    }

    public static TypeFieldUser getTypeView(String keyName) {

        return getField("ViewID", keyName);

    }

    public static TypeFieldUser getTypeAdd(String keyName) {

        return getField("AddID", keyName);

    }

    public static TypeFieldUser getTypeModified(String keyName) {

        return getField("ModifiedID", keyName);

    }

    public static TypeFieldUser getTypeDelete(String keyName) {

        return getField("DeleteID", keyName);

    }

    public static TypeFieldUser getTypeBrowse(String keyName) {

        return getField("BrowseID", keyName);

    }

    /**
     * For non-admins, reloadMemoryUser must run before setDefaultPatterns, because
     * setDefaultPatterns filters with isView, which reads userPower. isAdmin is assigned first
     * because setDefaultPatterns returns early for admins.
     */
    public static void reload(boolean isAdmin, String parentGUID, CustomizeUsers user) {

        customize.costGUID = user.costGUID;
        customize.storeGUID = user.storeGUID;
        customize.branchGUID = user.branchGUID;
        customize.custAccGUID = user.custAccGUID;
        customize.bankAccGUID = user.bankAccGUID;
        customize.cashAccGUID = user.cashAccGUID;
        customize.groupGUID = user.groupGUID;
        customize.storeAccGUID = user.storeAccGUID;
        customize.printerGUID = user.printerGUID;
        customize.maxDiscRate = user.maxDiscRate;
        customize.isShowAccountOnly = user.isShowAccountOnly;
        customize.isShowPatternsOnly = user.isShowPatternsOnly;

        ArbDbUser.isAdmin = isAdmin;

        // Cleared for admins too, so an admin is left with empty lists.
        posListGUID = "";
        posBondsListGUID = "";
        billListGUID = "";
        accBondsListGUID = "";

        if (isAdmin) {

            ArbDbGlobal.addMes("isAdmin: true");

        } else {

            ArbDbGlobal.addMes("isAdmin: false");

            reloadMemoryUser(parentGUID);

            setDefaultPatterns();

        }

    }

    // Builds the "('guid','guid',...)" lists of patterns the user may view
    private static void setDefaultPatterns() {

        try {

            if (isAdmin) return;

            posListGUID = "";
            posBondsListGUID = "";
            billListGUID = "";
            accBondsListGUID = "";

            ArbDbCursor c = null;

            try {

                // Reads through conSync, not con. The inner joins give one row per combination of
                // visible patterns across the four tables, so the same GUID repeats across rows.
                // If any table has no IsView = 1 row, no rows come back and all four lists stay
                // empty.
                c = ArbDbGlobal.conSync().rawQuery(" select PosPatterns.GUID as PosPatternsGUID, PosBondsPatterns.GUID as PosBondsPatternsGUID, BillsPatterns.GUID as BillsPatternsGUID, BondsPatterns.GUID as BondsPatternsGUID from PosPatterns " +
                        " inner join PosBondsPatterns on PosBondsPatterns.IsView = 1 " +
                        " inner join BillsPatterns on BillsPatterns.IsView = 1 " +
                        " inner join BondsPatterns on BondsPatterns.IsView = 1 " +
                        " where PosPatterns.IsView = 1");

                c.moveToFirst();

                while (!c.isAfterLast()) {

                    String guid1 = c.getGuid("PosPatternsGUID");

                    // A GUID is added only when isView allows it with that GUID as key and the
                    // list does not already contain it, which drops the repeats from the join.
                    if (isView(guid1) && !posListGUID.contains(guid1)) {

                        if (!posListGUID.equals("")) {

                            posListGUID += ",";

                        }

                        posListGUID += "'" + guid1 + "'";

                    }

                    String guid2 = c.getGuid("PosBondsPatternsGUID");

                    if (isView(guid2) && !posBondsListGUID.contains(guid2)) {

                        if (!posBondsListGUID.equals("")) {

                            posBondsListGUID += ",";

                        }

                        posBondsListGUID += "'" + guid2 + "'";

                    }

                    String guid3 = c.getGuid("BillsPatternsGUID");

                    if (isView(guid3) && !billListGUID.contains(guid3)) {

                        if (!billListGUID.equals("")) {

                            billListGUID += ",";

                        }

                        billListGUID += "'" + guid3 + "'";

                    }
                    
                    String guid4 = c.getGuid("BondsPatternsGUID");

                    if (isView(guid4) && !accBondsListGUID.contains(guid4)) {

                        if (!accBondsListGUID.equals("")) {

                            accBondsListGUID += ",";

                        }

                        accBondsListGUID += "'" + guid4 + "'";

                    }

                    c.moveToNext();

                }

                // Example: allowed GUIDs A and B give "'A','B'", which becomes "('A','B')" here; a
                // list with no allowed GUID stays "".
                if (!posListGUID.equals("")) {

                    posListGUID = "(" + posListGUID + ")";

                }

                if (!posBondsListGUID.equals("")) {

                    posBondsListGUID = "(" + posBondsListGUID + ")";

                }

                if (!billListGUID.equals("")) {

                    billListGUID = "(" + billListGUID + ")";

                }

                if (!accBondsListGUID.equals("")) {

                    accBondsListGUID = "(" + accBondsListGUID + ")";

                }

            } finally {
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB430", ex);

        }

    }

    /**
     * Writes the current date-time into ModifiedDate of every row in Users, since the update has
     * no where clause. It is skipped while isConOffline1 is set.
     */
    public static void updateSyncUsers() {

        try {

            if (ArbDbGlobal.isConOffline1) return;

            String sQuery = " update Users set ModifiedDate = '" + ArbDbGlobal.getDateTimeNow() + "'";

            ArbDbGlobal.con().execSQL(sQuery);

        } catch (Exception ex) {

            ArbDbGlobal.addError("DB108", ex);

        }

    }

    /**
     * Maps stored integers 0 to 4 onto Block, Allow, Low, Medium and High; any other value becomes
     * Allow.
     */
    private static TypeFieldUser convertToType(int type) {

        if (type == 0) {

            return TypeFieldUser.Block;

        } else if (type == 1) {

            return TypeFieldUser.Allow;

        } else if (type == 2) {

            return TypeFieldUser.Low;

        } else if (type == 3) {

            return TypeFieldUser.Medium;

        } else if (type == 4) {

            return TypeFieldUser.High;

        } else {

            return TypeFieldUser.Allow;

        }

    }

}
