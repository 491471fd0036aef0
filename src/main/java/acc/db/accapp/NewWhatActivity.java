/*
 * Shows the bundled "what is new" text on a screen whose action-bar OK button and title are
 * connected to shared listeners. After the layout, colors and listeners are set, loadText picks a
 * raw text resource by layout direction, reads it line by line, and puts the result into one text
 * view.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewWhatActivity extends ScreenBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before the findViewById calls below and in loadText, or they
            // find no views.
            setContentView(R.layout.what_is_new);

            setLayoutColorAndLang();

            // set button listeners
            ((ImageView) findViewById(R.id.btn_actionbar_OK)).setOnClickListener(new SetExitConfirmClickListener(this, 0));
            TextView titleLabel = (TextView) findViewById(R.id.txt_actionbar_title);
            titleLabel.setText(getLang(R.string.whatIsNew));
            titleLabel.setOnClickListener(new MenuClickListener(6));
            titleLabel.setOnLongClickListener(new ActionLongClickListener(this, 1));

            loadText();

        } catch (Exception e) {
            ArbGlobal.addError("Acc508", e);
        }
    }

    /**
     * An Arabic layout selects the right-aligned new_what_per resource; any other selects the
     * left-aligned new_what_eng. Each line is appended with a trailing newline, so lines "a" and
     * "b" become "a\nb\n". readLine returns null at the end of the stream, which ends the loop.
     * The reader has no charset argument, so it decodes with the platform default.
     */
    public void loadText() {
        try {
            int resId;
            String textString = "";
            TextView txLbl = (TextView) findViewById(R.id.txt_new_what);
            if (AppContext.isArabicLayout()) {
                txLbl.setGravity(Gravity.RIGHT);
                resId = R.raw.new_what_per;
            } else {
                txLbl.setGravity(Gravity.LEFT);
                resId = R.raw.new_what_eng;
            }

            InputStream inputStream = getResources().openRawResource(resId);
            BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
            String aBuffer = "";

            while (aBuffer != null) {
                aBuffer = bReader.readLine();
                if (aBuffer != null) {
                    textString += aBuffer;
                    textString += "\n";
                }
            }
            bReader.close();
            inputStream.close();

            txLbl.setText(textString);

        } catch (Exception e) {
            ArbGlobal.addError("Acc609", e);
        }
    }

}
