package acc.db.accapp;

/**
 * One row of the Branchs table as AppStorage loads it into AppContext.settingsHolder.accounts:
 * the branch's names, tax numbers, contact, national address, location and printed headings. A new
 * record is the empty branch that lookups return when nothing matches.
 */
public final class BranchRecord {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String screenGuid = "00000000-0000-0000-0000-000000000000";
    public String photo00Guid = "00000000-0000-0000-0000-000000000000";
    public String photo01Guid = "00000000-0000-0000-0000-000000000000";
    public String photo02Guid = "00000000-0000-0000-0000-000000000000";
    public String name = "", latinName = "", code = "", taxNumber = "", vatNumber = "";
    public String phone = "", mobile = "", email = "", webUrl = "", dialingCode = "";
    public String companyInfo = "", printInfo = "", companyLatinInfo = "", printLatinInfo = "";
    public String buildingNo = "", streetName = "", district = "", city = "", country = "";
    public String postalCode = "", countryCode = "", plotIdentification = "";
    public String commercialRegistry = "", notes = "", versionName = "";
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public double latitude, longitude;
    public int taxSystem, taxBillSystem;
    public boolean notExpired;
}
