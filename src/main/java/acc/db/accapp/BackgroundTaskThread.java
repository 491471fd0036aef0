/*
 * Runs one print job on its own thread. The constructor stores every argument for
 * AppPrintManager.printDocument, and run passes them on unchanged with the fixed values 3 and 1.
 * SettingsActivity.isPrintRemoteSystem is read when run starts, not when the thread is built.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTaskThread extends Thread{
   public final AppPrintManager owner;
   public final ScreenBaseActivity context;
   public final String title;
   public final String fileNameReport;
   public final boolean reportFlag;
   public final String printTo;
   public final boolean isEscPrint;
   public final boolean showDialog;
   public final AccountSnapshot accountSnapshot;

   public BackgroundTaskThread(AppPrintManager owner, ScreenBaseActivity context, String title, String fileNameReport, boolean reportFlag, String printTo, boolean isEscPrint, boolean showDialog, AccountSnapshot accountSnapshot) {
      this.owner = owner;
      this.context = context;
      this.title = title;
      this.fileNameReport = fileNameReport;
      this.reportFlag = reportFlag;
      this.printTo = printTo;
      this.isEscPrint = isEscPrint;
      this.showDialog = showDialog;
      this.accountSnapshot = accountSnapshot;
   }

   @Override
   public final void run() {
      try {
         this.owner.printDocument(this.context, this.title, this.fileNameReport, 3,this.reportFlag, this.printTo,SettingsActivity.isPrintRemoteSystem, this.isEscPrint, this.showDialog, this.accountSnapshot, 1);
      } catch (Exception e) {
         // Logging under Acc255 instead of rethrowing keeps a failed print from ending the thread
         // with an uncaught exception.
         ArbGlobal.addError("Acc255", e);
      }

   }
}
