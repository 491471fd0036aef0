/*
 * Mutable holder for a title, a message text and a success flag.
 */
package acc.db.accapp;

public final class TextHolder
{
    public String title;
    public String message;
    public boolean success;
}
