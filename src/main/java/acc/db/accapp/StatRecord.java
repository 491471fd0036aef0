package acc.db.accapp;

/**
 * One UserPower row of the logged-in user: the permission key and its View/Add/Modified/Delete/
 * Browse levels (after AppStorage.toReportCode). AppStorage.getWindowIdentifier reads them.
 */
public final class StatRecord {
    public String keyName = "";
    public int viewId;
    public int addId;
    public int modifiedId;
    public int deleteId;
    public int browseId;
}
