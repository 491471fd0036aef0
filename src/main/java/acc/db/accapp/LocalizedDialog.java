/*
 * Builds app dialogs without a system title, from a given layout, an optional translated caption
 * and a theme picked by a style code. Both constructors end in initialize, which stores the
 * context, sets the content and applies the app's dialog and top-box styling. For Arabic layouts,
 * setAutoArabic2 walks the layout rooted at dialogLL and realigns text widgets, but only when the
 * context reports auto-Arabic. applyAutoArabicLayout and setTitleText simply forward to
 * setAutoArabic2 and setCaption.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public final class LocalizedDialog extends Dialog {

    /**
     * Set by initialize during construction and read by setAutoArabic2 for the auto-Arabic check.
     */
    public Context context;

    /**
     * Descends only through nested LinearLayouts, so children of other container types are never
     * visited. The order of the type tests matters: RadioButton and CheckBox are Button
     * subclasses, and Button and EditText are TextView subclasses, so each is tested before its
     * parent type. Radio buttons and check boxes go right and buttons and edit fields are left
     * alone. Other text views go left when check is true and right otherwise. Any exception
     * silently ends the walk.
     */
    public static void setGravityRecursive(LinearLayout viewGroup, boolean check){
        try {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = viewGroup.getChildAt(i);
                if(view instanceof LinearLayout){
                    setGravityRecursive((LinearLayout) view, check);
                }
                else{
                    if (view instanceof RadioButton) {
                        RadioButton radio = (RadioButton) view;
                        radio.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    else {
                        if (view instanceof CheckBox) {
                            CheckBox cout = (CheckBox) view;
                            cout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                        else {
                            if (view instanceof Button){}
                            else {
                                if (view instanceof EditText){}
                                else{
                                if (view instanceof TextView) {
                                    TextView textview2 = (TextView) view;
                                    if (check) {
                                        textview2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                    } else {
                                        textview2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    }
                                }}
                            }
                        }
                    }}
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Returns true once auto-Arabic is on and the walk has started, and false when auto-Arabic is
     * off or an exception escapes. The argument is passed through as the walk's check flag.
     */
    public final boolean setAutoArabic2(boolean result){
        try {
            if (ArbInfo.isAutoArabic(context)) {
                LinearLayout linearLayout = findViewById(R.id.dialogLL);
                setGravityRecursive(linearLayout, result);
                return true;
            }
        }
        catch (Exception e){
            ArbGlobal.addError("DB325", e);
        }
        return false;
    }

    public final void setCaption(String caption){
        TextView textView = findViewById(R.id.dialogCaption);
        // The text goes through translate, so callers pass the source text rather than an already
        // translated string.
        textView.setText(AppContext.translate(caption));
    }

    public final void initialize(Context context, int layoutResID, int captionResID){
        this.context = context;
        // Must come before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layoutResID);
        AppContext.applyDialogStyle(this);

        AppContext.applyLayoutStyle(null, this, R.id.dialogTopBox, false);

        // Set caption if provided
        if (captionResID != 0) {
            // A caption resource of 0 skips this, leaving whatever caption text the layout itself
            // defines.
            TextView textview2 = findViewById(R.id.dialogCaption);
            textview2.setText(AppContext.translate(captionResID));
        }
    }

    /** Primary constructor (default theme) */
    public LocalizedDialog(Context context, int layoutResID, int captionResID) {
        super(context);
        initialize(context,layoutResID,captionResID);
    }

    /**
     * Constructor that picks the dialog theme from the style code.
     */
    public LocalizedDialog(Context context, int layoutResID, int captionResID, int style) {
        // A theme of 0 makes Dialog use the context's default dialog theme, so style codes 0, 1
        // and anything above 5 give the same look as the three-argument constructor.
        super(context, switch(style) {
            case 2 -> // Full screen
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
            case 3 ->
                    R.style.DialogThemeWide;
            case 4 ->
                    R.style.DialogThemeLight;
            case 5 ->
                    R.style.DialogThemeDark;
            default -> // Default style
                    0;
        });
        initialize(context,layoutResID, captionResID);
    }

    public final boolean applyAutoArabicLayout(boolean result) {
        return setAutoArabic2(result);
    }

    public final void setTitleText(String caption) {
        setCaption(caption);
    }
}
