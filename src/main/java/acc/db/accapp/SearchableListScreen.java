/*
 * Base activity for a searchable list screen. onCreate inflates the find-item layout, wires the
 * close, search and clear controls, and calls setupList. setupList has the subclass fill items
 * through loadItems and then wraps them in a TreeAdapter. searchAndSelect tests the search text
 * against the adapter's rows in four passes, each looser than the last, and highlights and scrolls
 * to the first hit or clears the selection. Finish, back and quit all go through quitFinish, which
 * closes the screen and asks the main activity to reload its balance.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class SearchableListScreen extends ScreenBaseActivity
{
    /**
     * Must be filled by loadItems before setupList builds the adapter from it.
     */
    public RecordEntry[] items;

    public TreeAdapter listAdapter;
    public ArbDBEditText searchEdit;
    public String titleText = "";

    public abstract void loadItems();
    public abstract void selectItem(RecordEntry item);

    public static boolean searchAndSelect(SearchableListScreen activity)
    {
        // Rows are read from the adapter rather than from items, and only the first itemCount of
        // them are scanned.
        TreeAdapter adapter = activity.listAdapter;
        // Leading and trailing spaces are trimmed, so "  abc " searches for "abc".
        String searchText = activity.searchEdit.getText().toString().trim();
        ListView listView = adapter.listView;
        RecordEntry[] items = adapter.items;
        int itemCount = adapter.itemCount;

        try
        {
            // Exact latin name first, then partial latin name, then partial name, then partial name ignoring case
            for(int index = 0; index < itemCount; index++)
            {
                if(items[index].latinName.equals(searchText))
                {
                    adapter.selectedRow = index;
                    adapter.refresh();
                    listView.setSelection(index);
                    return true;
                }
            }

            for(int index = 0; index < itemCount; index++)
            {
                if(items[index].latinName.contains(searchText))
                {
                    adapter.selectedRow = index;
                    adapter.refresh();
                    listView.setSelection(index);
                    return true;
                }
            }

            for(int index = 0; index < itemCount; index++)
            {
                if(items[index].name.contains(searchText))
                {
                    adapter.selectedRow = index;
                    adapter.refresh();
                    listView.setSelection(index);
                    return true;
                }
            }

            // Only this last pass ignores case, and only on name: "abc" finds "ABC Store" here
            // after the case-sensitive passes have failed.
            for(int index = 0; index < itemCount; index++)
            {
                if(items[index].name.toUpperCase().contains(searchText.toUpperCase()))
                {
                    adapter.selectedRow = index;
                    adapter.refresh();
                    listView.setSelection(index);
                    return true;
                }
            }

            // With no match the old highlight is cleared rather than kept.
            adapter.selectedRow = -1;
            adapter.refresh();
            return false;
        }

        catch(Exception e)
        {
            // A row with a null latinName or name throws during the scan, and the search then
            // reports false.
            ArbGlobal.addError("DB215", e);
            return false;
        }
    }

    @Override
    public final void finish()
    {
        this.quitFinish();
    }

    @Override
    public final String getTitleHelp()
    {
        // The parent's result is discarded; the title returned is titleText, set through
        // setTitleRes.
        super.getTitleHelp();
        return this.titleText;
    }

    @Override
    public final void onBackPressed()
    {
        this.quitFinish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            this.setContentView(R.layout.activity_finditem);
            this.setLayoutColorAndLang();

            ImageView quitBtn = (ImageView)this.findViewById(R.id.finditem_img_close);
            quitBtn.setOnClickListener(new ClickHandler(this, 1));

            this.searchEdit = (ArbDBEditText)this.findViewById(R.id.finditem_edit_search);
            this.searchEdit.setOnEditorActionListener(new EditorActionListener(this, 2));

            ImageView searchBtn = (ImageView)this.findViewById(R.id.finditem_img_start_search);
            searchBtn.setImageResource(R.mipmap.ic_search);
            searchBtn.setOnClickListener(new ClickHandler(this, 0));

            ImageView clearBtn = (ImageView)this.findViewById(R.id.finditem_img_clean_search);
            clearBtn.setOnClickListener(new ActivityClickListener(this, 1));
            clearBtn.setOnLongClickListener(new LongClickConfirmListener(this, 0));

            int projectType = AppStorage.appType;

            // Project types 1, 4 and 5 show the barcode row of the layout.
            if(projectType == 1 || projectType == 5 || projectType == 4)
            {
                this.findViewById(R.id.finditem_layout_barcode).setVisibility(View.VISIBLE);
            }

            TextView titleView = (TextView)this.findViewById(R.id.finditem_text_title);
            titleView.setOnClickListener(new MenuClickListener(6));
            titleView.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            this.searchEdit.setHint(this.getLang(R.string.finditem_locale_search_hint));
            // Called last so that searchEdit already exists when setupList attaches its text
            // watcher.
            this.setupList();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("DB368", e);
        }
    }

    @Override
    public final boolean quit()
    {
        this.quitFinish();
        return true;
    }

    @Override
    public final void quitFinish()
    {
        try
        {
            // Calls super.finish because this class's finish routes back to quitFinish, so
            // this.finish here would loop.
            super.finish();
            // Sits in the same try after finish, so a failing finish skips the balance reload.
            AppContext.mainActivity.reloadBalance("quit");
        }
        catch(Exception e)
        {
            ArbGlobal.addError("DB202", e);
        }
    }

    public final void setupList()
    {
        try
        {
            ListView listView = (ListView)this.findViewById(R.id.finditem_list_items);
            this.loadItems();

            // Created after loadItems so the adapter receives the filled array.
            this.listAdapter = new TreeAdapter(this, this.items, listView);
            listView.setAdapter(this.listAdapter);

            this.listAdapter.dataSetWatcher = new ActionDispatcher(this, 5);
            this.searchEdit.addTextChangedListener(new SwitchTextWatcher(this, 4));
        }
        catch(Exception e)
        {
            ArbGlobal.addError("DB202", e);
        }
    }

    public final void setTitleRes(int resId)
    {
        // Keeps the translated title for getTitleHelp as well as showing it in the title view.
        this.titleText = AppContext.translate(resId);
        ((TextView)this.findViewById(R.id.finditem_text_title)).setText(this.titleText);
    }
}
