/*
 * Builds a MaterialsAdapter for a materials list on a background thread from the code, text, count
 * and group filters, wires its edit listener, and posts the screen update to the UI thread. The
 * progress dialog is cancelled at the end whether or not building failed.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

    /** Loads the materials list in the background and shows it on the UI thread. */
    public final class MaterialsSyncThread extends Thread {
      public final String text;
      public final String code;
      public final String groupGuid;
      public final ProgressDialog progressDialog;
      public final ListMaterials materials;
      public final int pageSize;
      public final int count;

      public MaterialsSyncThread(ListMaterials materials, String code, String text,
          int count, String groupGuid, int pageSize, ProgressDialog progressDialog) {
        this.materials = materials;
        this.code = code;
        this.text = text;
        this.count = count;
        this.groupGuid = groupGuid;
        this.pageSize = pageSize;
        this.progressDialog = progressDialog;
      }

      @Override
      public final void run() {
        String error = "Acc1188";

        ProgressDialog progress = this.progressDialog;

        final ListMaterials materials = this.materials;

        try {
          materials.busy = true;

          materials.itemSelector = new MaterialsAdapter(materials, materials.listView,
              code, text, count, groupGuid);

          materials.itemSelector.editListener = new ActionDispatcher(this, 16);

          materials.runOnUiThread(new UiUpdateTask3(this, 13));

        } catch (Exception e) {
          ArbGlobal.addError(error, e);
        } finally {
          // busy clears as soon as the UI task is posted, which can be before that task has run on
          // the UI thread.
          materials.busy = false;

          progress.cancel();
        }
      }
    }
