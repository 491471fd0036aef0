package acc.db.accapp;

import android.widget.Spinner;

import com.taldavik.pos.Main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The printers card (home part card_printers) and the print settings (settings hub, "printer").
 * Pages are drawn for real (native graphics): a receipt printer on the network gets them over a
 * socket, here a listener on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintersTest {

    /** A raw-print listener on 127.0.0.1 at a free port, keeping every byte it is sent. */
    static final class PrinterListener implements AutoCloseable {
        final ServerSocket server;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        PrinterListener() throws Exception {
            this(0);
        }

        PrinterListener(int port) throws Exception {
            server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket client = server.accept()) {
                        InputStream in = client.getInputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            synchronized (received) {
                                received.write(buffer, 0, n);
                            }
                        }
                    } catch (Exception closed) {
                        // the test ended
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }

        byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        /** Waits until a whole page has come: a raster image (GS v 0) followed by the cut (ESC i). */
        byte[] awaitPage() {
            AppTestSupport.waitFor(() -> endsWithCut(bytes()), 15000);
            return bytes();
        }

        static boolean endsWithCut(byte[] data) {
            int n = data.length;
            return n > 8 && data[0] == 29 && data[1] == 118 && data[2] == 48 && data[n - 2] == 27 && data[n - 1] == 105;
        }

        @Override
        public void close() throws Exception {
            server.close();
        }
    }

    /** The first row of a query, "" when it fails. */
    static String row(String sql) {
        try {
            return DocTestSupport.queryRow(sql);
        } catch (Exception e) {
            return "";
        }
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppTestSupport.idle(100);
    }

    /** A new printer typed into the printers card and saved: company 1 (ESC/POS), network, at the address. */
    static String savePrinter(CardPrinters card, String name, String address, int paperSize) throws Exception {
        return savePrinter(card, name, address, paperSize, 0);
    }

    static String savePrinter(CardPrinters card, String name, String address, int paperSize, int model) throws Exception {
        card.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(200);
        card.codeField.setText(name.substring(0, 1));
        card.nameField.setText(name);
        select(card.companySpinner, 1);
        select(card.modelSpinner, model);
        select(card.contactSpinner, 1);
        card.serverEdit.setText(address);
        card.sizeSpinner.setIndex(paperSize);
        card.findViewById(R.id.imgSave).performClick();
        String sql = "select GUID from Printers where Name = '" + name + "'";
        // saved once the card shows the new row again (its after-save reload), so the next new record is not overwritten by it
        AppTestSupport.waitFor(() -> row(sql).equalsIgnoreCase(card.currentGuid), 15000);
        return row(sql);
    }

    @Test
    public void printersCardKeepsModelAddressAndPaperSizeAndTellsWhenNoBillCanBeItsTestPage() throws Exception {
        CardPrinters card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_printers");
        select(card.companySpinner, 2);
        assertEquals("Epson lists its models", 24, card.modelSpinner.getCount());
        select(card.companySpinner, 1);
        int escModels = card.modelSpinner.getCount();

        String guid = savePrinter(card, "Kitchen", "127.0.0.1:9100", 3, escModels - 1);
        assertEquals("1|" + (escModels - 1) + "|127.0.0.1:9100|1|3|3",
                DocTestSupport.queryRow("select Company, Model, Server, Contact, Size, Footer from Printers where GUID = '" + guid + "'"));

        // a fresh database has no bill to print the test page from
        card.findViewById(R.id.btn_test_print).performClick();
        assertTrue(DocTestSupport.dialogText(), AppTestSupport.waitFor(
                () -> DocTestSupport.dialogText().contains("There is no bill to print a test page from"), 8000));
        ((android.app.AlertDialog) AppTestSupport.showingDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // a part of the kitchen gets the printer on the parts card; the printer then can't be deleted
        CardParts parts = AppTestSupport.openPart((Main) AppContext.mainActivity, "card_parts");
        parts.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(200);
        parts.codeField.setText("1");
        parts.nameField.setText("Grill");
        parts.printer.setText("Kitchen");
        parts.findViewById(R.id.imgSave).performClick();
        assertTrue(AppTestSupport.waitFor(() -> guid.equalsIgnoreCase(row("select PrinterGUID from Parts where Name = 'Grill'")), 5000));
        parts.finish();

        card.findViewById(R.id.imgPreviousYrecord).performClick();
        ((android.app.AlertDialog) AppTestSupport.showingDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> DocTestSupport.dialogText().contains("Parts"), 3000));
        assertEquals("1", DocTestSupport.queryRow("select count(*) from Printers where GUID = '" + guid + "'"));
    }

    @Test
    public void printSettingsChooseTheBillAndOrderPrintersAndTheQrCode() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardPrinters card = AppTestSupport.openPart(main, "card_printers");
        String counter = savePrinter(card, "Counter", "127.0.0.1:9100", 2);
        String kitchen = savePrinter(card, "Kitchen", "127.0.0.1:9101", 2);
        card.finish();

        SettingPrinter screen = SettingsTest.openItem(SettingsTest.openHub(main), "printer");
        screen.printerOneEdit.setText("Counter");
        screen.printerFourEdit.setText("Kitchen");
        select(screen.qrPrintSpinner, 1);
        screen.maxQtyEdit.setText("2");
        screen.fontScaleEdit.setText("2");
        screen.spacingEdit.setText("1.5");
        screen.copiesEdit.setText("3");
        screen.minQtyEdit.setText("2");
        SettingsTest.saveAndClose(screen);

        assertEquals(counter, AppOptions.printersDef);
        assertEquals(kitchen, AppOptions.printerOrdersDef);
        assertEquals(1, SettingsActivity.indexPrintQrType);
        assertEquals(2, SettingsActivity.countPrintOrder);
        assertEquals("2", SettingsTest.stored("countPrintOrder"));
        assertEquals("3", SettingsTest.stored("printCopiesCount"));

        // opened again, the screen shows what was saved
        SettingPrinter again = SettingsTest.openItem(SettingsTest.openHub(main), "printer");
        assertEquals(counter, again.printerOneEdit.getGUID());
        assertEquals(1, again.qrPrintSpinner.getIndex());
        // zoom and line spacing, copies and print count each keep their own entry
        assertEquals(2.0, again.fontScaleEdit.getDouble(), 0);
        assertEquals(1.5, again.spacingEdit.getDouble(), 0);
        assertEquals(3, again.copiesEdit.getInt());
        assertEquals(2, again.minQtyEdit.getInt());
    }

    @Test
    public void theFindButtonListsThePairedBluetoothPrintersAndTakesTheChosenAddress() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        new MainMenu().clickMenu(11); // the main menu's printers row
        CardPrinters card = AppTestSupport.startNext(main);
        shadowOf(card.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(printer));

        select(card.companySpinner, 1);
        select(card.contactSpinner, 0);
        card.findViewById(R.id.btn_find_printer).performClick();
        android.widget.ListView devices = AppTestSupport.showingDialog().findViewById(R.id.txtChildPrice);
        assertEquals("Receipt printer\n00:11:22:AA:BB:CC", devices.getAdapter().getItem(0));
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals("00:11:22:AA:BB:CC", card.serverEdit.getStr());
        assertNull(AppTestSupport.showingDialog());
    }

    @Test
    public void aPictureTallerThanOneBandPrintsEveryRowAfterEachBandsHeader() {
        app.printer.BitmapEncoder encoder = new app.printer.BitmapEncoder();
        java.util.ArrayList<byte[]> rows = new java.util.ArrayList<>();
        for (int i = 0; i < 2301; i++) {
            rows.add(new byte[]{1, (byte) (i / 100)});
        }
        encoder.lastColumn = 1;
        byte[] out = encoder.buildBandCommands(rows);
        // 2300 rows of two bytes after the first header, then the second header and the last row
        assertEquals(22, out[8 + 2299 * 2 + 1]);
        assertArrayEquals(new byte[]{29, 118, 48, 0, 2, 0, 1, 0, 1, 23}, java.util.Arrays.copyOfRange(out, 8 + 2300 * 2, out.length));
    }
}
