/*
 * Holds a filter selection as either a numeric type or a GUID with a label, and turns that
 * selection into a lookup key.
 */
package acc.db.accapp;

public final class SelectionFilter {

    /**
     * Only valueType 1 sets a non-zero type. Value 2 gives an empty GUID, and every other value
     * gives the all-zero GUID.
     */
    public SelectionFilter(int valueType) {

        switch (valueType) {
            case 1: {
                guid = "";
                label = "";
                type = 1;

            }
            ;
            break;
            case 2: {
                type = 0;
                guid = "";
                label = "";

            }
            ;
            break;
            default: {
                type = 0;
                guid = "00000000-0000-0000-0000-000000000000";
                label = "";
            }
            ;
            break;

        }
    }

    public String guid;

    public int type;
    public String label;

    /**
     * The type takes priority over the GUID. For example, valueType 1 yields "1", the default case
     * yields "" because of the all-zero GUID, and valueType 2 returns its empty GUID as it is.
     */
    public String getKey() {
        if (type != 0)
            return Integer.toString(type);
        else if (!guid.equals("00000000-0000-0000-0000-000000000000"))
            return guid;
        else
            return "";
    }
}
