/*
 * Holds nine integer counts, and hasAnyCount reports whether any of seven of them is above zero;
 * extraCountH and extraCountI are not checked.
 */
package acc.db.accapp;

public final class QuantityCounts {
    public int damagedCount;
    public int extraCountH;
    public int extraCountI;
    public int lostCount;
    public int pendingCount;
    public int primaryCount;
    public int reserveCount;
    public int returnCount;
    public int secondaryCount;

    /**
     * Zero or negative counts do not count; e.g. all counts 0 except lostCount = 2 gives true, and
     * all checked counts at 0 gives false.
     */
    public final boolean hasAnyCount() {
        if (this.primaryCount > 0) {
            return true;
        }
        if (this.secondaryCount > 0) {
            return true;
        }
        if (this.reserveCount > 0) {
            return true;
        }
        if (this.returnCount > 0) {
            return true;
        }
        if (this.lostCount > 0) {
            return true;
        }
        if (this.damagedCount > 0) {
            return true;
        }
        return this.pendingCount > 0;
    }
}
