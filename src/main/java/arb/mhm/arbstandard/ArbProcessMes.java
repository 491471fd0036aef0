/*
 * Shows a full-screen diagnostic dialog. It first appends app, version, SDK and database counter
 * lines to the shared ArbGlobal messages, then displays the main, process, draw, error and SQL
 * texts. execute builds the dialog, fills the TextViews, hides empty sections and wires five
 * buttons; addMes runs in between as an extension point, and clearMes is reached only through the
 * Clear button. Everything shown or reset lives in static fields of ArbGlobal, ArbGlobal.con and
 * ArbDeveloper, so the dialog reads and changes state shared across the app.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbads.ArbMoreOnline;
import arb.mhm.arbsqlserver.ArbDbSQL;

public class ArbProcessMes
{
    /**
     * Context used to build the dialog, to read the version name and to run the button actions.
     */
    private ArbCompatActivity act;

    private Dialog dialogMessage;
    public ArbProcessMes(ArbCompatActivity p_act)
    {
        act = p_act;
    }

    /**
     * Tracks the two-step Setting button: false until the first press reveals the settings panel,
     * true afterwards so the next press saves. It belongs to this object, not to any one dialog.
     */
    private boolean isViewSetting = false;

    public void execute()
    {
        try
        {
            // A new full-screen light dialog without an action bar is built on every execute call.
            dialogMessage = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialogMessage.setTitle("Message");
            dialogMessage.setContentView(R.layout.arb_dialog_message);

            // Ten blank lines and a separator set this report apart from earlier messages.
            for (int i = 0; i < 10; i++)
                ArbGlobal.addMes("");
            ArbGlobal.addMes("---------------------------------------------");
            ArbGlobal.addMes("indexRunApp: " + ArbGlobal.indexRunApp);
            ArbGlobal.addMes("Version: " + ArbSystem.getVersionName(act));
            ArbGlobal.addMes("System SDK: " + Build.VERSION.SDK_INT);
            ArbGlobal.addMes("IndexOpenCloseCursor: " + Integer.toString(ArbGlobal.indexOpenCloseCursor));
            // Counter lines are added only when a connection exists and the SQL text holds
            // something other than empty or its placeholder "SQL"; the same test later hides the
            // SQL section.
            if (ArbGlobal.con != null && !ArbGlobal.messageSQL.equals("") && !ArbGlobal.messageSQL.equals("SQL"))
            {
                ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbGlobal.con.getTotalProcessor()));
                ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbGlobal.con.indexProcessorExecute));
                ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbGlobal.con.indexProcessorQuery));
                ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbGlobal.con.indexProcessorSelect));
                ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbGlobal.con.indexProcessorStatement));
                ArbGlobal.addMes("TransactionBegin: " + Integer.toString(ArbGlobal.con.indexTransactionBegin));
                ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(ArbGlobal.con.indexTransactionSuccessful));
                ArbGlobal.addMes("TransactionRollback: " + Integer.toString(ArbGlobal.con.indexTransactionRollback));
            }
            // Runs after the built-in lines and before the TextViews are filled, so anything it
            // appends is shown in this dialog.
            addMes();

            ((TextView) dialogMessage.findViewById(R.id.textMessageApp)).setText(ArbGlobal.messageMain);
            ((TextView) dialogMessage.findViewById(R.id.textMessageProcess)).setText(ArbGlobal.messageProcess);
            ((TextView) dialogMessage.findViewById(R.id.textMessageDraw)).setText(ArbGlobal.messageDraw);
            ((TextView) dialogMessage.findViewById(R.id.textMessageError)).setText(ArbGlobal.messageError);
            ((TextView) dialogMessage.findViewById(R.id.textMessageSQL)).setText(ArbGlobal.messageSQL);

            // A section is hidden when its text is empty or still equals its placeholder label
            // ("Process", "Draw"); the error section has no placeholder and hides only when empty.
            if (ArbGlobal.messageProcess.equals("") || ArbGlobal.messageProcess.equals("Process"))
                dialogMessage.findViewById(R.id.layoutMessageProcess).setVisibility(View.GONE);
            if (ArbGlobal.messageDraw.equals("") || ArbGlobal.messageDraw.equals("Draw"))
                dialogMessage.findViewById(R.id.layoutMessageDraw).setVisibility(View.GONE);
            if (ArbGlobal.messageError.equals(""))
                dialogMessage.findViewById(R.id.layoutMessageError).setVisibility(View.GONE);
            if (ArbGlobal.messageSQL.equals("") || ArbGlobal.messageSQL.equals("SQL"))
                dialogMessage.findViewById(R.id.layoutMessageSQL).setVisibility(View.GONE);

            ((Button) dialogMessage.findViewById(R.id.buttonClear)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clears all message texts and database counters before closing, so the next
                    // report starts empty and its optional sections stay hidden.
                    clearMes();
                    dialogMessage.dismiss();
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonMoreApps)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new ArbMoreOnline(ArbProcessMes.this.act, "new_soft");
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Up to two share choosers open: one for the main text, and a second for the
                    // process text only when it holds real content.
                    ArbInternet.shareText(ArbProcessMes.this.act, "Share", ArbGlobal.messageMain);
                    if (!ArbGlobal.messageProcess.equals("Process") && !ArbGlobal.messageProcess.equals(""))
                        ArbInternet.shareText(ArbProcessMes.this.act, "Share", ArbGlobal.messageProcess);
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogMessage.dismiss();
                }
            });

            ((Button) dialogMessage.findViewById(R.id.buttonSetting)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckBox checkDeveloperApp = dialogMessage.findViewById(R.id.checkDeveloperApp);
                    CheckBox checkDeveloperDraw = dialogMessage.findViewById(R.id.checkDeveloperDraw);
                    CheckBox checkDeveloperAds = dialogMessage.findViewById(R.id.checkDeveloperAds);
                    // The first press loads the checkboxes from the current ArbDeveloper flags and
                    // shows the panel; a later press copies the checkbox states back, persists
                    // them through writeDeveloperOption and closes the dialog.
                    if (!isViewSetting)
                    {
                        isViewSetting = true;

                        checkDeveloperApp.setChecked(ArbDeveloper.isApp);
                        checkDeveloperDraw.setChecked(ArbDeveloper.isDraw);
                        checkDeveloperAds.setChecked(ArbDeveloper.isAds);

                        dialogMessage.findViewById(R.id.layoutSetting).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ArbDeveloper.isApp = checkDeveloperApp.isChecked();
                        ArbDeveloper.isDraw = checkDeveloperDraw.isChecked();
                        ArbDeveloper.isAds = checkDeveloperAds.isChecked();
                        ArbDeveloper.writeDeveloperOption(act);

                        dialogMessage.dismiss();
                    }
                }
            });

            dialogMessage.show();
        }
        catch (Exception e)
        {
            // Any failure while building or showing the dialog is reported under code
            // ArbStandard001 instead of propagating.
            ArbGlobal.addError("ArbStandard001", e);
        }
    }

    /**
     * Empty here; because the method is public and non-final, a subclass can override it to append
     * extra lines before they are displayed.
     */
    public void addMes()
    {
    }

    /**
     * Resets the five message texts to empty and, when a connection exists, its SQL text and every
     * processor and transaction counter it touches to zero.
     */
    private void clearMes()
    {
        try
        {
            ArbGlobal.messageMain = "";
            ArbGlobal.messageProcess = "";
            ArbGlobal.messageDraw = "";
            ArbGlobal.messageError = "";
            ArbGlobal.messageSQL = "";

            ArbDbSQL con = ArbGlobal.con;
            if (con != null)
            {
                con.mesSQL = "";
                con.indexProcessorTotal = 0;
                con.indexProcessorExecute = 0;
                con.indexProcessorQuery = 0;
                con.indexProcessorSelect = 0;
                con.indexProcessorStatement = 0;
                con.indexTransactionBegin = 0;
                con.indexTransactionSuccessful = 0;
                con.indexTransactionRollback = 0;
            }
        }
        catch (Exception e)
        {
            // Reports under the same error code as execute.
            ArbGlobal.addError("ArbStandard001", e);
        }
    }
}
