package acc.db.accapp;

/**
 * The licence state that LicenseManager.checkLicenseKey fills from the registration key: the days
 * a dated key has left, whether it is a demo key, and the feature bits the key carries. A new
 * state is the unregistered copy: no days, no demo key, no features.
 */
public final class BillSelector {
    public int daysLeft;
    public boolean demo;
    public boolean featureAllowed;
    public boolean reportsAllowed;
    public boolean printAllowed;
    public boolean taxBlocked;
    /**
     * Set when the activation of this copy was withdrawn; login then stops with a message.
     */
    public boolean expired;
}
