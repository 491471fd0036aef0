package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.pos.Main;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the program started as its host starts it (com.taldavik.pos.Main), the main
 * looper run while the program's own threads work, and the user's steps (a click, a typed text, a
 * home part opened).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper for the given time, letting background threads post their work. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it didn't within the time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The program's first start: Main opens its database and shows the start dialog. */
    public static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> showingDialog() != null, 10000);
        return main;
    }

    /** The dialog on top, or null. */
    public static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** First start, then "Select" on the start dialog: a new database with the default accounts. */
    public static Main startNewDatabase() {
        Main main = start();
        Dialog dialog = showingDialog();
        dialog.findViewById(R.id.btnClose).performClick();
        waitFor(() -> showingDialog() != dialog && showingDialog() != null, 10000);
        return main;
    }

    /** Types the user and password into the login dialog on top and presses OK. */
    public static void login(String user, String password) {
        Dialog dialog = showingDialog();
        ((EditText) dialog.findViewById(R.id.userEdit)).setText(user);
        ((EditText) dialog.findViewById(R.id.passwordEdit)).setText(password);
        dialog.findViewById(R.id.btOk).performClick();
        idle(1500);
    }

    /** A new database and the default user logged in: the home screen. */
    public static Main startLoggedIn() {
        Main main = startNewDatabase();
        login("Admin", "");
        return main;
    }

    /** Opens a home part (its permission key, e.g. "card_currencies") and starts its screen. */
    public static <T extends Activity> T openPart(Main main, String partId) {
        TextPair pair = new TextPair();
        pair.first = partId;
        main.clickPart(pair);
        return startNext(main);
    }

    /** Starts the screen that the activity asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            T screen = (T) Robolectric.buildActivity(type, next).setup().get();
            idle(500);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible view under root whose text is the given one. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All visible texts under root, one a line (for assertions on what a screen shows). */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
