/*
 * Opens print previews from a Runnable. It always opens one BillPreview for the given report. When
 * kind is 1 and enabled is set, it opens a second preview for a PosDetailTask built from guid and
 * info.
 */
package acc.db.accapp;

public final class ReportTask implements Runnable {
    public final BillReportBase parentPage;
    public final boolean withRemote;
    public final AccountSnapshot callback;
    public final String title;
    public final int kind;
    public final String guid;
    public final CellInfo info;
    public final ScreenBaseActivity activity;
    public final boolean enabled;

    /**
     * Parameters map to fields under other names: guidCol becomes kind, guidIsnull becomes
     * enabled, guidCol2 becomes guid and the CellInfo guid becomes info. The manager argument is
     * not stored.
     */
    public ReportTask(AppPrintManager manager, ScreenBaseActivity activity, String title, BillReportBase report, AccountSnapshot saleInfo, boolean remote,
                      int guidCol, boolean guidIsnull, String guidCol2, CellInfo guid) {
        this.activity = activity;
        this.title = title;
        this.parentPage = report;
        this.callback = saleInfo;
        this.withRemote = remote;
        this.kind = guidCol;
        this.enabled = guidIsnull;
        this.guid = guidCol2;
        this.info = guid;
    }

    @Override
    public void run() {
        try {
            // The main preview is always opened first. Its extra string argument is empty here, as
            // it is for the detail preview.
            new BillPreview(this.activity, this.title, this.parentPage, this.callback,
                    this.withRemote, "");

            // The detail preview takes info.height as depth and info.gravity as limit, and uses
            // the same remote flag and snapshot as the main preview.
            if (this.kind == 1 && this.enabled) {
                PosDetailTask detail = new PosDetailTask();
                detail.posGuid = this.guid;
                detail.depth = this.info.height;
                detail.limit = this.info.gravity;
                detail.showRemote = this.withRemote;
                new BillPreview(this.activity, this.title, detail,
                        this.callback, this.withRemote, "");
            }
        } catch (Exception ex) {
            // Any exception, including one from the first preview, skips the detail preview and is
            // only printed.
            ex.printStackTrace();
        }

    }
}
