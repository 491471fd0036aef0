package acc.db.accapp;

/**
 * Plain field holder for one item line. Fields start as null or 0.
 */
public final class ItemDetails {
   public String code;
   public String category;

   public double price;

   public double quantity;

   public String name;
   public String note;

   public double total;

   public String unit;
}
