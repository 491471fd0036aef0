/*
 * Mutable box for a single string value, which is null until assigned.
 */
package acc.db.accapp;

public final class StringHolder {
	
    public String value;
	
}
