/*
 * Names the two authentication actions: signing in and signing out.
 */
package acc.db.accapp;

public enum AuthAction {
    Login,
    Logout
}
