package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Chart of accounts (home part "chart_accounts"): every account under its parent, depth first in
 * code order and indented by its depth (AccountTreeLoader); a "+" marks accounts that have
 * sub-accounts. Tapping an account opens its card. Same screen as ChartCost (layout chart_parts).
 */
public class ChartAccounts extends ScreenBaseActivity {

    public ListView listView;
    public final ArrayList<String> guids = new ArrayList<>();
    public final ArrayList<String> captions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart_parts);
        try {
            setLayoutColorAndLang();
            ((TextView) findViewById(R.id.chart_parts_title)).setText(getLang(R.string.chart_accounts));
            ImageView back = findViewById(R.id.chart_parts_back);
            back.setOnClickListener(v -> finish());
            listView = findViewById(R.id.chart_parts_list);
            loadTree();
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, captions));
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                Intent intent = new Intent(this, CardAccounts.class);
                intent.putExtra("GUID", guids.get(position));
                startActivity(intent);
            });
        } catch (Exception e) {
            ArbGlobal.addError("Acc800", e);
        }
    }

    /** Loads the tree from the top-level accounts (ParentGUID the zero GUID) into guids/captions. */
    public final void loadTree() throws Exception {
        AccountTreeLoader loader = new AccountTreeLoader();
        // the loader pre-increments count, so slot 0 stays empty and slots 1..count are filled
        loader.accounts = new AccountNode[AppContext.getDatabase().getCount("Accounts") + 1];
        loader.count = 0;
        loader.loadChildAccounts(0, "00000000-0000-0000-0000-000000000000");
        AccountNode[] nodes = (AccountNode[]) loader.accounts;
        boolean latin = AppContext.getNameColumn().equals("LatinName");
        for (int i = 1; i <= loader.count; i++) {
            AccountNode node = nodes[i];
            StringBuilder caption = new StringBuilder();
            for (int level = 1; level < node.depth; level++) {
                caption.append("    ");
            }
            caption.append(node.hasChildren ? "+ " : "  ");
            String name = latin && !node.latinName.equals("") ? node.latinName : node.name;
            caption.append(node.code).append(" - ").append(name);
            guids.add(node.guid);
            captions.add(caption.toString());
        }
    }
}
