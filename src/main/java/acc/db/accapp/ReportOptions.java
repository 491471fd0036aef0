/*
 * A mutable holder for report settings, with defaults set where the fields are declared.
 */
package acc.db.accapp;

public final class ReportOptions {
    public String code = "",name = "";
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int count = 0;
   public  boolean isTest = false;
   public  int mode = 2;
}
