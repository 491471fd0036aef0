/*
 * Backs a picker list in one of two modes, fixed by which constructor runs. In mode 0, items is a
 * built-in currency table shown by its Arabic or English name. In mode 1, items is loaded from the
 * Translation table and each row shows a name and a value with an edit icon. The count and
 * selected fields swap roles between the modes, so getCount and the highlight logic read them
 * differently. In mode 1, deletions are confirmed through showConfirm, reloadData rereads the
 * table, and refreshOnUi or refresh redraw the list.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PickerAdapter  extends BaseAdapter {
    /**
     * This field holds either activity type, but showConfirm, refreshOnUi and the mode 1 branch of
     * getView cast it to SettingRename, which only the mode 1 constructor supplies.
     */
    public final ScreenBaseActivity activity;
    /**
     * The currency constructor sets 0 and the SettingRename constructor sets 1. Every switch
     * treats any non-zero value as mode 1.
     */
    public final int mode;
    /**
     * In mode 0 this is the index of the row drawn in blue, where -1 means none. In mode 1 it is
     * the number of Translation rows loaded.
     */
    public int count;
    /**
     * In mode 0 this is the number of currency rows returned by getCount. In mode 1 it is the
     * index of the row painted with highlightColor, where -1 means none.
     */
    public int selected;
    /**
     * In mode 0 this is the text color of every row other than count. In mode 1 it is the
     * background of the selected row.
     */
    public int highlightColor;
    public PickerAdapter(ScreenBaseActivity a) {
        mode = 0;
        selected = 0;
        count = -1;
        highlightColor = Color.BLACK;
        activity = a;
        try {
            // The array has 25 slots but only indexes 0 to 19 are filled. getCount returns
            // selected, which is 20, so the null slots are never requested by the list.
            CurrencyEntry[] entries = new CurrencyEntry[25];
            items = entries;
            entries[0] = new CurrencyEntry();
            entries[0].code = "$";
            entries[0].englishName = "US Dollar";
            entries[0].arabicName = "دولار أمريكي";
            entries[0].minorEnglish = "Cent";
            entries[0].minorArabic = "سنت";
            // fraction is the number of minor units per major unit: 100 cents to the dollar here,
            // and 1000 fils to the dinar in the dinar entries.
            entries[0].fraction = 100;
            entries[1] = new CurrencyEntry();
            entries[1].code = "€";
            entries[1].englishName = "Euro";
            entries[1].arabicName = "يورو";
            entries[1].minorEnglish = "Cent";
            entries[1].minorArabic = "سنت";
            entries[1].fraction = 100;
            entries[2] = new CurrencyEntry();
            entries[2].code = "ر.س.";
            entries[2].englishName = "Saudi Riyal";
            entries[2].arabicName = "ريال سعودي";
            entries[2].minorEnglish = "Halalat";
            entries[2].minorArabic = "هللة";
            entries[2].fraction = 100;
            entries[3] = new CurrencyEntry();
            entries[3].code = "ل.ت";
            entries[3].englishName = "Turkish Lira";
            entries[3].arabicName = "ليرة تركية";
            entries[3].minorEnglish = "Piasters";
            entries[3].minorArabic = "قرش";
            entries[3].fraction = 100;
            entries[4] = new CurrencyEntry();
            entries[4].code = "د.ع";
            entries[4].englishName = "Iraq Dinar";
            entries[4].arabicName = "دينار عراقي";
            entries[4].minorEnglish = "Fils";
            entries[4].minorArabic = "فلس";
            entries[4].fraction = 1000;
            entries[5] = new CurrencyEntry();
            entries[5].code = "د.أ";
            entries[5].englishName = "Jordanian Dinar";
            entries[5].arabicName = "دينار أردني";
            entries[5].minorEnglish = "Fils";
            entries[5].minorArabic = "فلس";
            entries[5].fraction = 1000;
            entries[6] = new CurrencyEntry();
            entries[6].code = "د.هـ.";
            entries[6].englishName = "UAE Dirham";
            entries[6].arabicName = "درهم إماراتي";
            entries[6].minorEnglish = "Fils";
            entries[6].minorArabic = "فلس";
            entries[6].fraction = 100;
            entries[7] = new CurrencyEntry();
            entries[7].code = "ل.س.";
            entries[7].englishName = "Syrian Pound";
            entries[7].arabicName = "ليرة سورية";
            entries[7].minorEnglish = "Piasters";
            entries[7].minorArabic = "قرش";
            entries[7].fraction = 100;
            entries[8] = new CurrencyEntry();
            entries[8].code = "ل.ل";
            entries[8].englishName = "Lebanon Pound";
            entries[8].arabicName = "ليرة لبنانية";
            entries[8].minorEnglish = "Piastres";
            entries[8].minorArabic = "قرش";
            entries[8].fraction = 100;
            entries[9] = new CurrencyEntry();
            entries[9].code = "ر.ي.";
            entries[9].englishName = "Yemen Riyal";
            entries[9].arabicName = "ريال يمني";
            entries[9].minorEnglish = "Fils";
            entries[9].minorArabic = "هللة";
            entries[9].fraction = 100;
            entries[10] = new CurrencyEntry();
            entries[10].code = "جـ.م.";
            entries[10].englishName = "Egypt Pound";
            entries[10].arabicName = "جنيه مصري";
            entries[10].minorEnglish = "Piasters";
            entries[10].minorArabic = "قرش";
            entries[10].fraction = 100;
            entries[11] = new CurrencyEntry();
            entries[11].code = "ر.ع.";
            entries[11].englishName = "Omani Rial";
            entries[11].arabicName = "ريال عماني";
            entries[11].minorEnglish = "baizas";
            entries[11].minorArabic = "بيسة";
            entries[11].fraction = 1000;
            entries[12] = new CurrencyEntry();
            entries[12].code = "د.ك.";
            entries[12].englishName = "Kuwait Dinar";
            entries[12].arabicName = "دينار كويتي";
            entries[12].minorEnglish = "Fils";
            entries[12].minorArabic = "فلس";
            entries[12].fraction = 1000;
            entries[13] = new CurrencyEntry();
            entries[13].code = "د.ب";
            entries[13].englishName = "Bahrain Dinar";
            entries[13].arabicName = "دينار بحريني";
            entries[13].minorEnglish = "Fils";
            entries[13].minorArabic = "فلس";
            entries[13].fraction = 1000;
            entries[14] = new CurrencyEntry();
            entries[14].code = "ر.ق.";
            entries[14].englishName = "Qatar Riyal";
            entries[14].arabicName = "ريال قطري";
            entries[14].minorEnglish = "Dirhams";
            entries[14].minorArabic = "هللة";
            entries[14].fraction = 100;
            entries[15] = new CurrencyEntry();
            entries[15].code = "MYR";
            entries[15].englishName = "Malaysian ringgit";
            entries[15].arabicName = "رينجت ماليزي";
            entries[15].minorEnglish = "Sen";
            entries[15].minorArabic = "سن";
            entries[15].fraction = 100;
            entries[16] = new CurrencyEntry();
            entries[16].code = "₹";
            entries[16].englishName = "Indian rupee";
            entries[16].arabicName = "روبية هندية";
            entries[16].minorEnglish = "Paise";
            entries[16].minorArabic = "بايز";
            entries[16].fraction = 100;
            entries[17] = new CurrencyEntry();
            entries[17].code = "MAD";
            entries[17].englishName = "Moroccan Dirham";
            entries[17].arabicName = "درهم مغربي";
            entries[17].minorEnglish = "Paise";
            entries[17].minorArabic = "فلس";
            entries[17].fraction = 100;
            entries[18] = new CurrencyEntry();
            entries[18].code = "MAD";
            entries[18].englishName = "Moroccan dirham";
            entries[18].arabicName = "درهم مغربي";
            entries[18].minorEnglish = "Paise";
            entries[18].minorArabic = "فلس";
            entries[18].fraction = 100;
            entries[19] = new CurrencyEntry();
            entries[19].code = "DZD";
            entries[19].englishName = "Algerian dinar";
            entries[19].arabicName = "دينار جزائري";
            entries[19].minorEnglish = "Paise";
            entries[19].minorArabic = "فلس";
            entries[19].fraction = 100;
            // number of filled entries shown by this adapter
            selected = 20;
        } catch (Exception ex) {
            // If filling fails partway, selected keeps 0, so the mode 0 list shows no rows.
            ArbGlobal.addError("DB061", ex);
        }

    }
    /**
     * The type is Object[] because this holds CurrencyEntry[] in mode 0 and DialogTexts[] in mode
     * 1. Every read casts it to the array type of the current mode.
     */
    public Object[] items;
    /**
     * The cast sits outside the try, so a ScreenBaseActivity that is not a SettingRename throws to
     * the caller. Approve passes the action to DialogClickListener3 with code 7, and cancel uses
     * DialogButtonListener code 16.
     */
    public void showConfirm(String action) {
        SettingRename settings = (SettingRename)activity;
        try {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(settings);
            alertDialog.setMessage(settings.getLang(R.string.areYouSureDelete));
            // With cancelable off, the back key and outside taps do not close the dialog; one of
            // the two buttons must be pressed.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(settings.getLang(R.string.approve), new DialogClickListener3(this, action, 7));

            // Setting negative button
            alertDialog.setNegativeButton(settings.getLang(R.string.cancel),new DialogButtonListener(16));
            // Showing Alert Message
            AlertDialog dt = alertDialog.create();
            dt.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB029", ex);
        }
    }
    public void refreshOnUi() {
        try {
            SettingRename settings = (SettingRename)activity;
            // runOnUiThread posts DispatchRunnable code 23 to the UI thread, so this method can be
            // called from a background thread.
            settings.runOnUiThread(new DispatchRunnable(this, 23));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1236", ex);
        }
    }
    @Override
    public final int getCount() {
        // Mode 0 reports the 20 filled currency rows held in selected. Mode 1 reports the
        // Translation row count held in count.
        switch (mode) {
            case 0:
                return selected;
            default: return count;    
        }
    }
    @Override
    public final Object getItem(int position) {
        // Both modes return the boxed position rather than the row object, so callers index items
        // themselves.
        switch (mode) {
            case 0:
                return position;
            default: return position;    
        }
    }
    @Override
    public final long getItemId(int position) {
        switch (mode) {
            case 0:
                return position;
            default: return position;    
        }
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0:
                View view = convertView;
                final ScreenBaseActivity a = activity;
                try {
                    final LayoutInflater inflater = a.getLayoutInflater();
                    final CurrencyPickerRowViews holder;
                    // A new view inflates picker_textview and keeps a CurrencyPickerRowViews in
                    // its tag. A recycled view reuses that holder, which is why both text and
                    // color are set again on every call.
                    if (convertView == null) {
                        holder = new CurrencyPickerRowViews();
                        view = inflater.inflate(R.layout.picker_textview, null);
                        holder.view = (TextView) view
                                .findViewById(R.id.textView1);
                        AppContext.applyTextStyle(a, holder.view);

                        view.setTag(holder);
                    } else {
                        holder = (CurrencyPickerRowViews) view.getTag();
                    }


                    final CurrencyEntry i = ((CurrencyEntry[])items)[position];
                    if (i != null) {
                        // A numberV0 of 1 selects the Arabic name, and any other value selects the
                        // English name.
                        if (AppOptions.numberV0==1)
                            holder.view.setText(i.arabicName);
                        else holder.view.setText(i.englishName);
                    } else {
                        holder.view.setText("");
                    }
                    // Only the row at index count is blue. Since count starts at -1, no row is
                    // blue until it is set.
                    if (count==position)holder.view.setTextColor(Color.BLUE);
                    else holder.view.setTextColor(highlightColor);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB366",ex);
                }

                return view;
            default:
                try {
                    // The mode 1 branch casts the activity to SettingRename, which the mode 1
                    // constructor guarantees.
                    final LayoutInflater inflater = ((SettingRename) activity)
                            .getLayoutInflater();
                    final ItemViewHolder holder;
                    // A new view inflates picker_item and stores the title, subtitle, edit icon
                    // and container views in an ItemViewHolder tag for reuse.
                    if (convertView == null) {
                        holder = new ItemViewHolder();
                        convertView = inflater.inflate(R.layout.picker_item,
                                null);
                        holder.titleView = (TextView) convertView
                                .findViewById(R.id.textView1);
                        AppContext.applyTextStyle(holder.titleView);
                        holder.subtitleView = (TextView) convertView
                                .findViewById(R.id.text3);
                        AppContext.applyTextStyle(holder.subtitleView);
                        LinearLayout text2 = convertView
                                .findViewById(R.id.linearLayout2);

                        LinearLayout lLay3 = convertView
                                .findViewById(R.id.linearLayout3);
                        holder.iconView = convertView
                                .findViewById(R.id.editIcon);
                        holder.container = convertView
                                .findViewById(R.id.list_item_container);
    
    
                        holder.iconView.setVisibility(View.VISIBLE);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView
                                .getTag();
                    }
                    // For a Translation row, subtitle holds Name and hint holds Value. The title,
                    // which holds the GUID, is not displayed.
                    final DialogTexts invoice = ((DialogTexts[])items)[position];
                    if (invoice != null) {
                        holder.titleView.setText(invoice.subtitle);
                        holder.subtitleView.setText(((DialogTexts[])items)[position].hint);
    
                        // The position goes into the tag of both the container and the icon. Each
                        // gets a CardActionClickListener with code 4, so a click carries its row
                        // index in the clicked view's tag.
                        holder.container
                                .setTag(Integer.valueOf(position));
                        holder.container
                                .setOnClickListener(new CardActionClickListener(this, 4));
                        holder.iconView
                                .setTag(Integer.valueOf(position));
                        holder.iconView
                                .setOnClickListener(new CardActionClickListener(this, 4));
                        holder.titleView
                                .setTextColor(Color.BLACK);
                        holder.subtitleView
                                .setTextColor(Color.BLACK);


                        // The selected row gets highlightColor behind the container and both
                        // texts, and other rows get white. Setting both cases also clears colors
                        // left on a recycled view.
                        if (selected==position) {
                            holder.container
                                    .setBackgroundColor(highlightColor);
                            holder.titleView.setBackgroundColor(highlightColor);
                            holder.subtitleView.setBackgroundColor(highlightColor);
                        } else {
                            holder.container
                                    .setBackgroundColor(Color.WHITE);
                            holder.titleView.setBackgroundColor(Color.WHITE);
                            holder.subtitleView.setBackgroundColor(Color.WHITE);
                        }
                    } else {

                        // A null slot, left by a load that stopped partway, is blanked so a
                        // recycled view shows nothing stale.
                        holder.titleView.setText("");
                        holder.subtitleView.setText("");
                        holder.titleView.setTextColor(Color.BLACK);
                        holder.subtitleView.setTextColor(Color.BLACK);
                        holder.container.setBackgroundColor(Color.WHITE);
                        holder.titleView.setBackgroundColor(Color.WHITE);
                        holder.subtitleView.setBackgroundColor(Color.WHITE);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc976",ex);
                }


                return convertView;
        }
    }
    public PickerAdapter(SettingRename a) {
        mode = 1;
        count = 0;
        // WHITE is overwritten two lines down by the alternate row color, so that color is what
        // marks the selected row.
        highlightColor = Color.WHITE;
        selected = -1;
        activity = a;
        highlightColor = AppContext.getAlternateRowColor();
        // Settings are loaded before the table is read, and the constructor ends with items
        // already filled.
        AppContext.loadSettings();
        loadTranslations();
    }
    /** Reloads the Translation rows after one was deleted (DialogClickListener3 code 7). */
    public void reloadData() {
        loadTranslations();
    }
    /** Redraws the rows from `items`; called on the UI thread. */
    public void refresh() {
        notifyDataSetChanged();
    }
    /**
     * Rebuilds items from the Translation table ordered by Number. count is taken from the cursor
     * before iterating, and the array is sized to it. Each row gets GUID as title, Name as
     * subtitle and Value as hint. The caller must redraw afterwards, for example through
     * refreshOnUi.
     */
    public void loadTranslations() {
        try {
            ArbDbCursor c = null;
            String sql = "";
            try {
                sql = " select * from Translation order by Number ";
                c = AppContext.getDatabase().rawQuery(sql);
                count = c.getCountRow();
                // items is replaced before the loop starts. If a read fails midway, the remaining
                // slots stay null and getView shows them as blank rows.
                items = new DialogTexts[count];
                // i starts at -1 and is incremented at the top of the loop, so the first row lands
                // at index 0.
                int i = -1;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    i++;
                    DialogTexts[] rows = (DialogTexts[]) items;
                    DialogTexts row = new DialogTexts(0);
                    row.title = "";
                    row.subtitle = "";
                    row.hint = "";
                    rows[i] = row;
                    row.title = c.getGuid("GUID");
                    ((DialogTexts[]) items)[i].subtitle = c.getStr("Name");
                    ((DialogTexts[]) items)[i].hint = c.getStr("Value");
                    c.moveToNext();
                }
                ArbGlobal.addMes("rowCount: "+Integer.toString(count));

            } catch (Throwable e) {
                // On failure the cursor is closed and the exception rethrown for the Acc799
                // handler. A Throwable that is not an Exception passes beyond this method.
                if (c != null)
                    c.close();
                throw e;
            }
            // This closes the cursor on the success path; the catch above covers the failure path.
            if (c != null) c.close();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc799",ex);
        }
    }
    }
