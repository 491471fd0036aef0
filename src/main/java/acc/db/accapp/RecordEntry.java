/*
 * Plain record holder; its no-argument constructor sets the three strings to empty, number to 0
 * and selected to false.
 */
package acc.db.accapp;

public final class RecordEntry {
    public String code;
    public String latinName;
    public String name;
    public int number;
    public boolean selected;

    public RecordEntry() {
        code = "";
        latinName = "";
        name = "";
        number = 0;
        selected = false;
    }

    // Leaves all fields unset.
    public RecordEntry(int i) {}
}
