/*
 * Empty marker interface; implementing it adds no members or behaviour.
 */
package acc.db.accapp;

public interface PrintableItemMarker
{
}
