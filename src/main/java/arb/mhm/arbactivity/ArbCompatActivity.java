package arb.mhm.arbactivity;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base activity of the arb library: an AppCompatActivity that the library's helpers take as their
 * context (messages, version, tablet check, menus).
 */
public class ArbCompatActivity extends AppCompatActivity {

    /**
     * Long click: shows the message log (ArbGlobal.messageMain) in a dialog.
     */
    public static class show_mes_dialog implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage(ArbGlobal.messageMain);
                builder.setCancelable(true);
                builder.create().show();
            } catch (Exception e) {
                ArbGlobal.addError("ArbActivity 011", e);
            }
            return true;
        }
    }
}
