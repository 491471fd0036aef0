/*
 * Holds, as public fields, a POS or bill summary row and a bill item row; it has no methods, so
 * callers read and write the fields directly. The constructor sets the summary fields to zero,
 * empty text or the zero GUID string, with rate starting at 1.0.
 */
package acc.db.accapp;

public class ReportFilter
{

    /**
     * Payment split amounts of the summary row; all four start at 0 in the constructor.
     */
    public double boxAmount;
    public double bankAmount;
    public double futuresAmount;
    public double cashAmount;
    public int rowType;
    public int rowSubType;
    public String userGuid;
    public String hostGuid;
    public String editorGuid;
    public String posPatternsGuid;
    public String itemGuid;
    public int stateBill;
    public double totalAmount;
    public double taxAmount;
    public int count;
    /**
     * Defaults to 1.0, unlike the other numeric summary fields, which start at 0.
     */
    public double rate;
    public String note;
    public int status;
    public double discountAmount;
    public double extraAmount;
    public double qtyAmount;
    public double qtyGiftAmount;
    public String label;
    public String code;
    public String description;
    public double weight;
    public double discountTotal;

    // The bill/POS item row that the item writers of AppStorage read and write.
    public String guid = "00000000-0000-0000-0000-000000000000";
    /**
     * GUID fields default to the zero GUID string and text fields to empty strings through their
     * initializers, so none is null on a new instance.
     */
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String vatGuid = "00000000-0000-0000-0000-000000000000";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String notes = "";
    public String size = "";
    public String color = "";
    public String expireDate = "";
    public int number;
    public int numberOrder;
    public int indexOffer;
    public int unity;
    public int printer;
    public double qty;
    public double bonusQty;
    public double price;
    /**
     * Defaults to 1.0 through its initializer; every other item number starts at Java's default 0.
     */
    public double unitFact = 1.0D;
    public double disc;
    public double discCelsius;
    public double extra;
    public double extraCelsius;
    public double vatInclusive;
    public double vatExclusive;
    public double vatCelsius;
    public double total;
    public double totalFinal;
    public double totalMats;

    /**
     * Initializes only the summary fields; the item fields rely on their declarations and Java
     * defaults.
     */
    public ReportFilter()
    {
        rowType = 0;
        rowSubType = 0;
        userGuid = "00000000-0000-0000-0000-000000000000";
        hostGuid = "00000000-0000-0000-0000-000000000000";
        editorGuid = "00000000-0000-0000-0000-000000000000";
        posPatternsGuid = "00000000-0000-0000-0000-000000000000";
        itemGuid = "00000000-0000-0000-0000-000000000000";
        stateBill = 0;
        totalAmount = 0.0D;
        taxAmount = 0.0D;
        count = 0;
        rate = 1.0D;
        note = "";
        status = 0;
        discountAmount = 0.0D;
        extraAmount = 0.0D;
        cashAmount = 0.0D;
        bankAmount = 0.0D;
        futuresAmount = 0.0D;
        boxAmount = 0.0D;
        qtyAmount = 0.0D;
        qtyGiftAmount = 0.0D;
        label = "";
        code = "";
        description = "";
        weight = 0.0D;
        discountTotal = 0.0D;
    }
}
