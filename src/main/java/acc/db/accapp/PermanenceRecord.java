package acc.db.accapp;

/**
 * One Permanences (attendance) row, as MultiListAdapter (mode 2) lists it; all values are display
 * texts.
 */
public final class PermanenceRecord {
    public String rowNumber;
    public String guid;
    public String employeeName;
    public String date;
    public String dateTime;
    public String dayName;
    public String typeName;
}
