/*
 * Abstract edit field that shows numbers as text and draws a drop-down arrow icon on one side. The
 * value setters turn a number or string into text. The price setters go through the owner screen's
 * priceFormat when owner is set and through AppStorage formatting otherwise. Every value setter
 * ends in setStr, which writes the text and then reruns initialize and setButton. initialize
 * attaches the listeners once and sizes the icon to the view height, while setButton shows or
 * removes the icon depending on readOnly and iconOnLeft. The getters parse the current text back
 * and fall back to 0 or an empty string when reading fails.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatEditText;
import arb.mhm.arbstandard.ArbConvert;

public abstract class AmountEditText extends ArbCompatEditText {

    /**
     * Fixed at construction from AppOptions.rightToLeft: true puts the icon in compound slot 0
     * (left), false in slot 2 (right).
     */
    public final boolean iconOnLeft = AppOptions.rightToLeft;
    public boolean readOnly = false;

    /**
     * Loaded lazily by reloadImage, which initialize calls before using it.
     */
    public Drawable icon;
    /**
     * Stays true until initialize runs while the view has a nonzero height, so the icon is resized
     * on each setStr until layout has given the view a size.
     */
    public boolean needsSizing = true;
    /**
     * Cleared on the first initialize so the four listeners are attached only once, even though
     * setStr calls initialize again on every value change.
     */
    public boolean needsListener = true;
    /**
     * When null, the price setters fall back to AppStorage formatting.
     */
    public ScreenBaseActivity owner;

    /**
     * These three do nothing here; a subclass can override them.
     */
    public void clickAfterText() {
    }

    public void clickFocus(boolean keepSize) {
    }

    public void clickButton() {
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This class's field initializers have already run at this point, so needsListener and
        // needsSizing are true, but the view has no height yet, so the icon starts at 32 by 32.
        initialize();
    }

    public void setDouble2(double value) {
        // Uses Java's Double.toString, so 5 shows as "5.0" and values of 10^7 or more in exponent
        // form such as "1.0E7", unlike setDouble.
        setStr(Double.toString(value));
    }

    public void setInt(int value) {
        setStr(Integer.toString(value));
    }

    public void setDouble(double value) {
        setStr(AppStorage.trimZeroDecimal(value));
    }

    /**
     * A formatter, when set, takes priority. Otherwise AppStorage.formatAmount is used, with
     * false here and true in setPriceFull.
     */
    public void setPrice(double value) {
        if (owner != null) {
            setStr(owner.priceFormat(value));
        } else {
            setStr(AppStorage.formatAmount(value, false));
        }
    }

    public final void setPriceFull(double value) {
        if (owner != null) {
            setStr(owner.priceFormat(value, true));
        } else {
            setStr(AppStorage.formatAmount(value, true));
        }
    }

    /**
     * Without an owner the string is parsed to a double and formatted like setPrice(double); with
     * an owner the raw string goes to priceFormat.
     */
    public void setPrice(String value) {

        if (owner == null) {
            setStr(AppStorage.formatAmount(ArbConvert.StrToDouble(value), false));
            return;
        }

        setStr(owner.priceFormat(value));
    }

    public void setPriceNone(double value) {
        if (owner == null) {
            // Without an owner this uses formatDecimal rather than formatAmount; with an owner it
            // behaves like setPriceFull.
            setStr(AppStorage.formatDecimal(value, true));
            return;
        }

        setStr(owner.priceFormat(value, true));
    }

    public void setQty(double value) {
        setStr(AppStorage.formatWithQtyDecimals(value, false));
    }

    public void setQty(String value) {
        setStr(AppStorage.formatAmountString(value));
    }

    /**
     * Any exception while reading or parsing yields 0, so a bad entry reads as zero instead of
     * failing.
     */
    public int getInt() {
        try {
            return ArbConvert.StrToInt(getStr());
        } catch (Exception ex) {
            return 0;
        }
    }

    public double getDouble() {
        try {
            return ArbConvert.StrToDouble(getStr());
        } catch (Exception ex) {
            return 0d;
        }
    }

    public String getStr() {
        try {
            String str = getText().toString();
            if (str == null)
                return "";

            return str;
        } catch (Exception ex) {
            return "";
        }
    }

    public final void initialize() {

        if (needsListener) {
            needsListener = false;

            setOnTouchListener(new ButtonTouchListener(this));
            addTextChangedListener(new SwitchTextWatcher(this, 2));
            setOnFocusChangeListener(new FocusListener(this, 0));
            addOnLayoutChangeListener(new SpinnerControl(this));
        }

        if (!needsSizing)
            return;

        // Must come before setBounds so icon is never null there.
        reloadImage();
        int size = getHeight();
        // Before layout getHeight is 0, so a 32-pixel square is used and needsSizing stays true
        // for a later call; once the view is, say, 48 high, the icon becomes 48 by 48 and sizing
        // stops.
        if (size == 0) {
            size = 32;
        } else {
            needsSizing = false;
        }

        icon.setBounds(0, 0, size, size);
        setButton();
    }

    public void reloadImage() {
        if (icon == null)
            icon = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
    }

    public void setStr(String value) {
        setText(value);
        initialize();
        setButton();
    }

    public final void setReadOnly() {
        // With no key listener the field takes no typing; setButton then drops the icon.
        setKeyListener(null);
        readOnly = true;
        setButton();
    }

    /**
     * Only the icon's slot is changed; the other three compound drawables are read back and kept.
     */
    public final void setButton() {
        if (readOnly) {
            if (iconOnLeft) {
                setCompoundDrawables(null, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
            } else {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            }
        } else if (iconOnLeft) {
            setCompoundDrawables(getBitmap(), getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getBitmap(), getCompoundDrawables()[3]);
        }
    }

    public Drawable getBitmap() {
        return icon;
    }

    /**
     * Sets the text directly, so unlike setStr it does not rerun initialize or setButton.
     */
    public void clear() {
        setText("");
    }

    /** ActivationActivity's name for setDouble. */
    public void setValue(double value) {
        setDouble(value);
    }

    /** DbLookupEditText's name for initialize(). */
    public final void initView() {
        initialize();
    }
}
