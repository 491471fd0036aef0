package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Parts tree, opened from the parts card: every visible part listed under its parent part and
 * indented by its depth. Tapping a part opens its card.
 */
public class ChartParts extends ScreenBaseActivity {

    public ListView listView;
    public final ArrayList<String> guids = new ArrayList<>();
    public final ArrayList<String> captions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_parts);
        try {
            setLayoutColorAndLang();
            ((TextView) findViewById(R.id.chart_parts_title)).setText(getLang(R.string.operations_parts));
            ImageView back = findViewById(R.id.chart_parts_back);
            back.setOnClickListener(v -> finish());
            listView = findViewById(R.id.chart_parts_list);
            loadTree();
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, captions));
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                Intent intent = new Intent(this, CardParts.class);
                intent.putExtra("GUID", guids.get(position));
                startActivity(intent);
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc800", e);
        }
    }

    /**
     * Reads the visible parts once and lists them depth first from the top-level parts (zero
     * parent GUID); a part whose parent is missing or hidden is listed at the top level.
     */
    public final void loadTree() throws Exception {
        ArrayList<String[]> parts = new ArrayList<>();
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(" select GUID, Code, " + AppContext.getNameColumn()
                + " as Name, ParentGUID from Parts where IsView = 1 order by Code ");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                parts.add(new String[]{cursor.getGuid("GUID"), cursor.getStr("Code"), cursor.getStr("Name"), cursor.getGuid("ParentGUID")});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        ArrayList<String> known = new ArrayList<>();
        for (String[] part : parts)
            known.add(part[0]);
        for (String[] part : parts)
            if (!known.contains(part[3]))
                addBranch(parts, part, 0);
    }

    private void addBranch(ArrayList<String[]> parts, String[] part, int level) {
        // a part that is already listed is not listed again, so a parent loop cannot recur forever
        if (guids.contains(part[0]))
            return;
        StringBuilder caption = new StringBuilder();
        for (int i = 0; i < level; i++)
            caption.append("    ");
        guids.add(part[0]);
        captions.add(caption.append(part[1]).append(" - ").append(part[2]).toString());
        for (String[] child : parts)
            if (child[3].equals(part[0]))
                addBranch(parts, child, level + 1);
    }
}
