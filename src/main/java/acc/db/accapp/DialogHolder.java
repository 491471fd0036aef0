/*
 * Mutable holder for one LocalizedDialog reference, null until a caller assigns it.
 */
package acc.db.accapp;

public final class DialogHolder {
	public LocalizedDialog dialog = null;
}
