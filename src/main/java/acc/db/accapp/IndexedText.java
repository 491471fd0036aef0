/*
 * Pairs a text with an index; the one-argument constructor starts index at -1.
 */
package acc.db.accapp;

public final class IndexedText {
   public String text;
   public int index;

   public IndexedText(String txt) {
      this.index = -1;
      this.text = txt;
   }

   public IndexedText() {
   }
}
