/*
 * Translates the visible text of an activity's views and can strip icons from its buttons. The
 * setElement overloads call one another to walk the view tree from any container, sending each
 * Button or TextView label through getLang and writing the result back. setHideIcon walks
 * ScrollViews and LinearLayouts the same way, clearing button icons. onConfigurationChanged runs
 * that icon stripping when the device turns to portrait, if isAutoHideIcon is set.
 */
package acc.db.accapp;

import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class LocalizedActivity extends DbBaseActivity {

    /**
     * When true, rotating to portrait strips icons from the act_view_scroll layout; nothing in
     * this class puts them back on landscape.
     */
    public boolean isAutoHideIcon;

    public String getLang(String englishText) {
        try {
            // On any translation error the English text comes back unchanged, so a label is never
            // blanked by a failure.
            return AppContext.translate(englishText);

        } catch (Exception e) {
            ArbGlobal.addError("DB289", e);
            return englishText;
        }
    }

    public String getLocalized(int resId) {
        return getLang(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        //Then check the configuration and perform appropriate function :

        if (isAutoHideIcon) {
            try {
                int orientation = newConfig.orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // icons stay as they are in landscape
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Only this layout is stripped; the setHideIcon overloads have no try block,
                    // so an error deep in the tree lands in the catch below and stops the walk.
                    LinearLayout layout = findViewById(R.id.act_view_scroll);
                    setHideIcon(layout);

                }
            } catch (Exception e) {
                ArbGlobal.addError("DB254", e);
            }
        }
    }

    public void setElement(ScrollView parentView) {
        try {
            // Only LinearLayout children are walked; other direct children of the ScrollView are
            // left untranslated.
            int count = parentView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = parentView.getChildAt(i);
                if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB257", e);
        }
    }

    public void setHideIcon(ScrollView parentView) {
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof LinearLayout) {
                setHideIcon((LinearLayout) v);
            }
        }
    }

    public void setLayoutLang(LinearLayout parentView) {
        // runOnUiThread runs UiActionTask step 9 at once on the UI thread or posts it from other
        // threads, so this may be called from a background thread.
        runOnUiThread(new UiActionTask(this, parentView, 9));
    }

    public String getLang(int englishResID) {
        try {
            return AppContext.translate(englishResID);

        } catch (Exception e) {
            ArbGlobal.addError("DB259", e);
            // Falls back to the app's own resource string when translation throws.
            return getString(englishResID);
        }
    }

    public void setHideIcon(LinearLayout parentView) {
        int Count = parentView.getChildCount();
        for (int i = 0; i < Count; i++) {
            View v = parentView.getChildAt(i);

            if (v instanceof ScrollView) {
                setHideIcon((ScrollView) v);
            } else if (v instanceof LinearLayout) {
                setHideIcon((LinearLayout) v);
            } else if (v instanceof ArbDbButton) {
                ArbDbButton btn = (ArbDbButton) v;
                // Buttons without an icon are skipped, so running this twice changes nothing more;
                // setButton(true) is called only after an icon was cleared.
                if (btn.icon != null) {
                    btn.icon = null;
                    btn.setButton(true);
                }
            }
        }

    }

    public void setElement(TabHost parentView) {
        try {
            int Count = parentView.getChildCount();
            for (int i = 0; i < Count; i++) {
                View v = parentView.getChildAt(i);

                // TabWidget is tested before the FrameLayout and LinearLayout branches because it
                // is itself a LinearLayout and would otherwise be walked as a plain layout.
                if (v instanceof TabWidget) {
                    setElement((TabWidget) v);
                } else if (v instanceof android.widget.FrameLayout) {
                    setElement((android.widget.FrameLayout) v);
                } else if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                }
            }
        } catch (Exception e) {

            ArbGlobal.addError("DB256", e);
        }
    }

    public void setElement(TabWidget parentView) {
        try {
            int Count = parentView.getChildCount();
            for (int i = 0; i < Count; i++) {
                View v = parentView.getChildAt(i);

                if (v instanceof android.widget.FrameLayout) {
                    setElement((android.widget.FrameLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB255", e);
        }
    }

    public void setElement(FrameLayout parentView) {
        try {
            int iCount = parentView.getChildCount();
            for (int iCount1 = 0; iCount1 < iCount; iCount1++) {
                View v = parentView.getChildAt(iCount1);

                if (v instanceof LinearLayout) {
                    setElement((LinearLayout) v);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB253", e);
        }
    }

    public void setElement(LinearLayout parentView) {
        try {
            // Each overload catches its own errors, so a failing child stops only the rest of that
            // container, and the parent's loop goes on.
            int numChild = parentView.getChildCount();
            for (int i = 0; i < numChild; i++) {
                View itemView = parentView.getChildAt(i);

                // The order matters: TabHost and ScrollView are FrameLayouts and TabWidget is a
                // LinearLayout, so each specific type is tested before its parent class; a Button
                // is also a TextView, though both get the same treatment.
                if (itemView instanceof TabHost) {
                    setElement((TabHost) itemView);
                } else if (itemView instanceof ScrollView) {
                    setElement((ScrollView) itemView);
                } else if (itemView instanceof android.widget.FrameLayout) {
                    setElement((FrameLayout) itemView);
                } else if (itemView instanceof TabWidget) {

                    setElement((TabWidget) itemView);
                } else if (itemView instanceof LinearLayout) {
                    setElement((LinearLayout) itemView);

                } else if (itemView instanceof Button) {
                    Button btn = (Button) itemView;
                    btn.setText(getLang(btn.getText().toString()));

                } else if (itemView instanceof TextView) {

                    TextView txt = (TextView) itemView;
                    txt.setText(getLang(txt.getText().toString()));

                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB254", e);
        }
    }
}
