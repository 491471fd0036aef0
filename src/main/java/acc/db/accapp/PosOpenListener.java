package acc.db.accapp;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler of small dialog icons, by kind. Kind 5 is the eye icon of the login dialog
 * (sqlite_opendb, UiTask 7): it shows or hides the password typed in passwordEdit; the icon's tag
 * remembers the state (null/false = hidden).
 */
public final class PosOpenListener implements View.OnClickListener {
    public final int kind;

    public PosOpenListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (kind) {
                case 5: {
                    View root = v.getRootView();
                    EditText password = (EditText) root.findViewById(R.id.passwordEdit);
                    if (password == null) return;
                    boolean shown = Boolean.TRUE.equals(v.getTag());
                    shown = !shown;
                    v.setTag(shown);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | (shown
                            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                    password.setSelection(password.getText().length());
                    if (v instanceof ImageView) {
                        ((ImageView) v).setAlpha(shown ? 0.5f : 1.0f);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB514", e);
        }
    }
}
