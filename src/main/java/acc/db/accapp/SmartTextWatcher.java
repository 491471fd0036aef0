/*
 * Text watcher that makes a BondsSmart recompute its content after an edit, with mode choosing
 * how: 0 always refreshes, 1 clears taxEdit and then refreshes, and any other value only
 * refreshes. Modes other than 0 act only while smart.loaded is true and hold it false during the
 * refresh, so a change made during that refresh that reaches a mode 1 or higher watcher on the
 * same BondsSmart does nothing. The before and on-change callbacks do no work.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class SmartTextWatcher implements TextWatcher
{
    public final int mode ;

    public final BondsSmart smart;

    public SmartTextWatcher(BondsSmart smart , int mode)
    {
        this.mode = mode ;
        this.smart = smart;


    }

    /**
     * The six ignoreChange methods are empty; beforeTextChanged and onTextChanged route every mode
     * to one of them.
     */
    private void ignoreChange0(CharSequence s, int start, int before, int count)
    {

    }
    private void ignoreChange1(CharSequence s, int start, int before, int count)
    {

    }
    private void ignoreChange2(CharSequence s, int start, int before, int count)
    {

    }
    private void ignoreChange3(CharSequence s, int start, int before, int count)
    {

    }
    private void ignoreChange4(CharSequence s, int start, int before, int count)
    {

    }
    private void ignoreChange5(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public final void afterTextChanged(Editable s)
    {

        switch(mode)
        {
            case 0 :
            {
                // Mode 0 ignores loaded and refreshes on every change.
                smart.refreshContent();
                break;
            }
            case 1 :
            {
                final BondsSmart smart = this.smart;
                if (smart.loaded)
                {
                    smart.loaded = false;
                    // taxEdit is cleared while loaded is false, so its own watcher, if it is one
                    // of these in mode 1 or higher, skips instead of refreshing a second time.
                    smart.taxEdit.setText("");
                    smart.refreshContent();
                    smart.loaded = true;

                }
                break;
            }
            default:
            {
                final BondsSmart smart = this.smart;
                if (smart.loaded)
                {
                    smart.loaded = false;
                    smart.refreshContent();
                    smart.loaded = true;

                }
                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        switch(mode)
        {
            case 0 :
            {
                ignoreChange0(s, start, count, after);
                break;
            }
            case 1 :
            {
                ignoreChange1(s, start, count, after);
                break;
            }
            default:
            {
                ignoreChange2(s, start, count, after);
                break;
            }
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {

        switch(mode)
        {
            case 0 :
            {
                ignoreChange3(s, start, before, count);
                break;
            }
            case 1 :
            {
                ignoreChange4(s, start, before, count);
                break;
            }
            default:
            {
                ignoreChange5(s, start, before, count);
                break;
            }
        }
    }
}
