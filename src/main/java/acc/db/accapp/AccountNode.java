/*
 * Mutable record of public fields with no behaviour; every String field starts initialized, so
 * none is null, booleans start false and depth zero.
 */
package acc.db.accapp;

public final class AccountNode {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String name = "";
    public String code = "";
    public String note = "";
    public boolean expanded = false;
    public int depth = 0;
    public String latinName = "";
    public boolean hasChildren = false;
    public boolean isGroup = false;
    public String finalGuid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";
}
