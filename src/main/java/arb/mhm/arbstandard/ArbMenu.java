/*
 * Base class for a menu that subclasses fill and react to by overriding hooks. execute stores the
 * activity and anchor view, then startSetting resets rowCount, calls startMenu where the subclass
 * adds rows with addRow, and turns rowCount from the last index into a count. showChapter then
 * shows either a PopupMenu anchored to the view or a dialog whose ListView is driven by
 * AdapterMenu; clicks call back into clickMenu. checkSelect, getIcon, isBigRow and setSizeTextView
 * shape each dialog row.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbMenu {

   /**
    * Fixed capacity of 100 entries; startSetting does not clear it, so rows are overwritten from
    * index 0 on each rebuild.
    */
   private RowMenu[] rows = new RowMenu[100];

    public ArbCompatActivity act;
    public View view;
    public boolean isListMenu = true;
    /**
     * rowCount is -1 before rows are added, the last used index while startMenu runs, and the
     * number of rows after startSetting. rowSelect is the list position drawn in bold in the
     * dialog.
     */
    public int rowCount=-1,rowSelect=-1;
    /**
     * False while the dialog menu is open, set back to true when it is dismissed.
     */
    public boolean isClose = true;
    public String menu = "Menu";

    public void clickMenu(int row){
        //override
    }

    public void clickMenu(int row, String text){
        //override
    }

    /**
     * Return 1 to show the row's select mark; any other value falls through to getIcon.
     */
    public int checkSelect(int row){
        return -1;
    }

    /**
     * Return a drawable resource id to show as the row icon, or -1 to hide it.
     */
    public int getIcon(int row){
        return -1;
    }

    public void startMenu(){
        //override
    }

    public void setSizeTextView(TextView textView){
        //override
    }

    public void execute(ArbCompatActivity act, View view){
        this.act = act;
        this.view = view;
        startSetting();
    }

    /**
     * Example: startMenu calling addRow twice stores rows 0 and 1 and leaves rowCount at 1; the
     * increment then makes it 2, the count both menus use.
     */
    public void startSetting(){
        rowCount=-1;
        startMenu();

        rowCount++;
        showChapter();
    }

    public boolean isBigRow(){
        return false;
    }


    public void addRow(int row, int sID){
        addRow(row, act.getString(sID));
    }

    public void addRow(int row, String str){
        rowCount++;
        rows[rowCount] = new RowMenu(row, str);
    }

    /**
     * Uses the popup when isListMenu is set and an anchor view exists, otherwise the dialog.
     * Always returns true, even after a logged error.
     */
    private boolean showChapter() {
        try{
            if(isListMenu && view!=null) {
                showMenuList(view);
                return true;
            }

                isClose = false;
                final Dialog dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                dialog.setContentView(R.layout.arb_list_menu);

                dialog.setTitle(menu);

                dialog.setCanceledOnTouchOutside(true);


                AdapterMenu menu = new AdapterMenu();
                ListView listMenu = (ListView)dialog.findViewById(R.id.listMenu);
                listMenu.setAdapter(menu);
                listMenu.setClickable(true);
                listMenu.setCacheColorHint(Color.TRANSPARENT);

                listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> a, View v, int s, long id) {


                        // s is the list position, which matches the index in rows; both clickMenu
                        // overloads run before the dialog closes.
                        if(rows[s]==null)
                            return;
                        try{

                            clickMenu(rows[s].ID);
                            clickMenu(rows[s].ID, rows[s].Text);
                            dialog.dismiss();

                        }
                        catch(Exception ex)
                        {
                            ArbGlobal.addError("ArbStandard006",ex);
                        }

                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        isClose = true;
                    }
                });

                dialog.show();



        }
        catch(Exception ex)
        {
            ArbGlobal.addError("ArbStandard006",ex);
        }
        return true;
    }

    /**
     * Each row is added with its ID as the group id and i+1 as the item id; the click handler
     * reads the group id back, so only the one-argument clickMenu is called in popup mode.
     */
    private void showMenuList(View btn) {

        PopupMenu popup = new PopupMenu(act, btn);
        for (int i = 0; i < rowCount; i++) {
            popup.getMenu().add(rows[i].ID, (i+1), 0, rows[i].Text);
        }

        // Setting item click handler for popup menu
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    int key_option = item.getGroupId();
                    clickMenu(key_option);
                    return true;
                } catch (Exception ex) {
                    ArbGlobal.addError("ArbStandard006",ex);
                }
                return false;
            }
        });

        popup.show();
    }

    public class RowMenu
    {
        public int ID;
        public String Text;

        public RowMenu(int id, String text)
        {ID = id;Text = text;}
    }

    public class AdapterMenu extends ArbBaseAdapter {

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view through the WordView holder stored in its tag, inflating the big or
         * normal layout only for new rows.
         */
        @Override
        public View getView(int nrow, View convertView, ViewGroup parent) {
            View v = convertView;
            WordView holder;
            int ouner;
            try{


                LayoutInflater inflater = act.getLayoutInflater();
                if(convertView==null) {
                    holder=new WordView();

                    if(isBigRow())
                        v = inflater.inflate(R.layout.arb_box_menu_big, null);
                    else
                        v = inflater.inflate(R.layout.arb_box_menu, null);


                    holder.textName = (TextView)v.findViewById(R.id.textName);
                    holder.imageSelect = (ImageView)v.findViewById(R.id.imageSelect);
                    // The layout's own drawable is kept so a reused row, whose image getIcon may
                    // have replaced, can show the select mark again.
                    holder.selectImage = holder.imageSelect.getDrawable();

                    setSizeTextView(holder.textName);

                    v.setTag(holder);
                }
                else
                    holder=(WordView) v.getTag();

                if(rows[nrow]!=null)
                {
                // The else branch resets the typeface to normal because a reused view may still be
                // bold from another row.
                if(rowSelect==nrow)
                {
                    Typeface customTypeface = holder.textName.getTypeface();
                    Typeface typeface = Typeface.create(customTypeface , Typeface.BOLD);
                    holder.textName.setTypeface(typeface);
                }
                else
                    holder.textName.setTypeface(Typeface.create(holder.textName.getTypeface(), Typeface.NORMAL));
                holder.textName.setText(rows[nrow].Text);

                ouner = checkSelect(nrow);
                if(ouner==1) {
                    holder.imageSelect.setImageDrawable(holder.selectImage);
                    holder.imageSelect.setVisibility(View.VISIBLE);
                }
                else {
                    ouner = getIcon(nrow);
                    // getIcon is asked only when checkSelect is not 1; -1 hides the image with
                    // INVISIBLE, which keeps its space in the row.
                    if(ouner!=-1){
                        holder.imageSelect.setImageResource(ouner);
                        holder.imageSelect.setVisibility(View.VISIBLE);
                    }
                    else
                        holder.imageSelect.setVisibility(View.INVISIBLE);

                }

                }
                else
                {
                    holder.textName.setText("");
                }

            }
            catch(Exception ee)
            {
                ArbGlobal.addError("ArbStandard006",ee);
            }
            refreshSystem(act);
            return v;
        }

        /**
         * Holds the row's views and its original select drawable; stored as the row view's tag.
         */
        public class WordView {
            TextView textName;
            ImageView imageSelect;
            Drawable selectImage;
        }

    }
}
