package acc.db.accapp;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbsqlserver.ArbDbCursor;

@RunWith(RobolectricTestRunner.class)
public class ProbeMatpeopleTest {
    static String rows(String sql) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        StringBuilder b = new StringBuilder();
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) { for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getStr(i)).append(','); b.append(" | "); c.moveToNext(); }
        } finally { c.close(); }
        return b.toString();
    }
    @Test
    public void probe() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        for (String t : new String[]{"Groups", "Taxes", "Stores", "Prices", "Parts", "Materials", "Customers", "BillsPatterns", "TransferPatterns", "AssemblePatterns", "Employees", "Shifts", "Users", "Cost"})
            System.out.println("PROBE " + t + ": " + rows("select GUID, Code, Name from " + t));
        System.out.println("PROBE opts maxUsers=" + AppOptions.getMaxUsers() + " useTax=" + AppOptions.useTax + " appType=" + AppStorage.appType + " stock=" + AppOptions.stockEnabled);
    }
}
