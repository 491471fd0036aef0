/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package acc.db.accapp;

public abstract class AbstractMarker {

}
