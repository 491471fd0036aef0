package acc.db.accapp;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScratchErrShadow.class, instrumentedPackages = {"arb.mhm.arbstandard"})
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PrintingProbeTest {
    static void sql(String s) {
        try { AppContext.getDatabase().execSQL(s); } catch (Exception e) { System.out.println("PROBE sqlfail " + s + " " + e); }
    }
    @Test
    public void previews() throws Exception {
        String[][] styles = {{"Bill", "D6E4F5"}, {"Bill_a4", "D8F0D8"}, {"Pos_sales", "D6E4F5"}, {"Pos", "E4DCF5"}, {"Pos_sales_a4", "D8F0D8"}, {"Pos_a4", "E8F0C8"}, {"Order", "F8E2C8"}, {"Order_a4", "F0D8D8"}};
        for (String[] st : styles) {
            Bitmap bm = Bitmap.createBitmap(120, 170, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas c = new android.graphics.Canvas(bm);
            c.drawColor(0xFF000000 | Integer.parseInt(st[1], 16));
            android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFF202020); p.setTextSize(15); p.setTextAlign(android.graphics.Paint.Align.CENTER);
            c.drawText(st[0], 60, 90, p);
            java.io.FileOutputStream out = new java.io.FileOutputStream("/work/main/src/main/assets/view/" + st[0] + ".jpg");
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out); out.close();
        }
    }

    @Test
    public void style() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        android.content.Intent i = new android.content.Intent(main, StylePrint.class);
        i.putExtra("typeReport", "Bill"); i.putExtra("fileReport", "Bill"); i.putExtra("isLatin", false);
        StylePrint sp = org.robolectric.Robolectric.buildActivity(StylePrint.class, i).setup().get();
        AppTestSupport.idle(300);
        android.widget.LinearLayout v = sp.findViewById(R.id.print_views);
        System.out.println("PROBE style children=" + v.getChildCount() + " msg=" + sp.findViewById(R.id.message_card).getVisibility() + " texts=" + AppTestSupport.texts(sp.getWindow().getDecorView()).replace('\n','|'));
        if (v.getChildCount() > 0) { System.out.println("PROBE tag=" + v.getChildAt(0).getTag()); v.getChildAt(0).performClick(); AppTestSupport.idle(300); }
        java.io.File f = new java.io.File(AppStorage.getInternalFilesDir(main), StoragePaths.getDatabaseFolder() + "reports/Bill.rpg");
        System.out.println("PROBE file=" + f + " exists=" + f.exists() + " finishing=" + sp.isFinishing());
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    static String seedBill() throws Exception {
        String cur = DocTestSupport.queryRow("select GUID from Currency limit 1");
        String grp = "71111111-2222-3333-4444-555555555555"; sql("insert into Groups (Number, GUID, Code, Name, LatinName) values (1, '" + grp + "', '1', 'Drinks', 'Drinks')");
        String st = DocTestSupport.queryRow("select GUID from Stores limit 1");
        String bp = "31111111-2222-3333-4444-555555555555", m = "21111111-2222-3333-4444-555555555555", b = "51111111-2222-3333-4444-555555555555";
        sql("insert into BillsPatterns (Number, GUID, Code, Name, LatinName, BillType, Type, IsView) values (1, '" + bp + "', 'S', 'Sales', 'Sales', 1, 1, 1)");
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID, Unity) values (1, '" + m + "', '100', 'Tea', 'Tea', 1, '" + grp + "', 'pc')");
        sql("insert into Bills (Number, GUID, Date, DateTime, BillsPatternsGUID, CurrencyGUID, CurrencyVal, StoreGUID, Total, TotalMats, TotalFinal, TotalNet, QtyItems) values (7, '" + b + "', '2024-05-01', '2024-05-01 10:00:00', '" + bp + "', '" + cur + "', 1, '" + st + "', 15, 15, 15, 15, 3)");
        sql("insert into BillItems (GUID, Number, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values ('61111111-2222-3333-4444-555555555555', 1, '" + b + "', '" + m + "', 3, 5, 15, 15)");
        for (String c : new String[]{"Date","DateTime","CustGUID","EntryGUID","BillsPatternsGUID","CustAccGUID","PayType","Total","Disc","Extra","Tax","PayCash","PayBank","CurrencyGUID","CurrencyVal"}) sql("alter table Customers drop column " + c);
        return b;
    }

    @Test
    public void pdf() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        String b = seedBill();
        AppStorage.createDefaultPaths(false);
        BillPrinter p = new BillPrinter();
        p.transferGuid = "00000000-0000-0000-0000-000000000000";
        p.billGuid = b; p.copyCount = -1; p.styleIndex = 0; p.showLogo = true;
        p.context = main; p.printName = "Bill7"; p.printerName = ""; p.isPreview = false;
        p.getBitmaps(3);
        java.io.File f = new java.io.File(AppStorage.getInternalFilesDir(main), StoragePaths.getDatabaseFolder() + "documents/Bill7.pdf");
        System.out.println("PROBE pdf=" + f + " exists=" + f.exists() + " len=" + f.length());
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("PROBE share=" + next + (next == null ? "" : " " + next.getExtras()));
        BillPrinter p2 = new BillPrinter();
        p2.transferGuid = "00000000-0000-0000-0000-000000000000";
        p2.billGuid = b; p2.copyCount = -1; p2.styleIndex = 0; p2.showLogo = true;
        p2.context = main; p2.printName = "Print";
        p2.getBitmaps(2);
        System.out.println("PROBE pm=" + main.getSystemService("print"));
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    @Test
    public void general() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        arb.mhm.arbsqlserver.ArbDbCursor c = AppContext.getDatabase().memoryQuery(2);
        c.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "TypeReport");
        c.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.DateTime, "DateFrom");
        c.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "Field0");
        c.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "Field1");
        c.moveToFirst(); c.SetValue("TypeReport", "Sales report"); c.SetValue("DateFrom", "2024-05-01"); c.SetValue("Field0", "Tea"); c.SetValue("Field1", "15"); c.moveToNext(); c.SetValue("Field0", "Cake"); c.SetValue("Field1", "7");
        c.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "FieldTotal0");
        c.moveToFirst(); c.SetValue("FieldTotal0", "22");
        app.print.TotalColumn[] h = new app.print.TotalColumn[2];
        for (int i = 0; i < 2; i++) { h[i] = new app.print.TotalColumn(); h[i].fieldName = "Field" + i; h[i].caption = i == 0 ? "Item" : "Amount"; h[i].hasValue = true; h[i].widthRatio = i == 0 ? 2 : 1; }
        app.print.TotalColumn[] t = new app.print.TotalColumn[1]; t[0] = new app.print.TotalColumn(); t[0].fieldName = "FieldTotal0"; t[0].caption = "Total"; t[0].hasValue = true;
        for (int size : new int[]{2, -1}) {
            app.print.ReportPrinter2 rp = new app.print.ReportPrinter2(c, "ReportGeneral", false, size, 0, false);
            rp.headerCells = h; rp.summaryCells = t;
            Bitmap[] pages = rp.printPages();
            System.out.println("PROBE general size=" + size + " pages=" + (pages == null ? null : pages.length) + " file=" + rp.fileName);
            if (pages != null) { java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/printing2-general" + size + ".png"); pages[0].compress(Bitmap.CompressFormat.PNG, 100, out); out.close(); }
        }
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    @Test
    public void preview() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        String b = seedBill();
        AppStorage.createDefaultPaths(false);
        AppState.printManager.printDocument(main, b, "00000000-0000-0000-0000-000000000000", 2, false, AppContext.currentUserGuid, false, true, false, null, 1);
        AppTestSupport.idle(2000);
        android.app.Dialog d = AppTestSupport.showingDialog();
        System.out.println("PROBE dialog=" + d + " texts=" + DocTestSupport.dialogText().replace('\n','|'));
        if (d != null) {
            android.view.ViewGroup bottom = d.findViewById(R.id.ll_print_bottom);
            System.out.println("PROBE bottom children=" + (bottom == null ? null : bottom.getChildCount()));
            d.findViewById(R.id.btn_mail).performClick();
            AppTestSupport.idle(2000);
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            System.out.println("PROBE mail share=" + next);
            d.findViewById(R.id.btn_bluetooth).performClick();
            AppTestSupport.idle(2000);
            next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            System.out.println("PROBE bt share=" + next + (next == null ? "" : " " + next.getExtras()));
            d.findViewById(R.id.btn_print).performClick();
            AppTestSupport.idle(3000);
            System.out.println("PROBE after print dialog=" + DocTestSupport.dialogText().replace('\n','|') + " toast=" + DocTestSupport.toast());
        }
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    static String[] listen(java.io.ByteArrayOutputStream got) throws Exception {
        java.net.ServerSocket server = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> { while (!server.isClosed()) { try (java.net.Socket s = server.accept()) { byte[] buf = new byte[8192]; int n; java.io.InputStream in = s.getInputStream(); while ((n = in.read(buf)) > 0) { synchronized (got) { got.write(buf, 0, n); } } } catch (Exception e) { } } });
        t.setDaemon(true); t.start();
        return new String[]{"127.0.0.1:" + server.getLocalPort()};
    }

    @Test
    public void kitchen() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        seedBill();
        java.io.ByteArrayOutputStream k1 = new java.io.ByteArrayOutputStream(), k2 = new java.io.ByteArrayOutputStream();
        String a1 = listen(k1)[0], a2 = listen(k2)[0];
        String p1 = "81111111-2222-3333-4444-555555555551", p2 = "81111111-2222-3333-4444-555555555552";
        sql("insert into Printers (Number, GUID, Code, Name, Company, Contact, Server, Size, Footer, IsView) values (1, '" + p1 + "', '1', 'Grill', 1, 1, '" + a1 + "', 2, 0, 1)");
        sql("insert into Printers (Number, GUID, Code, Name, Company, Contact, Server, Size, Footer, IsView) values (2, '" + p2 + "', '2', 'Bar', 1, 1, '" + a2 + "', 2, 0, 1)");
        String pa = "91111111-2222-3333-4444-555555555551", pb = "91111111-2222-3333-4444-555555555552";
        sql("insert into Parts (Number, GUID, Code, Name, LatinName, PrinterGUID) values (1, '" + pa + "', '1', 'Grill', 'Grill', '" + p1 + "')");
        sql("insert into Parts (Number, GUID, Code, Name, LatinName, PrinterGUID) values (2, '" + pb + "', '2', 'Bar', 'Bar', '" + p2 + "')");
        String grp = "71111111-2222-3333-4444-555555555555";
        String m1 = "22111111-2222-3333-4444-555555555551", m2 = "22111111-2222-3333-4444-555555555552";
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID, Unity, PartGUID) values (2, '" + m1 + "', '201', 'Burger', 'Burger', 1, '" + grp + "', 'pc', '" + pa + "')");
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID, Unity, PartGUID) values (3, '" + m2 + "', '202', 'Juice', 'Juice', 1, '" + grp + "', 'pc', '" + pb + "')");
        String cu = "41111111-2222-3333-4444-555555555555", pp = "42111111-2222-3333-4444-555555555555", pos = "43111111-2222-3333-4444-555555555555";
        sql("insert into Customers (Number, GUID, Code, Name, LatinName, IsView) values (1, '" + cu + "', '1', 'Cash', 'Cash', 1)");
        sql("insert into PosPatterns (Number, GUID, Code, Name, LatinName, Type, IsView) values (1, '" + pp + "', '1', 'Rest', 'Rest', 0, 1)");
        sql("insert into Pos (Number, GUID, Date, DateTime, PosPatternsGUID, CustomerGUID, CurrencyVal, Total, TotalMats, TotalFinal, TotalNet, QtyItems) values (5, '" + pos + "', '2024-05-01', '2024-05-01 12:30:00', '" + pp + "', '" + cu + "', 1, 13, 13, 13, 13, 3)");
        sql("insert into PosItems (GUID, Number, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal, Printer, Notes) values ('44111111-2222-3333-4444-555555555551', 1, '" + pos + "', '" + m1 + "', 2, 5, 10, 10, 0, 'no onion')");
        sql("insert into PosItems (GUID, Number, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal, Printer) values ('44111111-2222-3333-4444-555555555552', 2, '" + pos + "', '" + m2 + "', 1, 3, 3, 3, 0)");
        PosBillPrinter pbp = new PosBillPrinter(); pbp.billGuid = pos; pbp.copyCount = 2; pbp.fontSize = 0; pbp.showHeader = false; pbp.typeMerge = 0;
        Bitmap[] pp2 = pbp.getBitmaps(1);
        System.out.println("PROBE posbill pages=" + (pp2 == null ? null : pp2.length));
        if (pp2 != null) { java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/printing2-pos.png"); pp2[0].compress(Bitmap.CompressFormat.PNG, 100, out); out.close(); }
        PrintManager2.printParts(AppState.printManager, main, pos, null, false, false, false);
        AppTestSupport.waitFor(() -> { synchronized (k1) { synchronized (k2) { return k1.size() > 1000 && k2.size() > 1000; } } }, 15000);
        AppTestSupport.idle(2000);
        System.out.println("PROBE k1=" + k1.size() + " k2=" + k2.size() + " printed=" + DocTestSupport.queryRow("select Printer from PosItems order by Number").replace('\n', ','));
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    @Test
    public void kinds() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        seedBill();
        CardPrinters card = AppTestSupport.openPart(main, "card_printers");
        for (int company = 2; company <= 4; company++) {
            card.findViewById(R.id.imgSearchRecord).performClick();
            AppTestSupport.idle(200);
            card.codeField.setText("" + company); card.nameField.setText("P" + company);
            card.companySpinner.setSelection(company); AppTestSupport.idle(200);
            card.contactSpinner.setSelection(1);
            card.serverEdit.setText("127.0.0.1");
            card.findViewById(R.id.imgSave).performClick();
            AppTestSupport.idle(800);
            card.findViewById(R.id.btn_test_print).performClick();
            AppTestSupport.idle(5000);
            System.out.println("PROBE company=" + company + " epson=" + com.epson.epos2.printer.Printer.printed + " sunmi=" + com.sunmi.peripheral.printer.SunmiPrinterService.printed + " jpos=" + jpos.POSPrinter.printed);
            System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError); arb.mhm.arbstandard.ArbGlobal.messageError = "";
        }
    }

    @Test
    public void network() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        seedBill();
        java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        Thread t = new Thread(() -> { try (java.net.Socket s = server.accept()) { byte[] buf = new byte[8192]; int n; java.io.InputStream in = s.getInputStream(); while ((n = in.read(buf)) > 0) { synchronized (got) { got.write(buf, 0, n); } } } catch (Exception e) { System.out.println("PROBE srv " + e); } });
        t.start();
        CardPrinters card = AppTestSupport.openPart(main, "card_printers");
        card.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(300);
        card.codeField.setText("1"); card.nameField.setText("Counter");
        card.companySpinner.setSelection(1); AppTestSupport.idle(200);
        card.contactSpinner.setSelection(1);
        card.serverEdit.setText("127.0.0.1:" + server.getLocalPort());
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        card.findViewById(R.id.btn_test_print).performClick();
        AppTestSupport.waitFor(() -> { synchronized (got) { return got.size() > 1000; } }, 10000);
        AppTestSupport.idle(3000);
        byte[] data; synchronized (got) { data = got.toByteArray(); }
        System.out.println("PROBE bytes=" + data.length + " head=" + (data.length > 8 ? data[0] + "," + data[1] + "," + data[2] + "," + data[3] : "") + " tail=" + (data.length > 6 ? java.util.Arrays.toString(java.util.Arrays.copyOfRange(data, data.length - 6, data.length)) : ""));
        System.out.println("PROBE dialog=" + DocTestSupport.dialogText().replace('\n','|') + " toast=" + DocTestSupport.toast());
        server.close();
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }

    @Test
    public void probe() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        System.out.println("PROBE assets=" + java.util.Arrays.toString(main.getAssets().list("")) + " reports=" + java.util.Arrays.toString(main.getAssets().list("reports")));
        System.out.println("PROBE cur=" + DocTestSupport.queryRow("select GUID, Code from Currency") + " grp=" + DocTestSupport.queryRow("select GUID from Groups") + " st=" + DocTestSupport.queryRow("select GUID from Stores"));
        String cur = DocTestSupport.queryRow("select GUID from Currency limit 1");
        String grp = "71111111-2222-3333-4444-555555555555"; sql("insert into Groups (Number, GUID, Code, Name, LatinName) values (1, '" + grp + "', '1', 'Drinks', 'Drinks')");
        String st = DocTestSupport.queryRow("select GUID from Stores limit 1");
        String bp = "31111111-2222-3333-4444-555555555555", m = "21111111-2222-3333-4444-555555555555", b = "51111111-2222-3333-4444-555555555555";
        sql("insert into BillsPatterns (Number, GUID, Code, Name, LatinName, BillType, Type, IsView) values (1, '" + bp + "', 'S', 'Sales', 'Sales', 1, 1, 1)");
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID, Unity) values (1, '" + m + "', '100', 'Tea', 'Tea', 1, '" + grp + "', 'pc')");
        sql("insert into Bills (Number, GUID, Date, DateTime, BillsPatternsGUID, CurrencyGUID, CurrencyVal, StoreGUID, Total, TotalMats, TotalFinal, TotalNet, QtyItems) values (7, '" + b + "', '2024-05-01', '2024-05-01 10:00:00', '" + bp + "', '" + cur + "', 1, '" + st + "', 15, 15, 15, 15, 3)");
        sql("insert into BillItems (GUID, Number, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values ('61111111-2222-3333-4444-555555555555', 1, '" + b + "', '" + m + "', 3, 5, 15, 15)");
        for (String c : new String[]{"Date","DateTime","CustGUID","EntryGUID","BillsPatternsGUID","CustAccGUID","PayType","Total","Disc","Extra","Tax","PayCash","PayBank","CurrencyGUID","CurrencyVal"}) sql("alter table Customers drop column " + c);
        app.print.ReportElement[] els = new app.print.ReportElement[100]; for (int i = 0; i < 100; i++) els[i] = new app.print.ReportElement();
        app.print.ReportPrinter rp = new app.print.ReportPrinter(); rp.loadReport("Bill", els, false);
        System.out.println("PROBE align=" + rp.alignment + " hdr=" + app.print.ReportPrinter.findHeaderItem(els).sizePaper + " t0=" + els[0].type + " t2=" + els[2].type + " fs=" + els[2].fontSize);
        BillPrinter p = new BillPrinter();
        p.transferGuid = "00000000-0000-0000-0000-000000000000";
        p.billGuid = b; p.copyCount = 2; p.styleIndex = 0; p.showLogo = false;
        Bitmap[] pages = p.getBitmaps(1);
        System.out.println("PROBE pages=" + (pages == null ? null : pages.length));
        if (pages != null && pages[0] != null) {
            Bitmap bm = pages[0];
            int dark = 0;
            for (int y = 0; y < bm.getHeight(); y++) for (int x = 0; x < bm.getWidth(); x++) if ((bm.getPixel(x, y) & 0xff) < 128) dark++;
            System.out.println("PROBE size=" + bm.getWidth() + "x" + bm.getHeight() + " dark=" + dark);
            java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/printing2-bill.png");
            bm.compress(Bitmap.CompressFormat.PNG, 100, out); out.close();
        }
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }
}
