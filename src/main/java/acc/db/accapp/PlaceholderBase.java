/*
 * Empty abstract base class with no members or behavior of its own.
 */
package acc.db.accapp;

public abstract class PlaceholderBase {}
