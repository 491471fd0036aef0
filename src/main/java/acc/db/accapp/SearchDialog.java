/*
 * Wraps a Dialog that lists records for picking. showWithAdapter displays any adapter, with
 * optional search boxes. showSearch instead binds a database and base query, wires the add button
 * and the search box, and calls applyFilter. applyFilter adds conditions for the typed text to the
 * base query and installs a new RecordListAdapter on each call. The column and order fields must
 * be set before showSearch, because its first applyFilter call already reads them.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public final class SearchDialog {
  /**
   * This column is matched with LIKE '%text%'. An empty string leaves it out of the filter.
   */
  public String likeColumn = "";
  /**
   * This and the second and third columns are matched by exact equality with the typed text. An
   * empty string leaves a column out of the filter.
   */
  public String exactColumn = "";
  public String orderBy = "";
  public final Dialog dialog;
  /**
   * The query must already contain a WHERE clause, because applyFilter appends " and (...)"
   * directly. An example is "select * from X where 1 = 1".
   */
  public String baseQuery;
  public ArbDbSQL db = null;
  public String secondColumn = "";
  public String thirdColumn = "";
  public boolean showHeader = true;
  /**
   * This value is passed to every RecordListAdapter that applyFilter creates.
   */
  public boolean multiSelect = AppOptions.multiSelectDefault;
  public boolean searchEnabled = false;
  public boolean showExtra = true;
  public CallbackHolder helper ;

  public ItemSelectListener resultListener ;
  public InstallAndBondsCallback dataSource ;
  public final ScreenBaseActivity activity ;
  public ArbDBEditText searchEdit;
  public SearchDialog(ScreenBaseActivity parent) {
    dialog = new Dialog(parent);
    activity = parent;
  }
  public final void close() {
    try {
      dialog.dismiss();
    } catch (Exception ex) {
      ArbGlobal.addError("DB440", ex);
    }
  }

  public final void showWithAdapter(android.widget.BaseAdapter addapter, boolean cancelable) {
    Dialog d = dialog;
    try {
      // Android requires feature requests before content is set, so requestWindowFeature comes
      // ahead of setContentView.
      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
      if (AppOptions.useMainSearchLayout) d.setContentView(R.layout.search);
      else d.setContentView(R.layout.search2);
      AppContext.applyDialogStyle(d);
      AppContext.applyLayoutStyle(null, d, R.id.topBox, false);
      d.setTitle(AppContext.translate(R.string.select));
      d.setCanceledOnTouchOutside(cancelable);

      // Turning off showExtra hides only the second edit row. Disabling search hides both edit
      // rows whatever showExtra is.
      if (!showExtra) d.findViewById(R.id.editLayout2).setVisibility(View.GONE);
      if (!searchEnabled) {
        d.findViewById(R.id.editLayout).setVisibility(View.GONE);
        d.findViewById(R.id.editLayout2).setVisibility(View.GONE);
      } else {
        searchEdit = (ArbDBEditText) d.findViewById(R.id.editBod);
        // In this path, typed text goes to SwitchTextWatcher with code 3 rather than to
        // applyFilter.
        searchEdit.addTextChangedListener(new SwitchTextWatcher(this, 3));
      }

      final ListView l = (ListView) d.findViewById(R.id.listview);

      l.setAdapter(addapter);
      d.show();
    } catch (Exception ex) {
      ArbGlobal.addError("DB478", ex);
    }

  }

  /**
   * This method has no try block, so a missing view or a bad query setup throws to the caller. db
   * and baseQuery are stored first because applyFilter reads them.
   */
  public final void showSearch(ArbDbSQL dbRef, String query,boolean showAdd2) {
    db = dbRef;
    baseQuery = query;
    Dialog d = dialog;
    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (AppOptions.useMainSearchLayout) d.setContentView(R.layout.search);
    else d.setContentView(R.layout.search2);
    AppContext.applyDialogStyle(d);
    AppContext.applyLayoutStyle(null, d, R.id.topBox, false);
    d.setTitle("");
    d.setCanceledOnTouchOutside(true);
    ImageView addbtn = d.findViewById(R.id.addButton);
    addbtn.setOnClickListener(new SearchDialogClickListener(this, 0));
    // The add button is only made visible when showAdd2 is set; otherwise it keeps the visibility
    // from the layout.
    if (showAdd2) addbtn.setVisibility(View.VISIBLE);
     searchEdit = (ArbDBEditText) d.findViewById(R.id.editBod);
     searchEdit.setOnEditorActionListener(new EditorActionListener(this, 1));
     searchEdit.setOnClickListener(new SearchDialogClickListener(this, 1));
     searchEdit.addTextChangedListener(new SearchDialogFilterWatcher(this));
    // The list is first loaded unfiltered, using the base query plus any orderBy.
    applyFilter("");
    d.show();
  }

  public final void openCard(String guid, Class cls) {
    final Context a = activity;
    try {
      ArbGlobal.addMes("openCard:"+"00000000-0000-0000-0000-000000000000");
      ArbGlobal.addMes("openCard:"+guid);
      Intent appIntent = new Intent(a,cls);
      // The GUID is sent under the extra key "Name".
      appIntent.putExtra("Name",guid);
      a.startActivity(appIntent);
    } catch (Exception ex) {
      ArbGlobal.addError("DB140",ex);
    }
  }
  public final void applyFilter(String filter) {
    try {
      String query = baseQuery;
      // The condition starts with the always-false (1 = 2) so each column can add its own " or
      // (...)". For example, filter "ab'c" with likeColumn "Name" and exactColumn "Code" appends "
      // and ((1 = 2)  or (Name LIKE '%ab''c%')  or (Code = 'ab''c'))". With no column set, the
      // group stays false and no rows match.
      if (!filter.equals("")) {
        // quotes are doubled so the typed text stays inside the SQL literals
        String safeFilter = filter.replace("'", "''");
        query+= " and ((1 = 2) ";
        if (!likeColumn.equals(""))
          query+=" or ("+likeColumn+" LIKE '%"+safeFilter+"%') ";
        if (!exactColumn.equals(""))
          query+=" or ("+exactColumn+" = '"+safeFilter+"')";
        if (!secondColumn.equals(""))
          query+=" or ("+secondColumn+" = '"+safeFilter+"')";
        if (!thirdColumn.equals("")) query+=" or ("+thirdColumn+" = '"+safeFilter+"')";
        query+=")";
      }
      // ORDER BY is appended after the filter group, so baseQuery must not end with its own ORDER
      // BY.
      if (!orderBy.equals("")) query +=" order by "+orderBy;


      // A new adapter is built on every call, so the list always reflects the latest query.
      RecordListAdapter rec=new RecordListAdapter(dialog, db, query, showHeader, multiSelect,"");
      if (!showHeader) dialog.findViewById(R.id.header).setVisibility(View.GONE);


      final ListView l = dialog.findViewById(R.id.listview);

      l.setAdapter(rec);
      l.setClickable(true);
      l.setCacheColorHint(Color.TRANSPARENT);
      // Row picks from this adapter go through ActionDispatcher with code 3.
      rec.pickerHelper = new ActionDispatcher(this, 3);

    } catch (Exception ex) {
      ArbGlobal.addError("DB441", ex);
    }
  }

  /**
   * This is the same as showWithAdapter.
   */
  public final void show(android.widget.BaseAdapter adapter, boolean cancelable) {
    showWithAdapter(adapter, cancelable);
  }
}
