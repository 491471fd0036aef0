/*
 * Reacts to a choice in an Android dialog, where the kind decides how the untyped target and the
 * index are used. Kind 0 hides a saved connection and refreshes its spinner. Kind 1 switches the
 * interface language on an activity and saves it. Any other kind opens a report row's linked
 * record. The target must have the type its kind expects, or the cast throws.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int kind, index;
    /**
     * Cast by kind: DbConnectionAdapter for 0, AccountBaseActivity for 1, and
     * CardActionClickListener otherwise.
     */
    public final Object target;

    public DialogOptionClickListener(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch (kind) {
            case 0:

                final DbConnectionAdapter adapter = ((DbConnectionAdapter) target);
                try {
                    // Marks the connection's row as not shown instead of deleting it, and
                    // refreshList(false) then rebuilds the spinner.
                    final String sql = "update db set IsView = 0 where GUID = '"
                            + adapter.items[index].guid + "' ";
                    AppContext.connectionsDb.execSQL(sql);
                    adapter.parentSpinner.refreshList(false);
                } catch (final Exception e) {
                    ArbGlobal.addError("DB236", e);
                } finally {
                    // Runs after both success and a logged failure, so the dialog closes either
                    // way.
                    di.cancel();
                }
                break;
            case 1:

                final AccountBaseActivity activity = ((AccountBaseActivity) target);
                // تغيير لغة الواجهة ثم حفظها
                try {
                    // The chosen list position is used directly as the language index, both for
                    // the database and for the user setting.
                    AppOptions.numberV0 = index;
                    AppOptions.indexLangDB = index;
                    AppOptions.setIntOptionForUser(AppOptions.indexLangDB, "indexLangDB",
                            "00000000-0000-0000-0000-000000000000");
                    AppOptions.setIntOption("indexLangUser", AppOptions.numberV0);

                    AppOptions.saveOption("startLangDB", Boolean.toString(false),
                            "00000000-0000-0000-0000-000000000000");
                    // the default records (users, accounts, stores, currency ...) take the chosen language's names
                    activity.changeLanguageTable1All(true, true);
                    // Runs after the default records are rewritten, so branches and currencies are
                    // read again once the language has changed.
                    AppStorage.loadBranchesAndCurrencies();
                    // إعادة تحميل نصوص الواجهة واتجاهها بعد تغيير اللغة
                    activity.reloadLang();
                    activity.setStartLang();
                    // Dismissing comes last, so on any earlier exception the language dialog stays
                    // open and the error is logged.
                    AccountBaseActivity.getDialogLanguage(activity).dismiss();

                } catch (final Exception e) {
                    ArbGlobal.addError("DB092", e);
                }
                break;
            default:
                final CardActionClickListener l = ((CardActionClickListener) target);
                // Index 20 opens the record held in guid13 of the row at scrollTarget; every other
                // index opens guid12 of that same row.
                if (index == 20) {
                    final ReportAdapter ra = ((ReportAdapter) l.target);
                    ra.preview.openItem((ra.rowStates[ra.scrollTarget].guid13));
                } else {
                    final ReportAdapter ra = ((ReportAdapter) l.target);
                    ra.preview.openItem((ra.rowStates[ra.scrollTarget].guid12));
                }
                break;
        }
    }
}
