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
 * Cost-center tree, opened from the cost-center card (ClickActionListener 9): every visible cost
 * center listed under its parent and indented by its depth; tapping one opens its card. Same
 * screen as ChartParts (its layout chart_parts) over the Cost table.
 */
public class ChartCost extends ScreenBaseActivity {

    public ListView listView;
    public final ArrayList<String> guids = new ArrayList<>();
    public final ArrayList<String> captions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_parts);
        try {
            setLayoutColorAndLang();
            ((TextView) findViewById(R.id.chart_parts_title)).setText(getLang(R.string.buttonCostCenters));
            ImageView back = findViewById(R.id.chart_parts_back);
            back.setOnClickListener(v -> finish());
            listView = findViewById(R.id.chart_parts_list);
            loadTree();
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, captions));
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                Intent intent = new Intent(this, CardCost.class);
                intent.putExtra("GUID", guids.get(position));
                startActivity(intent);
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc801", e);
        }
    }

    /**
     * Reads the visible cost centers once and lists them depth first from the top level (a
     * parent that is missing or hidden counts as top level).
     */
    public final void loadTree() throws Exception {
        ArrayList<String[]> rows = new ArrayList<>();
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(" select GUID, Code, " + AppContext.getNameColumn()
                + " as Name, ParentGUID from Cost where IsView = 1 order by Code ");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rows.add(new String[]{cursor.getGuid("GUID"), cursor.getStr("Code"), cursor.getStr("Name"), cursor.getGuid("ParentGUID")});
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        ArrayList<String> known = new ArrayList<>();
        for (String[] row : rows)
            known.add(row[0]);
        for (String[] row : rows)
            if (!known.contains(row[3]))
                addBranch(rows, row, 0);
    }

    private void addBranch(ArrayList<String[]> rows, String[] row, int level) {
        // a row already listed is not listed again, so a parent loop cannot recur forever
        if (guids.contains(row[0]))
            return;
        StringBuilder caption = new StringBuilder();
        for (int i = 0; i < level; i++)
            caption.append("    ");
        guids.add(row[0]);
        captions.add(caption.append(row[1]).append(" - ").append(row[2]).toString());
        for (String[] child : rows)
            if (child[3].equals(row[0]))
                addBranch(rows, child, level + 1);
    }
}
