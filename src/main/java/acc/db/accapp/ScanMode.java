/*
 * Lists three scan modes: Auto, Fast and Full.
 */
package acc.db.accapp;

public enum ScanMode {
    Auto,

    Fast,

    Full
}
