package acc.db.accapp;

/**
 * Plain currency record. A new record has rate 1, code -1 and is not the default currency.
 */
public final class CurrencyRecord {

    //region Fields
    public String guid;
    public String symbol;
    public String name;
    public String latinName;
    public double rate;
    public int code;
    public boolean isDefault;
    //endregion. Fields .

    //region Constructor
    public CurrencyRecord() {
        guid = "00000000-0000-0000-0000-000000000000";
        symbol = "";
        name = "";
        latinName = "";
        rate = 1;
        code = -1;
        isDefault = false;
    }
//endregion. Constructor .

}
