package acc.db.accapp;

/**
 * One journal line that BillPoster collects before it saves the bill's entry: account and contra
 * account, debit and credit, cost centre, currency and rate, and notes. Fields start as null or 0.
 */
public final class ItemDetails {
   public String account;
   public String contraAccount;
   public double debit;
   public double credit;
   public String costGuid;
   public String currencyGuid;
   public double currencyVal;
   public String notes;
}
