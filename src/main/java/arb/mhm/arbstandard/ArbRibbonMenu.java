/*
 * A LinearLayout that inflates the menu layout into itself and slides its inner menu view in and
 * out with two animations. showMenu and hideMenu set visibility and start the matching animation,
 * toggleMenu picks one from the current visibility, and HideMenu hides only when the panel is
 * showing.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ArbRibbonMenu extends LinearLayout
{
    private LinearLayout menu;

    public ArbRibbonMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try
        {
            LayoutInflater.from(getContext()).inflate(R.layout.arb_include_menu, this, true);
        }
        catch (Exception e)
        {
        }
        menu = findViewById(R.id.menu);
    }

    public ListView GetList()
    {
        // Looks the list up on every call rather than keeping a reference.
        return findViewById(R.id.list_menu);
    }

    /**
     * Returns false when the menu is already gone and true after hiding it, so a caller can tell
     * whether anything changed.
     */
    public boolean HideMenu()
    {
        if (menu.getVisibility() == View.GONE)
            return false;
        else
        {
            hideMenu();
            return true;
        }
    }

    public void hideMenu()
    {
        menu.setVisibility(View.GONE);
        menu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_to));
    }

    public void showMenu()
    {
        menu.setVisibility(View.VISIBLE);
        menu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.arb_ribbon_menu_from));
    }

    public void toggleMenu()
    {
        if (menu.getVisibility() == View.GONE)
            showMenu();
        else
            hideMenu();
    }
}
