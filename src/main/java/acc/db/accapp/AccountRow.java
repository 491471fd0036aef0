package acc.db.accapp;

import android.graphics.Bitmap;

/**
 * One row of a lookup, list or search result: the record's GUID, number, code and name, the
 * optional Hold1..Hold6/HoldDouble and Addition1..3 columns, the list columns (Extra0..2GUID, Notes,
 * Notes2, Date, Time, Qty, price text, unit) and what a list shows for it.
 */
public class AccountRow {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int number;
    public String code = "";
    public String name = "";

    public String hold1 = "";
    public String hold2 = "";
    public String hold3 = "";
    public String hold4 = "";
    public String hold5 = "";
    public String hold6 = "";
    public double holdDouble;

    public String addition1 = "";
    public String addition2 = "";
    public String addition3 = "";

    public String extra0Guid = "00000000-0000-0000-0000-000000000000";
    public String extra1Guid = "00000000-0000-0000-0000-000000000000";
    public String extra2Guid = "00000000-0000-0000-0000-000000000000";
    public String notes = "";
    public String notes2 = "";
    public String date = "";
    public String time = "";
    public String qty = "";
    public String priceText = "";
    public String fact = "";
    public String unityId = "";
    public String unityName = "";

    public String displayText = "";
    public String detail = "";
    public String value = "";
    public Bitmap image;
    public int color = -1;
    public int backColor = -1;
}
