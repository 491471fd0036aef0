package acc.db.accapp;

/**
 * The per-user settings view of the session's AccessScope (AppStorage.settings), as CardCustomers
 * reads it: one session holds one user, so getDefault() and get(userId) both return this scope.
 * userId is the logged-in user's GUID; defaultPayType is the pay type a new customer card starts
 * with (1 cash, 2 credit, -1 none), taken from AccessScope.fixedPayType at login.
 */
public abstract class UserSettings {
    public String userId = "00000000-0000-0000-0000-000000000000";
    public int defaultPayType = -1;

    public UserSettings getDefault() {
        return this;
    }

    public UserSettings get(String userGuid) {
        return this;
    }
}
