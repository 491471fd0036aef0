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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        freshProcess();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> showingDialog() != null, 10000);
        return main;
    }

    /** The program started again on the same device (its files and settings kept): a new process, a new Main. */
    public static Main restart() {
        freshProcess();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> showingDialog() != null || isHome(main), 15000);
        return main;
    }

    /** The dialog shown last that is still showing (a closed progress dialog uncovers the one below), or null. */
    public static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** First start, then "Select" on the start dialog: a new database with the default accounts. */
    public static Main startNewDatabase() {
        return newDatabase(start());
    }

    /** "Select" on the start dialog that main shows: a new database with the default accounts. */
    public static Main newDatabase(Main main) {
        // a busy machine may still show the connecting progress before the start dialog
        waitFor(() -> showingDialog() != null && showingDialog().findViewById(R.id.btnClose) != null, 15000);
        Dialog dialog = showingDialog();
        dialog.findViewById(R.id.btnClose).performClick();
        waitFor(() -> languageDialog() != null || loginDialog() != null || isHome(main), 15000);
        if (languageDialog() != null) {
            chooseLanguage(R.id.btnOK);
        }
        // The unregistered copy with its one user signs in by itself (DbLoginThread); else the login.
        waitFor(() -> loginDialog() != null || isHome(main), 15000);
        return main;
    }

    /** The language chooser of the first start (language_chooser) when it is on top, or null. */
    public static Dialog languageDialog() {
        Dialog dialog = showingDialog();
        return dialog != null && dialog.findViewById(R.id.btnOK9) != null ? dialog : null;
    }

    /** Presses a language button of the chooser (R.id.btnOK English, btnOK2 Arabic ...) and confirms. */
    public static void chooseLanguage(int buttonId) {
        Dialog chooser = languageDialog();
        chooser.findViewById(buttonId).performClick();
        idle(100);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> languageDialog() == null, 5000);
    }

    /** The login dialog (sqlite_opendb) when it is on top, or null. */
    public static Dialog loginDialog() {
        Dialog dialog = showingDialog();
        return dialog != null && dialog.findViewById(R.id.userEdit) != null ? dialog : null;
    }

    /** Types the user and password into the login dialog on top and presses OK. */
    public static void login(String user, String password) {
        Dialog dialog = showingDialog();
        ((EditText) dialog.findViewById(R.id.userEdit)).setText(user);
        ((EditText) dialog.findViewById(R.id.passwordEdit)).setText(password);
        View ok = dialog.findViewById(R.id.btOk);
        ok.performClick();
        // The OK button is disabled while LoginCheckThread signs in and enabled again after its posts.
        waitFor(ok::isEnabled, 10000);
        idle(200);
    }

    /** A new database and the default user logged in: the home screen. */
    public static Main startLoggedIn() {
        return loggedIn(startNewDatabase());
    }

    /** The default user logged in on the new database: the home screen. */
    public static Main loggedIn(Main main) {
        if (!isHome(main)) {
            login("Admin", "");
        }
        waitFor(() -> isHome(main), 10000);
        idle(300);
        return main;
    }

    /** True when the main activity shows its home (the parts) instead of the sign-in panel. */
    public static boolean isHome(Activity main) {
        View home = main.findViewById(R.id.xmlCenter);
        return home != null && home.getVisibility() == View.VISIBLE && loginDialog() == null;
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

    /** Clicks the view showing the text (or its nearest clickable parent), as a finger would. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(100);
    }

    /** The rows of the popup menu shown last (ArbMenu: the main menu, a card's menu ...). */
    public static List<String> menuRows() {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            rows.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return rows;
    }

    /** Clicks the row with the text in the popup menu shown last. */
    public static void clickMenuRow(String text) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            android.view.MenuItem item = popup.getMenu().getItem(i);
            if (text.contentEquals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu row " + text + " in " + menuRows());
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

    // ------------------------------------------------------------ a fresh process for each start
    // The program keeps its state in static fields (the facade, options, the open databases).
    // Robolectric runs all tests in one class loader, so a device's fresh process is made here: the
    // program's statics get back the values they had before the first start in this JVM.

    private static List<Object[]> initialStatics;
    private static final java.util.Set<String> programClasses = new java.util.HashSet<>();

    private static void freshProcess() {
        if (initialStatics == null) {
            initialStatics = snapshotStatics();
            return;
        }
        closeDatabases();
        for (Object[] entry : initialStatics) {
            try {
                restore((Field) entry[0], entry[1], entry[2]);
            } catch (Exception ignored) {
                // a field that can't be written keeps its value
            }
        }
    }

    private static void closeDatabases() {
        try {
            if (AppContext.database != null) {
                AppContext.database.close();
            }
            if (arb.mhm.arbstandard.ArbGlobal.con != null) {
                arb.mhm.arbstandard.ArbGlobal.con.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
    }

    /** Every static field of the program's classes (all initialised now) with its value and a copy of its contents. */
    private static List<Object[]> snapshotStatics() {
        List<Object[]> out = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        String main = loader.getResource("com/taldavik/pos/Main.class").getPath();
        File root = new File(main.substring(0, main.length() - "com/taldavik/pos/Main.class".length()));
        List<String> names = new ArrayList<>();
        listClasses(root, "", names);
        programClasses.addAll(names);
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, true, loader);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (Modifier.isFinal(mod) && !(value instanceof Object[] || value instanceof Collection || value instanceof Map)) {
                        continue;
                    }
                    out.add(new Object[]{field, value, contents(value)});
                }
            } catch (Throwable ignored) {
                // a class that can't be loaded here is not part of the start
            }
        }
        return out;
    }

    private static void listClasses(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                listClasses(file, pkg + name + ".", names);
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                names.add(pkg + name.substring(0, name.length() - 6));
            }
        }
    }

    /** A copy of what a mutable value holds: array elements, collection items, or a program object's fields. */
    private static Object contents(Object value) throws IllegalAccessException {
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        } else if (value != null && value.getClass().isArray()) {
            return null;
        } else if (value instanceof Map) {
            return new LinkedHashMap<>((Map<?, ?>) value);
        } else if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        } else if (value != null && programClasses.contains(value.getClass().getName())
                && !(value instanceof android.content.Context) && !value.getClass().isEnum()) {
            Map<Field, Object> fields = new HashMap<>();
            for (Class<?> c = value.getClass(); c != null && programClasses.contains(c.getName()); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(field, field.get(value));
                    }
                }
            }
            return fields;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restore(Field field, Object value, Object contents) throws IllegalAccessException {
        if (value instanceof Object[]) {
            Object[] saved = (Object[]) contents;
            System.arraycopy(saved, 0, (Object[]) value, 0, saved.length);
        } else if (value instanceof Map) {
            ((Map) value).clear();
            ((Map) value).putAll((Map) contents);
        } else if (value instanceof Collection) {
            ((Collection) value).clear();
            ((Collection) value).addAll((Collection) contents);
        } else if (contents instanceof Map) {
            for (Map.Entry<Field, Object> entry : ((Map<Field, Object>) contents).entrySet()) {
                entry.getKey().set(value, entry.getValue());
            }
        }
        if (!Modifier.isFinal(field.getModifiers())) {
            field.set(null, value);
        }
    }
}
