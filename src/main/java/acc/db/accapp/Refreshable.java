/*
 * Declares one method, refresh, for types that can be refreshed on request.
 */
package acc.db.accapp;

public interface Refreshable {

    public abstract void refresh();

}
