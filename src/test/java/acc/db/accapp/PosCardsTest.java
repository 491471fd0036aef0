/*
 * Tests that drive the POS card screens through their views and then read the saved rows back with
 * SQL. Each test starts logged in and opens a card, either through AppTestSupport.openPart or
 * through the settings hub. It starts a record with add, sets the card's own fields, saves with
 * click and checks the result with one. All cards write to the same app database, so later cards
 * link to rows that earlier steps wrote: a table points to its hall and waiter, and a waiter
 * points to a POS pattern inserted by SQL.
 */
package acc.db.accapp;

import android.app.Activity;

import com.taldavik.pos.Main;

import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The POS cards: showrooms, tables, waiters, item notes, cancel reasons (home), POS patterns (settings). */
@RunWith(RobolectricTestRunner.class)
public class PosCardsTest {

    /**
     * Returns the first column of the first row as a string, or null when the query finds nothing;
     * tests use that null to show that a save wrote no row.
     */
    static String one(String sql) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        try {
            // An empty result leaves the cursor after the last row, which the next line checks
            // before reading.
            c.moveToFirst();
            return c.isAfterLast() ? null : c.getStr(0);
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            c.close();
        }
    }

    /**
     * Each click is followed by a 1200 ms idle, so the card's new-record or save work has finished
     * before the test reads the database or the latest toast.
     */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppTestSupport.idle(1200);
    }

    /** A new record, its code and name, then save. */
    static void add(NameCodeEditor card, String code, String name) {
        // The search-record icon starts a new record on the card. Saving is left to the caller,
        // who can set more fields before calling click with imgSave, as the waiter and table steps
        // do.
        click(card, R.id.imgSearchRecord);
        card.codeField.setText(code);
        card.nameField.setText(name);
    }

    @Test
    public void showroomsTablesAndWaitersCardsLinkATableToItsHallAndWaiter() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardShowrooms halls = AppTestSupport.openPart(main, "card_showrooms");
        add(halls, "1", "Garden");
        click(halls, R.id.imgSave);
        add(halls, "2", "Terrace");
        // The parent hall's GUID is read from the row the first save wrote; the check below joins
        // Showrooms to itself on ParentGUID.
        halls.parentShowroom.setGUID(one("select GUID from Showrooms where Code = '1'"));
        click(halls, R.id.imgSave);
        assertEquals("Garden", one("select p.Name from Showrooms s join Showrooms p on p.GUID = s.ParentGUID where s.Code = '2'"));

        // The waiter card needs a POS pattern to link to, so one is inserted straight into
        // PosPatterns.
        AppContext.getDatabase().execSQL("insert into PosPatterns (GUID, Code, Name, IsView) values ('B1000000-0000-4000-8000-000000000001', '1', 'Hall', 1)");
        CardWaiters waiters = AppTestSupport.openPart(main, "card_waiters");
        add(waiters, "7", "Sami");
        waiters.password.setText("123");
        waiters.waiterType.setIndex(2);
        click(waiters, R.id.imgSave);
        // The first save has no user set, so it is refused with this toast; the user and pattern
        // are then set and the save is repeated.
        assertEquals("Enter the user name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waiters.user.setGUID(AppContext.currentUserGuid);
        waiters.posPatterns.setGUID("B1000000-0000-4000-8000-000000000001");
        click(waiters, R.id.imgSave);
        assertEquals("1", one("select IsDelivery from Hosts where Code = '7'"));
        assertEquals("2", one("select Type from Hosts where Code = '7'"));
        // The password is stored in an encrypted form, so it is compared only after
        // AppContext.decrypt.
        assertEquals("123", AppContext.decrypt(one("select Password from Hosts where Code = '7'")));

        CardTables tables = AppTestSupport.openPart(main, "card_tables");
        add(tables, "12", "Table 12");
        tables.showrooms.setGUID(one("select GUID from Showrooms where Code = '2'"));
        tables.waiters.setGUID(one("select GUID from Hosts where Code = '7'"));
        tables.persons.setText("4");
        click(tables, R.id.imgSave);
        // SQLite's || joins hall name, waiter name and persons into one string, checking all three
        // links in a single query.
        assertEquals("Terrace|Sami|4", one("select s.Name || '|' || h.Name || '|' || t.Persons from Tables t join Showrooms s on s.GUID = t.ShowroomGUID join Hosts h on h.GUID = t.HostGUID where t.Code = '12'"));
    }

    @Test
    public void notesAndCancelReasonsCardsSaveTheirRows() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardNotes notes = AppTestSupport.openPart(main, "card_notes");
        add(notes, "1", "No sugar");
        notes.price.setText("0.5");
        click(notes, R.id.imgSave);
        assertEquals("No sugar|0.5", one("select Name || '|' || Price from Notes where Code = '1'"));

        CardNotesCanecl reasons = AppTestSupport.openPart(main, "card_notes_cancel");
        add(reasons, "1", "Customer left");
        click(reasons, R.id.imgSave);
        assertEquals("Customer left", one("select Name from NotesCancel where Code = '1'"));
    }

    @Test
    public void posPatternAndPosBondPatternCardsFromTheSettingsHub() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The POS pattern card links to a bills pattern, so one is inserted first.
        AppContext.getDatabase().execSQL("insert into BillsPatterns (GUID, Code, Name, BillType, Type, IsView) values ('B2000000-0000-4000-8000-000000000001', '1', 'Sales', 1, 1, 1)");
        SettingMain hub = AppTestSupport.openPart(main, "setting");
        TextPair item = new TextPair();
        item.first = hub.patternsPos;
        // The hub opens the item named by TextPair.first, here the hub's POS patterns entry, and
        // starts that card as the next activity.
        hub.clickPart(item);
        CardPosPatterns card = AppTestSupport.startNext(main);
        add(card, "1", "Counter");
        card.typeSpinner.setIndex(1);
        click(card, R.id.imgSave);
        // A save without a bills pattern writes no row, so one returns null.
        assertNull(one("select GUID from PosPatterns"));
        card.billsPatternEdit.setGUID("B2000000-0000-4000-8000-000000000001");
        // The switch is found by its column name's position in SWITCHES, so the test does not
        // depend on the order of that array.
        card.switchBoxes[java.util.Arrays.asList(CardPosPatterns.SWITCHES).indexOf("IsShowDisc")].setChecked(true);
        click(card, R.id.imgSave);
        assertEquals("Counter|1|0|1|1", one("select Name || '|' || Type || '|' || TypeMerge || '|' || IsShowDisc || '|' || IsView from PosPatterns"));

        // The same TextPair is reused to open the POS voucher patterns card from the hub.
        item.first = hub.patternsBondsPos;
        hub.clickPart(item);
        CardPosBondsPatterns bonds = AppTestSupport.startNext(main);
        add(bonds, "1", "Cash out");
        bonds.paymentRadio.setChecked(true);
        click(bonds, R.id.imgSave);
        assertEquals("Cash out|1", one("select Name || '|' || Type from PosBondsPatterns"));
    }
}
