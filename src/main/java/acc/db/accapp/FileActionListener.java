/*
 * Acts on the button a user pressed in a confirmation dialog, using the mode and name fixed at
 * construction. Mode 0 only hands off to a background task. Mode 1 deletes the named entry under
 * the external storage directory, or through the configured document location when that directory
 * cannot be written. Every other mode renames the entry under the same directory by moving it.
 * Failures are logged with ArbGlobal and never reach the dialog.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Mode 0 starts an AsyncDbTask that removes the account (fileName holds its GUID) if nothing uses
 * it, mode 1 deletes the file, and any other mode moves it aside.
 */
public final class FileActionListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FileActionListener b = this;
        switch (mode) {
        case 0: (new AsyncDbTask(fileName, 0)).start(); return;
            case 1:
        try {
    
    
          String name = b.fileName;
          AccountMainActivity a = AppContext.mainActivity;
    
    
          String externalUrl = AppOptions.documentExternal;
          final File externalDbDir = AppStorage.getExternalStorageDir();
          // When the directory is writable, the entry is removed recursively in place. Otherwise
          // the document-tree path below is tried, and if neither applies nothing is deleted.
          if (externalDbDir.canWrite()) {
            AppStorage.deleteRecursive(externalDbDir,name);
          } else {
            // An empty documentExternal means no document location is configured, so the entry is
            // left alone.
            if(!externalUrl.equals("")) {
                try {
                  DocumentFile rootUri=  AppStorage.findDocumentFile(a,externalDbDir, externalUrl,name,true);
                  if (rootUri != null) {
                    rootUri.delete();
                  }
                } catch (Exception ex) {
                  // This inner catch logs a document lookup or delete failure under its own code,
                  // so the outer Acc1128 handler only sees storage-directory failures.
                  ArbGlobal.addError("SD013", ex);
                }


              }
            }
         
        } catch (Exception ex) {
          ArbGlobal.addError("Acc1128", ex);
        }
              return;
            default:
        try {
          String name = b.fileName;
          File exp = new File(AppStorage.getExternalStorageDir(), name);
          // The last two characters of the name are dropped and "_NO" plus a separator is added.
          // For example, "Data01" becomes "Data_NO/". A name shorter than two characters throws
          // here and is logged as Acc1063.
          String newName =
              name.substring(0, name.length() - 2) + "_NO" + File.separator;
          ArbGlobal.addMes(newName);

          File vdir = new File(AppStorage.getExternalStorageDir(), newName);

          AppStorage.moveFile(exp, vdir);
        } catch (Exception ex) {
          ArbGlobal.addError("Acc1063", ex);
        }
    }
    }
    public final String fileName;
      public final int mode;
      /**
       * The CardCustomers argument is not stored, and this constructor always selects mode 0.
       */
      public FileActionListener(CardCustomers d,String m) {
          mode = 0;
          fileName = m;
      }
      public FileActionListener(String m,int o) {
          mode = o;
          fileName = m;
      }
}
