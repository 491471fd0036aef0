/*
 * Holds two counts and reports whether either is above zero.
 */
package acc.db.accapp;

public final class CountPair {
    public int primaryCount;
    public int secondaryCount;

    public boolean hasAny() {
        return primaryCount > 0 || secondaryCount > 0;
    }
}
