/*
 * Holds up to six table names, filled by the chosen constructor, plus filterText and sortText,
 * which start empty and are the only fields that can change. Slots a constructor does not fill
 * hold empty strings.
 */
package acc.db.accapp;

public final class TableNames {

    public final String primaryTable;
    public final String secondaryTable;
    public final String tertiaryTable;
    public final String quaternaryTable;
    public final String quinaryTable;
    public final String senaryTable;
    public String filterText;
    public String sortText;

    /**
     * Only primaryTable comes from the argument.
     */
    public TableNames(String filtringText) {

        this.filterText = "";
        this.sortText = "";

        this.primaryTable = filtringText;
        this.secondaryTable = "";
        this.tertiaryTable = "";
        this.quaternaryTable = "";
        this.quinaryTable = "";
        this.senaryTable = "";

    }

    public TableNames(String str, String str2) {
        this.filterText = "";
        this.sortText = "";
        this.primaryTable = str;
        this.secondaryTable = str2;
        this.tertiaryTable = "";
        this.quaternaryTable = "";
        this.quinaryTable = "";
        this.senaryTable = "";
    }

    /**
     * No arguments selects the three user tables.
     */
    public TableNames() {

        this.filterText = "";
        this.sortText = "";
        this.primaryTable = "Users";
        this.secondaryTable = "UserPower";
        this.tertiaryTable = "UserAcc";
        this.quaternaryTable = "";
        this.quinaryTable = "";
        this.senaryTable = "";
    }

    /**
     * The int overload selects the four offer form tables for any value passed.
     */
    public TableNames(int offerType) {

        this.filterText = "";
        this.sortText = "";
        this.primaryTable = "OffersForm";
        this.secondaryTable = "OffersFormItems";
        this.tertiaryTable = "OffersFormWithout";
        this.quaternaryTable = "OffersFormSource";
        this.quinaryTable = "";
        this.senaryTable = "";
    }


    /**
     * The Object overload selects all six material tables; a String argument picks the one-name
     * overload instead, being more specific.
     */
    public TableNames(Object obj) {

        this.filterText = "";
        this.sortText = "";
        this.primaryTable = "Materials";
        this.secondaryTable = "BarcodeMat";
        this.tertiaryTable = "AssembleMaterial";
        this.quaternaryTable = "PriceBranch";
        this.quinaryTable = "StoresInventory";
        this.senaryTable = "StoresPos";

    }

}
