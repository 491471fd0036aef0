/*
 * Five fixed modes that carry no fields or behaviour of their own.
 */
package acc.db.accapp;

public enum EntryMode {
    Auto, Manual, Developer, History, Reinstall
}
