/*
 * Walks view trees from a LinearLayout down, either recoloring or resizing them, for activities
 * built on it. The color walk first swaps a layout's background when it matches a theme entry's
 * primary color. It then recurses into child LinearLayouts, into the LinearLayout children of
 * frames and tab hosts, and gives plain Buttons the first theme's secondary color. The size walk
 * goes through the same shapes and sets Large, Medium or Small text appearance on text widgets,
 * keeping each widget's text colors and typeface. After that it applies the font chosen by
 * getAppFont. Most branches log their own errors, so the walk over sibling views goes on.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class LayoutStyler extends LocalizedActivity {

    // Returning true keeps the view's own styling; applyColorToLayout then leaves it alone
    public boolean setStyleView(View avView) {
        return false;
    }


    /**
     * The id must name a LinearLayout, or the cast at this assignment throws and escapes, since
     * this method has no catch. A missing id gives null, which applyColorToLayout logs instead of
     * throwing.
     */
    public void setColorLayout(LocalizedActivity laActivity, int avLayoutId, ThemeColors[] avThemeArray) {
        LinearLayout zLayout = laActivity.findViewById(avLayoutId);
        applyColorToLayout(zLayout, avThemeArray);
    }


    /**
     * Same lookup as the activity version, but the id is searched in the dialog's views.
     */
    public void setColorLayout(Dialog adDialog, int avLayoutId, ThemeColors[] avThemeArray) {
        LinearLayout zLayout = adDialog.findViewById(avLayoutId);
        applyColorToLayout(zLayout, avThemeArray);
    }


    /**
     * A missing id gives null, which applySizeToLayout catches and logs as DB303.
     */
    public void setSizeLayout(LocalizedActivity laActivity, int avLayoutId, Size avSize) {
        LinearLayout zLayout = laActivity.findViewById(avLayoutId);
        applySizeToLayout(zLayout, avSize);
    }


    /**
     * Dialog counterpart of the activity overload above.
     */
    public void setSizeLayout(Dialog adDialog, int avLayoutId, Size avSize) {
        LinearLayout zLayout = adDialog.findViewById(avLayoutId);
        applySizeToLayout(zLayout, avSize);
    }


    /**
     * The layout's own background is handled first, then each direct child in order. A child takes
     * only the first type test it passes, so the order of the tests decides how each subclass is
     * treated.
     */
    public final void applyColorToLayout(LinearLayout avLayout, ThemeColors[] avThemeArray) {
        try {

            replaceBackgroundColor(avLayout, avThemeArray);

            int zCount = avLayout.getChildCount();
            for (int zI = 0; zI < zCount; zI++) {
                View zView = avLayout.getChildAt(zI);

                // TabHost extends FrameLayout, so this test has to come before the FrameLayout
                // branch, or tab hosts would skip the TabWidget handling.
                if (zView instanceof TabHost) {
                    TabHost zTabHost = (TabHost) zView;

                    try {
                        int zCount2 = zTabHost.getChildCount();
                        for (int zJ = 0; zJ < zCount2; zJ++) {
                            View zH = zTabHost.getChildAt(zJ);
                            if (zH instanceof TabWidget) {
                                setElement((TabWidget) zH);

                            } else if (zH instanceof FrameLayout) {
                                applyColorToFrame((FrameLayout) zH, avThemeArray);
                            }
                        }

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB301", ex);
                    }


                } else if (zView instanceof FrameLayout) {
                    // The frame itself is not recolored; only its direct LinearLayout children are
                    // walked.
                    applyColorToFrame((FrameLayout) zView, avThemeArray);

                } else if (zView instanceof TabWidget) {
                    // TabWidget extends LinearLayout, so it is tested before the LinearLayout
                    // branch. Only its FrameLayout children are walked, and its own background is
                    // left unchanged.
                    TabWidget zTabWidget = (TabWidget) zView;

                    try {
                        int zCount2 = zTabWidget.getChildCount();
                        for (int zJ = 0; zJ < zCount2; zJ++) {
                            View zView2 = zTabWidget.getChildAt(zJ);
                            if (zView2 instanceof FrameLayout) {
                                applyColorToFrame((FrameLayout) zView2, avThemeArray);
                            }
                        }

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB302", ex);
                    }


                } else if (zView instanceof ScrollView) {
                    ScrollView zSv = (ScrollView) zView;
                    runOnUiThread(new UiUpdateTask(this, zSv, avThemeArray, 2));

                } else if (zView instanceof LinearLayout) {
                    LinearLayout zLv = (LinearLayout) zView;
                    // Each nested layout repeats the background match against the same theme
                    // array, so every matching level is recolored.
                    applyColorToLayout(zLv, avThemeArray);

                } else if (setStyleView(zView)) {

                    // do nothing

                } else if (zView instanceof RadioButton) {

                    // do nothing

                } else if (zView instanceof CheckBox) {

                    // do nothing

                } else if (zView instanceof RadioGroup) {

                    // do nothing

                } else if (zView instanceof Button) {
                    // RadioButton and CheckBox extend Button, and the no-op branches above keep
                    // them out of this recolor.
                    Button zButton = (Button) zView;

                    try {
                        // Only the first theme entry is used; an empty array throws here, which is
                        // logged as DB294 while the loop goes on.
                        zButton.setBackgroundColor(avThemeArray[0].secondaryColor);

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB294", ex);
                    }
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB295", ex);
        }

    }


    /**
     * Direct children that are not LinearLayouts, such as a TextView placed straight in the frame,
     * are left unchanged.
     */
    public final void applyColorToFrame(FrameLayout avFrame, ThemeColors[] avThemeArray) {
        try {
            int zCount = avFrame.getChildCount();
            for (int zI = 0; zI < zCount; zI++) {
                View zView = avFrame.getChildAt(zI);

                if (zView instanceof LinearLayout) {
                    applyColorToLayout((LinearLayout) zView, avThemeArray);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB292", ex);
        }
    }


    /**
     * Only a plain ColorDrawable background yields a color to match; any other background, or
     * none, leaves the key at 0. Example: a background of 0xFF112233 with an entry {primary
     * 0xFF112233, secondary 0xFF445566} becomes 0xFF445566.
     */
    public static void replaceBackgroundColor(LinearLayout avLayout, ThemeColors[] avThemeArray) {

        int zPrimaryColor = 0;

        try {

            // Perform the color matching
            Drawable zABackground = avLayout.getBackground();
            if (zABackground instanceof ColorDrawable) {
                ColorDrawable zDialogDrawable = (ColorDrawable) zABackground;

                zPrimaryColor = zDialogDrawable.getColor();
            }

            int zCount = avThemeArray.length;
            // Every entry is compared with the original color, not the updated one, so when
            // entries share a primary color the last one's secondary color wins.
            for (int zI = 0; zI < zCount; zI++) {
                ThemeColors zThemeColor = avThemeArray[zI];

                if (zThemeColor.primaryColor == zPrimaryColor) {
                    avLayout.setBackgroundColor(zThemeColor.secondaryColor);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB293", ex);
        }

    }


    /**
     * setTextAppearance also takes text color and typeface from the style, so both are read first
     * and restored afterwards. A size other than the three listed leaves the appearance unchanged.
     */
    public void setSizeButton(Button avButton, Size avSize) {

        try {
            ColorStateList zCL = avButton.getTextColors();
            Typeface zTface = avButton.getTypeface();

            if (avSize == Size.Large) {
                avButton.setTextAppearance(this, android.R.style.TextAppearance_Large);

            } else if (avSize == Size.Medium) {
                avButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            } else if (avSize == Size.Small) {
                avButton.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            avButton.setTextColor(zCL);
            avButton.setTypeface(zTface);

            // Applied after the restore, so a configured app font replaces the widget's own
            // typeface; when getAppFont returns null, the restored typeface stays.
            Typeface zFont = getAppFont();
            if (zFont != null) {
                avButton.setTypeface(zFont);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB306", ex);
        }

    }


    /**
     * Same read, apply and restore sequence as setSizeButton, here for check boxes, with errors
     * logged as DB305.
     */
    public void setSizeCheckBox(CheckBox avCheckBox, Size avSize) {

        try {
            ColorStateList zCL = avCheckBox.getTextColors();
            Typeface zTface = avCheckBox.getTypeface();

            if (avSize == Size.Large) {
                avCheckBox.setTextAppearance(this, android.R.style.TextAppearance_Large);

            } else if (avSize == Size.Medium) {
                avCheckBox.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            } else if (avSize == Size.Small) {
                avCheckBox.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            avCheckBox.setTextColor(zCL);
            avCheckBox.setTypeface(zTface);

            Typeface zFont = getAppFont();
            if (zFont != null) {
                avCheckBox.setTypeface(zFont);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB305", ex);
        }

    }


    /**
     * Same sequence as setSizeButton for radio buttons, logged as DB304.
     */
    public void setSizeRadioButton(RadioButton avRadioButton, Size avSize) {

        try {
            ColorStateList zCL = avRadioButton.getTextColors();
            Typeface zTface = avRadioButton.getTypeface();

            if (avSize == Size.Large) {
                avRadioButton.setTextAppearance(this, android.R.style.TextAppearance_Large);

            } else if (avSize == Size.Medium) {
                avRadioButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            } else if (avSize == Size.Small) {
                avRadioButton.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            avRadioButton.setTextColor(zCL);
            avRadioButton.setTypeface(zTface);

            Typeface zFont = getAppFont();
            if (zFont != null) {
                avRadioButton.setTypeface(zFont);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB304", ex);
        }

    }


    /**
     * Same sequence for any TextView, including subclasses such as EditText that reach it through
     * the last branch of applySizeToLayout.
     */
    public void setSizeTextView(TextView avText, Size avSize) {

        try {
            ColorStateList zCL = avText.getTextColors();
            Typeface zTface = avText.getTypeface();

            if (avSize == Size.Large) {
                avText.setTextAppearance(this, android.R.style.TextAppearance_Large);

            } else if (avSize == Size.Medium) {
                avText.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            } else if (avSize == Size.Small) {
                avText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }

            avText.setTextColor(zCL);
            avText.setTypeface(zTface);

            Typeface zFont = getAppFont();
            if (zFont != null) {
                avText.setTypeface(zFont);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB307", ex);
        }

    }


    /**
     * Unlike the color walk, this changes no backgrounds; it touches only the text styling of leaf
     * widgets and recurses through containers.
     */
    public final void applySizeToLayout(LinearLayout avLayout, Size avSize) {
        try {
            View zView;

            int zCount = avLayout.getChildCount();
            for (int zI = 0; zI < zCount; zI++) {
                zView = avLayout.getChildAt(zI);

                // TabHost extends FrameLayout, so it must be tested first here as well.
                if (zView instanceof TabHost) {
                    TabHost zTabHost = (TabHost) zView;

                    try {
                        int zCount2 = zTabHost.getChildCount();
                        for (int zJ = 0; zJ < zCount2; zJ++) {
                            View zH = zTabHost.getChildAt(zJ);
                            if (zH instanceof TabWidget) {
                                setElement((TabWidget) zH);

                            } else if (zH instanceof FrameLayout) {
                                applySizeToFrame((FrameLayout) zH, avSize);
                            }
                        }

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB299", ex);
                    }


                } else if (zView instanceof FrameLayout) {
                    applySizeToFrame((FrameLayout) zView, avSize);

                } else if (zView instanceof TabWidget) {
                    TabWidget zTabWidget = (TabWidget) zView;

                    try {
                        int zCount2 = zTabWidget.getChildCount();
                        for (int zJ = 0; zJ < zCount2; zJ++) {
                            View zView2 = zTabWidget.getChildAt(zJ);
                            if (zView2 instanceof FrameLayout) {
                                applySizeToFrame((FrameLayout) zView2, avSize);
                            }
                        }

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB297", ex);
                    }


                } else if (zView instanceof ScrollView) {
                    ScrollView zSv = (ScrollView) zView;

                    try {
                        int zCount2 = zSv.getChildCount();
                        for (int zJ = 0; zJ < zCount2; zJ++) {
                            zView = zSv.getChildAt(zJ);
                            if (zView instanceof LinearLayout) {

                                applySizeToLayout((LinearLayout) zView, avSize);
                            }
                        }

                    } catch (Exception ex) {
                        ArbGlobal.addError("DB296", ex);
                    }

                } else if (zView instanceof LinearLayout) {
                    LinearLayout zLv = (LinearLayout) zView;
                    applySizeToLayout(zLv, avSize);

                } else if (zView instanceof RadioButton) {
                    // RadioButton and CheckBox are Buttons, and Button is a TextView, so these
                    // branches must stay ahead of the Button and TextView tests for each widget to
                    // reach its own sizing method.
                    setSizeRadioButton((RadioButton) zView, avSize);

                } else if (zView instanceof CheckBox) {
                    setSizeCheckBox((CheckBox) zView, avSize);

                } else if (zView instanceof RadioGroup) {

                    // do nothing

                } else if (zView instanceof Button) {
                    setSizeButton((Button) zView, avSize);

                } else if (zView instanceof TextView) {
                    // Any TextView not matched above, such as a label or an EditText, gets the
                    // plain text sizing; views without text, like an ImageView, are passed over.
                    setSizeTextView((TextView) zView, avSize);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB303", ex);
        }
    }


    /**
     * Mirrors applyColorToFrame: only LinearLayout children of the frame are resized.
     */
    public final void applySizeToFrame(FrameLayout avFrame, Size avSize) {
        try {
            int zCount = avFrame.getChildCount();
            for (int zI = 0; zI < zCount; zI++) {
                View zView = avFrame.getChildAt(zI);

                if (zView instanceof LinearLayout) {
                    applySizeToLayout((LinearLayout) zView, avSize);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB298", ex);
        }
    }


    /**
     * numberV0 equal to 1 selects the Arabic font set, and any other value the English set.
     * indexScreenFont 1 to 4 then picks the face within that set. Any other index returns null, so
     * the callers keep the existing typeface. Example: numberV0 2 with index 3 gives
     * english_regular_3.
     */
    public final Typeface getAppFont() {

        Typeface zTypeface;

        if (AppOptions.numberV0 == 1) {
            if (AppOptions.indexScreenFont == 1) {
                zTypeface = ResourcesCompat.getFont(this, R.font.arabic_regular_1);

            } else if (AppOptions.indexScreenFont == 2) {
                zTypeface = ResourcesCompat.getFont(this, R.font.arabic_regular_2);

            } else if (AppOptions.indexScreenFont == 3) {
                zTypeface = ResourcesCompat.getFont(this, R.font.arabic_regular_3);

            } else if (AppOptions.indexScreenFont == 4) {
                zTypeface = ResourcesCompat.getFont(this, R.font.arabic_regular_4);
            } else {
                zTypeface = null;
            }

        } else {
            if (AppOptions.indexScreenFont == 1) {
                zTypeface = ResourcesCompat.getFont(this, R.font.english_regular_1);

            } else if (AppOptions.indexScreenFont == 2) {
                zTypeface = ResourcesCompat.getFont(this, R.font.english_regular_2);

            } else if (AppOptions.indexScreenFont == 3) {
                zTypeface = ResourcesCompat.getFont(this, R.font.english_regular_3);

            } else if (AppOptions.indexScreenFont == 4) {
                zTypeface = ResourcesCompat.getFont(this, R.font.english_regular_4);
            } else {
                zTypeface = null;
            }
        }

        return zTypeface;
    }
}
