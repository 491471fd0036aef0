/*
 * Test screen whose three button handlers start a LoadRunnable, clear the message TextView, or
 * open ArbDbProcessorActivity, each first logging its own name through addMes.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TestActivity extends ScreenBaseActivity {

    /**
     * Public with a single View parameter, which is the form Android needs for an android:onClick
     * handler, as are the other two click methods.
     */
    public void clickTest0(View view) {

        addMes("Test0");

        try {

            new LoadRunnable(this, 18).start();

        } catch (Exception e) {
            addMes("Error00: " + e.getMessage());
        }

    }

    public void clickTest1(View view) {

        addMes("Test1");

        try {

            TextView textView = (TextView) findViewById(R.id.mes_text);
            textView.setText("");

        } catch (Exception e) {
            addMes(e.getMessage());
        }

    }

    public void clickTest2(View view) {

        addMes("Test2");

        try {

            showProcessorMes();

        } catch (Exception e) {
            addMes(e.getMessage());
        }

    }

    @Override
    public final void showProcessorMes() {

        try {

            Intent i = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(i);

        } catch (Exception e) {
            addMes(e.getMessage());
        }

    }

    /**
     * Posts the text through runOnUiThread, so it can be called from background threads. Any
     * exception is ignored, so a failed post is silent.
     */
    @Override
    public final void addMes(final String mes) {

        try {

            runOnUiThread(new ActionRunnable(this, mes, 12));

        } catch (Exception e) {
        }

    }

    /**
     * Formats the message as the method name, a colon, a space and the exception message, then
     * shows it through addMes.
     */
    @Override
    public final void addError(String method, Exception e) {

        String mes = SqlHelpers.newBuilderTwo(method, ": ").append(e.getMessage()).toString();
        addMes(mes);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

    }

}
