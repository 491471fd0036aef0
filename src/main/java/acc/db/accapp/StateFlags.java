/*
 * A mutable holder of two flags and an amount, starting as disabled, zero and active.
 */
package acc.db.accapp;

public final class  StateFlags {
    public boolean enabled = false;
    public double amount = 0;
    public boolean active = true;
}
