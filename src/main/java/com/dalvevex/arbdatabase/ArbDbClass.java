/*
 * Plain data records for user rights. CustomizeUsers holds a user's default GUIDs, a discount cap
 * and two view filters. UserPower holds the view, add, modify, delete and browse levels for one
 * key name.
 */
package com.dalvevex.arbdatabase;

/**
 * Records of the user rights: the defaults a user works with, the level of a right, and the
 * rights of one screen or pattern.
 */
public class ArbDbClass {

    /**
     * The five levels a right can take, in declaration order.
     */
    public enum TypeFieldUser { Allow, Block, Low, Medium, High }

    public static class CustomizeUsers {
        /**
         * All nine GUID defaults start with the same fixed text; maxDiscRate starts at 0 and both
         * filters start off.
         */
        public String costGUID = "00000000-0000-0000-0000-000000000000";
        public String storeGUID = "00000000-0000-0000-0000-000000000000";
        public String branchGUID = "00000000-0000-0000-0000-000000000000";
        public String custAccGUID = "00000000-0000-0000-0000-000000000000";
        public String bankAccGUID = "00000000-0000-0000-0000-000000000000";
        public String cashAccGUID = "00000000-0000-0000-0000-000000000000";
        public String groupGUID = "00000000-0000-0000-0000-000000000000";
        public String storeAccGUID = "00000000-0000-0000-0000-000000000000";
        public String printerGUID = "00000000-0000-0000-0000-000000000000";
        public double maxDiscRate = 0;
        public boolean isShowAccountOnly = false;
        public boolean isShowPatternsOnly = false;
    }

    public static class UserPower {
        public String keyName = "";
        /**
         * Each of the five levels starts as Allow.
         */
        public TypeFieldUser viewID = TypeFieldUser.Allow;
        public TypeFieldUser addID = TypeFieldUser.Allow;
        public TypeFieldUser modifiedID = TypeFieldUser.Allow;
        public TypeFieldUser deleteID = TypeFieldUser.Allow;
        public TypeFieldUser browseID = TypeFieldUser.Allow;
    }
}
