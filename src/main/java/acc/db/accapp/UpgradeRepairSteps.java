package acc.db.accapp;

/**
 * The data repairs DatabaseUpgrader runs on the company database after the 2.3 schema script:
 * balances, stock quantities and last costs are rebuilt from the documents, and the pictures of
 * the cards are copied into the app's storage (step 15 the cards of DatabaseRepair, 15b to 15d
 * the accounts, employees, patients and reviews).
 */
public final class UpgradeRepairSteps {

    private static DatabaseRepair repair() {
        return new DatabaseRepair(AppContext.getDatabase());
    }

    public static void repairStep6() {
        repair().updateAccountBalances();
    }

    public static void repairStep9() {
        repair().rebuildStoreQuantities();
    }

    public static void repairStep10() {
        repair().updateMaterialLast();
    }

    public static void repairStep15() {
        repair().repairAllImages();
    }

    public static void repairStep15b() {
        repair().repairImages("Accounts");
    }

    public static void repairStep15c() {
        repair().repairImages("Employees");
    }

    public static void repairStep15d() {
        repair().repairImages("Patients");
        repair().repairImages("Reviews");
    }
}
