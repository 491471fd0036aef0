package acc.db.accapp;

/**
 * A count kept from an earlier activation check (AppContext.savedCounter), compared with the
 * count the next check receives.
 */
public final class CounterInfo {
    public int count = 0;
}
