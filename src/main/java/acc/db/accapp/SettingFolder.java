/*
 * Screen for choosing the folders used for external and SD-card documents through the Android
 * document-tree picker. showCurrentFolder disables the picker buttons that do not apply and shows
 * the current database path with the saved external folder. Each picker button starts
 * ACTION_OPEN_DOCUMENT_TREE with its own request code: 11 for the SD card, 12 for external.
 * onActivityResult uses that code to store the chosen tree URI in AppOptions. It also opens the
 * all-files access settings page on newer Android versions and opens one of two help videos.
 */
package acc.db.accapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

/**
 * Extends ScreenBaseActivity rather than SettingsActivity, so it has no
 * loadSettings/onSettingsLoaded pair; choices are saved immediately in onActivityResult.
 */
public class SettingFolder extends ScreenBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_folder);
        try {
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new CardActionClickListener(this, 3));
            TextView textViewTopic = findViewById(R.id.textViewTopic);
            textViewTopic.setText(R.string.Setting_ExternalFolder);
            textViewTopic.setOnClickListener(new MenuClickListener(6));
            textViewTopic.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            setLayoutColorAndLang();
            showCurrentFolder();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    /**
     * Calls super.finish directly and is used to leave the screen once a folder has been saved.
     */
    public final void closeActivity() {
        super.finish();
    }

    public final void showCurrentFolder() {
        try {
            // The SD-card picker is disabled when no removable storage directory is found.
            if (AppStorage.getRemovableStorageDir() == null) {
                findViewById(R.id.buttonDocumentSDCard).setEnabled(false);
            }
            // The external picker is disabled when storage is already writable, so it is offered
            // only when direct writing is not possible.
            if (AppStorage.canWriteStorage() == true) {
                findViewById(R.id.buttonDocumentExternal).setEnabled(false);
            }
            ((TextView) findViewById(R.id.textViewCurrentFolder)).setText(AppStorage.getExternalStorageDir().getPath() +
                    StoragePaths.getDatabaseFolder() + '\n' + AppOptions.documentExternal);
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    public void clickDocumentExternal(View view) {
        try {
            Intent ii = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 12 routes the result to AppOptions.documentExternal in
            // onActivityResult.
            startActivityForResult(ii, 12);
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickDocumentSDCard(View view) {
        try {
            Intent ii = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Request code 11 routes the result to AppOptions.documentSDCard.
            startActivityForResult(ii, 11);
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickPermissionsFilesAll(View view) {
        try {
            // The all-files access settings page exists only from Android 11 (API R) on; on older
            // versions, or when access is already granted, nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    // The package URI opens the settings page for this app rather than the general
                    // list.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    public void clickHelp(View view) {
        try {
            // A helpVideoType of 1 selects the first video; any other value selects the second.
            if (AppOptions.helpVideoType == 1) {
                ArbInternet.openYoutube(this, "uK7Hm2d60qA");
            } else {
                ArbInternet.openYoutube(this, "LhaCByBCITI");
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled picks and other request codes fall through both branches unchanged.
            if (requestCode == 11 && resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                // Persistable read and write permission keeps the tree URI usable after the app
                // restarts; it is taken before the URI is saved.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                AppOptions.documentSDCard = treeUri.toString();
                AppOptions.saveSettings();
                // Runs after saveSettings, so default paths are rebuilt with the new folder
                // already set in AppOptions.
                AppStorage.createDefaultPaths(false);
                ((TextView) findViewById(R.id.textViewCurrentFolder)).setText(treeUri.toString());
                closeActivity();
            }
            if (requestCode == 12 && resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Same sequence as the SD-card branch, but it stores the URI as the external
                // document folder.
                AppOptions.documentExternal = treeUri.toString();
                AppOptions.saveSettings();
                AppStorage.createDefaultPaths(false);
                ((TextView) findViewById(R.id.textViewCurrentFolder)).setText(treeUri.toString());
                closeActivity();
            }
        } catch (Exception e) {
            // A null data intent or a refused permission grant lands here and is logged under
            // Acc657, so nothing further runs and the screen stays open.
            ArbGlobal.addError("Acc657", e);
        }
    }
}
