/*
 * Full-screen display of up to 21 numbers from the RoleSystem table whose State is 0, newest
 * first, optionally beside a PosScreen session. onCreate maps 21 slot holders to fixed TextViews
 * and container layouts, picks sizes and colours, and schedules a delayed task through a Handler
 * on the UI thread. refreshRoleList is static and takes the screen as self; it queries the table,
 * rewrites every slot, sets slot visibility, plays a sound when the newest number changes and
 * flips the newest slot's colours. It shares lastAnnounced and blinkState with the screen, so
 * these fields carry state from one refresh to the next.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

public class RoleSystemScreen extends PosHostActivity {

    /**
     * Created and shown in onCreate in both layouts, and dismissed in onDestroy.
     */
    public PosScreen consumerSession;
    /**
     * Cleared in onDestroy before the session is dismissed.
     */
    public boolean active=true;
    /**
     * Exactly 21 holders; context holds a slot's TextView and owner holds its LinearLayout. Index
     * 0 is the newest number, shown in the number20 view.
     */
    public InstallAndBondsCallback[] rowViews;
    public TextView mainNumberView,secondNumberView;
    /**
     * Starts as "0", the same text refreshRoleList uses when no slot is filled, so an empty first
     * refresh plays no sound.
     */
    public String lastAnnounced="0";
    public boolean blinkState =true;
    /**
     * Read from settings in onCreate; refreshRoleList alternates the newest slot between
     * normalColor and highlightColor.
     */
    public int normalColor,highlightColor, headerColor;

    /**
     * Must run where the views may be touched, since it sets text, visibility and colours on
     * self's slot views.
     */
    public static void refreshRoleList(final RoleSystemScreen self) {
        try {
            String mSel;
            // Both dialects cap the result at 21 rows, which matches the 21-entry listStr array;
            // more rows would overrun it.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                mSel = " select ";
                mSel += " top 21";
            } else {
                mSel = " select ";
            }
            // NumberDay comes from the Pos bill and falls back to TicketItems.Number for ticket
            // entries; Code comes from the ticket, or is empty.
            mSel += " Coalesce(Tickets.Code, '') as Code," +
                    " Coalesce(Pos.NumberDay, TicketItems.Number) as NumberDay," +
                    " RoleSystem.DateTime from RoleSystem " +
                    " left join TicketItems on TicketItems.GUID = RoleSystem.GUID " +
                    " left join Tickets on Tickets.GUID = TicketItems.TicketGUID " +
                    " left join Pos on (Pos.GUID = RoleSystem.GUID) and (Pos.IsRecycleBin = 0) and (Pos.StateBill = 2) ";
            // These Pos conditions sit inside the LEFT JOIN's ON clause, so a RoleSystem row whose
            // bill fails them is kept, just with NULL Pos columns.
            if (!SettingsActivity.isShowPostedBillRole) {
                mSel += " and (Pos.IsExport = 0) ";
            }
            // typeRoleSystem is offset by one, so 0 adds no filter and, for example, 2 keeps only
            // TypeBill 1.
            if (SettingsActivity.typeRoleSystem > 0) {
                mSel += " and (Pos.TypeBill = " + Integer.toString(SettingsActivity.typeRoleSystem -1) + ") ";
            }
            mSel = mSel +" left join PosPatterns on (PosPatterns.GUID = Pos.PosPatternsGUID) " +
                    " where (RoleSystem.State = 0) ";
            // The branch filter sits in WHERE and so drops rows that have no matching PosPatterns
            // row; it is added only when branchGuid differs from the zero-GUID literal.
            if (! AppStorage.settings.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                mSel += " and (PosPatterns.BranchGUID = '" + AppStorage.settings.branchGuid + "') ";
            }
            mSel += " order by RoleSystem.DateTime DESC ";
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                mSel += " LIMIT 21";
            }
            ArbDbCursor tablecursor = null;
            int posIndex=-1;
            // Every slot starts as index 0 with empty text, which later marks it as unused.
            IndexedText listStr[] = new IndexedText[21];
            for(int i=0;i<listStr.length;i++) {
                IndexedText newStr = new IndexedText();
                newStr.index = 0;
                newStr.text = "";
                listStr[i]=newStr;
            }
            try {
                tablecursor = AppContext.getDatabase().rawQuery(mSel);
                tablecursor.moveToFirst();
                // posIndex starts at -1, so the first row fills slot 0 and the newest number lands
                // in slot 0.
                while (!tablecursor.isAfterLast()) {
                    posIndex++;
                    listStr[posIndex].index = tablecursor.getInt("NumberDay");
                    listStr[posIndex].text = tablecursor.getStr("Code");
                    tablecursor.moveToNext();
                }
            }
            finally {
                if (tablecursor!=null) tablecursor.close();
            }
            String newStr = "";
            for(int i=0;i<listStr.length;i++) {
                newStr = AppState.formatNumberDay(listStr[i].index);
                // Each of the 52 strings in AppState.letters is removed from the formatted number
                // before the ticket code, if any, is put in front.
                for (int j = 0; j < 52; j++) {
                    newStr = newStr.replace(AppState.letters[j], "");
                }
                if (!listStr[i].text.equals("")) {
                    newStr = listStr[i].text + newStr;
                }
                ((TextView)self.rowViews[i].context).setText(newStr);
                // An unused slot only has its text hidden; its container keeps the visibility it
                // had before.
                if (listStr[i].index == 0) {
                    ((TextView)self.rowViews[i].context).setVisibility(View.INVISIBLE);
                    continue;
                }
                // Slots from maximumRoleSystem2 upward are collapsed; with a limit of 5, slots 0
                // to 4 can show and 5 to 20 are hidden. In the POS layout two slots share one
                // container, so collapsing one also hides its partner.
                if (SettingsActivity.maximumRoleSystem2 <= i) {
                    ((TextView)self.rowViews[i].context).setVisibility(View.INVISIBLE);
                    ((LinearLayout)self.rowViews[i].owner).setVisibility(View.GONE);
                    continue;
                }
                ((TextView)self.rowViews[i].context).setVisibility(View.VISIBLE);
                ((LinearLayout)self.rowViews[i].owner).setVisibility(View.VISIBLE);
            }
            // Takes the first filled slot, which is the newest: code "A" with number 12 gives
            // "A-12", and no code gives "12".
            newStr = "0";
            for(int i=0;i<listStr.length;i++) {
                if (listStr[i].index == 0) continue;
                newStr = Integer.toString(listStr[i].index);
                if (!listStr[i].text.isEmpty()) {
                    newStr = listStr[i].text + "-" + newStr;
                }
                break;
            }
            // The sound plays only when the newest number differs from the last one announced;
            // printerModel 1 selects a different sound.
            if (!newStr.equals(self.lastAnnounced)) {
                self.lastAnnounced = newStr;
                if (SettingsActivity.printerModel == 1) {
                    DispatchRunnable.playOnce(self, R.raw.diing_dong_final);
                } else {
                    DispatchRunnable.playOnce(self, R.raw.numbervoice8);
                }
            }
            // alternate the colours of the newest number on each refresh
            self.blinkState = ! self.blinkState;
            // With blinkState true the slot shows black text on normalColor; otherwise white text
            // on highlightColor.
            if (self.blinkState) {
                ((TextView)self.rowViews[0].context).setTextColor(Color.BLACK);
                ((TextView)self.rowViews[0].context).setBackgroundColor(self.normalColor);
            } else {
                ((TextView)self.rowViews[0].context).setTextColor(Color.WHITE);
                ((TextView)self.rowViews[0].context).setBackgroundColor(self.highlightColor);
            }
        } catch (Exception ex) {
            // After logging, a connection error message is shown only when the device reports no
            // connection.
            ArbGlobal.addError("Acc1202", ex);
            try {
                if (!AppContext.isConnected(self)) {
                    self.showMes(R.string.connerror);
                }
            } catch (Exception ex2) {
                ArbGlobal.addError("Acc1203", ex2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Colours are read from settings once here, so later changes to these settings take
            // effect only when the screen is recreated.
            normalColor= ArbConvert.getColorHexTrans(SettingsActivity.colorGreen);
            highlightColor= ArbConvert.getColorHexTrans(SettingsActivity.colorBlue);
            headerColor = ArbConvert.getColorHexTrans(SettingsActivity.colorLightGray);
            // The combined layout holds a POS area next to the list; the other layout holds only
            // the list and also has number0data.
            if (SettingsActivity.isShowPosScreen) {
                setContentView(R.layout.pos_and_role_screen);
            } else {
                setContentView(R.layout.role_only_screen);
            }
            setLayoutColorAndLang();
            findViewById(R.id.theLeftRoleSystem).setVisibility(View.VISIBLE);
            if (SettingsActivity.isShowPosScreen) {
                consumerSession = new PosScreen();
                consumerSession.show(this, null, "Consumer");
            } else {
                consumerSession = new PosScreen();
                consumerSession.show(this, null, "Consumer");
            }
            // Holders are created before any view lookup so every index can take a TextView; slot
            // i maps to view number(20 - i).
            rowViews = new InstallAndBondsCallback[21];
            for (int i = 0; i < rowViews.length; i++) {
                rowViews[i] = new InstallAndBondsCallback();
            }
            rowViews[20].context = (TextView) findViewById(R.id.number0);
            rowViews[19].context = (TextView) findViewById(R.id.number1);
            rowViews[18].context = (TextView) findViewById(R.id.number2);
            rowViews[17].context = (TextView) findViewById(R.id.number3);
            rowViews[16].context = (TextView) findViewById(R.id.number4);
            rowViews[15].context = (TextView) findViewById(R.id.number5);
            rowViews[14].context = (TextView) findViewById(R.id.number6);
            rowViews[13].context = (TextView) findViewById(R.id.number7);
            rowViews[12].context = (TextView) findViewById(R.id.number8);
            rowViews[11].context = (TextView) findViewById(R.id.number9);
            rowViews[10].context = (TextView) findViewById(R.id.number10);
            rowViews[9].context = (TextView) findViewById(R.id.number11);
            rowViews[8].context = (TextView) findViewById(R.id.number12);
            rowViews[7].context = (TextView) findViewById(R.id.number13);
            rowViews[6].context = (TextView) findViewById(R.id.number14);
            rowViews[5].context = (TextView) findViewById(R.id.number15);
            rowViews[4].context = (TextView) findViewById(R.id.number16);
            rowViews[3].context = (TextView) findViewById(R.id.number17);
            rowViews[2].context = (TextView) findViewById(R.id.number18);
            rowViews[1].context = (TextView) findViewById(R.id.number19);
            rowViews[0].context = (TextView) findViewById(R.id.number20);
            // In the POS layout, slots 1 to 20 are paired two per container from random10 to
            // random19, and slot 0 alone uses random20.
            if (SettingsActivity.isShowPosScreen) {
                rowViews[20].owner = (LinearLayout) findViewById(R.id.random10);
                rowViews[19].owner = (LinearLayout) findViewById(R.id.random10);
                rowViews[18].owner = (LinearLayout) findViewById(R.id.random11);
                rowViews[17].owner = (LinearLayout) findViewById(R.id.random11);
                rowViews[16].owner = (LinearLayout) findViewById(R.id.random12);
                rowViews[15].owner = (LinearLayout) findViewById(R.id.random12);
                rowViews[14].owner = (LinearLayout) findViewById(R.id.random13);
                rowViews[13].owner = (LinearLayout) findViewById(R.id.random13);
                rowViews[12].owner = (LinearLayout) findViewById(R.id.random14);
                rowViews[11].owner = (LinearLayout) findViewById(R.id.random14);
                rowViews[10].owner = (LinearLayout) findViewById(R.id.random15);
                rowViews[9].owner = (LinearLayout) findViewById(R.id.random15);
                rowViews[8].owner = (LinearLayout) findViewById(R.id.random16);
                rowViews[7].owner = (LinearLayout) findViewById(R.id.random16);
                rowViews[6].owner = (LinearLayout) findViewById(R.id.random17);
                rowViews[5].owner = (LinearLayout) findViewById(R.id.random17);
                rowViews[4].owner = (LinearLayout) findViewById(R.id.random18);
                rowViews[3].owner = (LinearLayout) findViewById(R.id.random18);
                rowViews[2].owner = (LinearLayout) findViewById(R.id.random19);
                rowViews[1].owner = (LinearLayout) findViewById(R.id.random19);
                rowViews[0].owner = (LinearLayout) findViewById(R.id.random20);
                mainNumberView = findViewById(R.id.number20data);
            } else {
                // In the list-only layout each slot i has its own container random(20 - i), and
                // secondNumberView is set, which the POS layout leaves null.
                rowViews[20].owner = (LinearLayout) findViewById(R.id.random0);
                rowViews[19].owner = (LinearLayout) findViewById(R.id.random1);
                rowViews[18].owner = (LinearLayout) findViewById(R.id.random2);
                rowViews[17].owner = (LinearLayout) findViewById(R.id.random3);
                rowViews[16].owner = (LinearLayout) findViewById(R.id.random4);
                rowViews[15].owner = (LinearLayout) findViewById(R.id.random5);
                rowViews[14].owner = (LinearLayout) findViewById(R.id.random6);
                rowViews[13].owner = (LinearLayout) findViewById(R.id.random7);
                rowViews[12].owner = (LinearLayout) findViewById(R.id.random8);
                rowViews[11].owner = (LinearLayout) findViewById(R.id.random9);
                rowViews[10].owner = (LinearLayout) findViewById(R.id.random10);
                rowViews[9].owner = (LinearLayout) findViewById(R.id.random11);
                rowViews[8].owner = (LinearLayout) findViewById(R.id.random12);
                rowViews[7].owner = (LinearLayout) findViewById(R.id.random13);
                rowViews[6].owner = (LinearLayout) findViewById(R.id.random14);
                rowViews[5].owner = (LinearLayout) findViewById(R.id.random15);
                rowViews[4].owner = (LinearLayout) findViewById(R.id.random16);
                rowViews[3].owner = (LinearLayout) findViewById(R.id.random17);
                rowViews[2].owner = (LinearLayout) findViewById(R.id.random18);
                rowViews[1].owner = (LinearLayout) findViewById(R.id.random19);
                rowViews[0].owner = (LinearLayout) findViewById(R.id.random20);
                mainNumberView = findViewById(R.id.number20data);
                secondNumberView = findViewById(R.id.number0data);
            }
            // Every slot but the newest starts collapsed; refreshRoleList shows them as numbers
            // arrive.
            for (int i = 1; i < rowViews.length; i++) {
                ((LinearLayout)rowViews[i].owner).setVisibility(View.GONE);
            }
            LinearLayout linear = findViewById(R.id.headerRight);
            linear.setBackgroundColor(headerColor);
            linear.setOnLongClickListener(new ItemLongClickListener(this, 20));
            {
                // The value is saved only when it changes; RoleSystem stores 2 in the same field.
                if (AppOptions.indexRunActivity != 1) {
                    AppOptions.indexRunActivity = 1;
                    AppOptions.saveSettings();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc690", ex);
        }
        // Kept in a separate try so a failure above is logged on its own; if mainNumberView was
        // never found, this block throws and logs as well.
        try {
            int textSize;
            // The current typeface is reused so setting bold keeps the layout's font family.
            Typeface font = mainNumberView.getTypeface();
            // The base size grows by 5 for each slot under ten allowed, e.g. Medium with
            // maximumRoleSystem2 = 6 gives 33 + 4 × 5 = 53.
            if (AppOptions.screenSize == Size.Small) textSize = 25;
            else if (AppOptions.screenSize == Size.Medium) textSize = 33;
            else textSize = 41;
            // A maximum of 10 or more gives c ≤ 0, so the base size is left as it is.
            int c = 10 - SettingsActivity.maximumRoleSystem2;
            if (c > 0) {
                textSize += c * 5;
            }
            for (int i = 0; i < rowViews.length; i++) {
                ((TextView)rowViews[i].context).setTextSize(textSize);
            }
            mainNumberView.setTextSize(textSize);
            mainNumberView.setTypeface(font, Typeface.BOLD);
            if (secondNumberView != null) {
                secondNumberView.setTextSize(textSize);
                secondNumberView.setTypeface(font, Typeface.BOLD);
            }
            for (int i = 0; i < rowViews.length; i++) {
                ((TextView)rowViews[i].context).setTypeface(font, Typeface.BOLD);
            }
            ((TextView)rowViews[0].context).setTextColor(Color.WHITE);
            ((TextView)rowViews[0].context).setBackgroundColor(Color.BLUE);
            // The newest slot is enlarged: 53 becomes 63 in the POS layout, or 318 (six times) in
            // the list-only layout.
            if (SettingsActivity.isShowPosScreen) {
                ((TextView)rowViews[0].context).setTextSize(textSize + 10);
            } else {
                ((TextView)rowViews[0].context).setTextSize(textSize * 6);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc690", ex);
        }
        // Created on the UI thread in onCreate, so the Handler posts to the main looper even
        // though the Timer fires on its own thread.
        Handler handler = new Handler();
        // The delay is timerScreenSaver multiplied by 100, e.g. a setting of 50 gives 5000.
        DispatchRunnable.scheduleOnce(new Timer(), new DelayedPostTask(this, handler, 6), SettingsActivity.timerScreenSaver * 100);
        enableImmersiveMode();
    }

    @Override
    public void onDestroy() {
        try {
            // If dismissing the session throws, super.onDestroy is skipped and the error is only
            // logged.
            active = false;
            if (consumerSession != null) {
                consumerSession.dismiss();
            }
            super.onDestroy();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc691", ex);
        }
    }
}
