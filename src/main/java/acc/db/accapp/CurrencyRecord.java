package acc.db.accapp;

/**
 * Plain currency record (a Currency row, loaded by AppStorage.loadBranchesAndCurrencies). A new
 * record has rate 1, an empty code, two decimals and is not the default currency. precision is
 * the part precision (100 for cents) and decimals the number of its digits after the point.
 */
public final class CurrencyRecord {

    //region Fields
    public String guid;
    public String symbol;
    public String name;
    public String latinName;
    public double rate;
    public String code;
    public boolean isDefault;
    public double precision;
    public int decimals;
    //endregion. Fields .

    //region Constructor
    public CurrencyRecord() {
        guid = "00000000-0000-0000-0000-000000000000";
        symbol = "";
        name = "";
        latinName = "";
        rate = 1;
        code = "";
        isDefault = false;
        precision = 100;
        decimals = 2;
    }
//endregion. Constructor .

}
