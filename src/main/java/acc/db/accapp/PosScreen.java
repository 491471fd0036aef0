/*
 * Drives a customer-facing product display, laid out either inside a host activity or on a
 * secondary Presentation. show binds the views from whichever one is present and loads POS
 * settings. It then fills items through reloadMaterials, sets the status line and logo, and starts
 * the LCD marquee when a customer message exists before sizing and colouring the text.
 * reloadMaterials and showNextItem share items and index: the first rebuilds the list and resets
 * index to -1, and the second steps it forward and fills image, names, price and notes. showItem
 * and showAmount write the bill's current item and total over the same views.
 */
package acc.db.accapp;

import android.app.Presentation;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

import java.util.Timer;

public final class PosScreen {
    /**
     * Used for view lookup only when ownerActivity is null.
     */
    public Presentation secondaryDisplay;
    public ScreenBaseActivity ownerActivity;

    public TextView codeView;
    public TextView primaryName;
    public TextView secondaryName;
    public TextView priceView;
    public TextView notesView;
    public TextView statusView;
    public ImageView productImage;
    public ImageView logoImage;
    public ArbViewLCD lcdView;

    /**
     * ReportRow fields are reused here: name holds the material GUID, code the first-shown name,
     * notes the other name, and guid the material's notes text.
     */
    public ReportRow[] items;

    public boolean showing = true;
    public boolean dismissed = true;

    /**
     * Column name spliced into reloadMaterials' query as Price; show replaces this default.
     */
    public String priceColumn = "PriceNull";

    public String lastText = "";
    /**
     * Set to -1 before the first step; showNextItem pre-increments, so the first item shown is
     * index 0.
     */
    public int index = -1;

    /**
     * A non-null activity wins, and the display is used for lookup only when the activity is null.
     * Any failure in the first block is logged and the styling block still runs.
     */
    public final void show(PosHostActivity activity, CustomerPresentation display, String priceColumn) {
        ownerActivity = activity;
        secondaryDisplay = display;
        this.priceColumn = priceColumn;

        try {
            ArbGlobal.addMes("AppPosScreen: Create");

            if (ownerActivity != null) {
                codeView = ownerActivity.findViewById(R.id.textEntry);
                primaryName = ownerActivity.findViewById(R.id.textNameAr);
                secondaryName = ownerActivity.findViewById(R.id.textNameEn);
                priceView = ownerActivity.findViewById(R.id.textPrice);
                notesView = ownerActivity.findViewById(R.id.textNotes);

                productImage = ownerActivity.findViewById(R.id.imageMat);
                logoImage = ownerActivity.findViewById(R.id.imageLogo);
                statusView = ownerActivity.findViewById(R.id.textStatus);

                lcdView = ownerActivity.findViewById(R.id.viewLCD);
            }
            else
            {
                codeView = secondaryDisplay.findViewById(R.id.textEntry);
                primaryName = secondaryDisplay.findViewById(R.id.textNameAr);
                secondaryName = secondaryDisplay.findViewById(R.id.textNameEn);
                priceView = secondaryDisplay.findViewById(R.id.textPrice);
                notesView = secondaryDisplay.findViewById(R.id.textNotes);

                productImage = secondaryDisplay.findViewById(R.id.imageMat);
                logoImage = secondaryDisplay.findViewById(R.id.imageLogo);
                statusView = secondaryDisplay.findViewById(R.id.textStatus);

                lcdView = secondaryDisplay.findViewById(R.id.viewLCD);
            }

            // Settings are loaded before the price check and reloadMaterials, since both read
            // PosSettings.
            PosSettings.load();

            if (!PosSettings.showPrice)
                priceView.setVisibility(View.GONE);

            reloadMaterials();

            updateStatus();

            Bitmap bmpLogo = AppState.getLogoBitmap(true);
            logoImage.setImageBitmap(bmpLogo);

            // The LCD marquee shows customerMes. updateStatus hides the status line whenever this
            // key is non-empty, so the two are never both shown.
            lcdView.text = AppOptions.customerMes;

            if(!lcdView.text.equals("")) {
                lcdView.timeMove = 50;
                lcdView.rowCount = 16;
                lcdView.running = true;

                lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);

                lcdView.lightOff = 0xFF47212C;
                // The lit colour comes from the lcdColor setting; the unlit colour is fixed.
                lcdView.lightOn = ArbConvert.getColorHexTrans(PosSettings.lcdColor);

                lcdView.restart();

                if (ownerActivity != null)
                    ownerActivity.findViewById(R.id.frameLCD).setVisibility(View.VISIBLE);
                else
                    secondaryDisplay.findViewById(R.id.frameLCD).setVisibility(View.VISIBLE);
            }
            else {
                if (ownerActivity != null)
                    ownerActivity.findViewById(R.id.frameLCD).setVisibility(View.GONE);
                else
                    secondaryDisplay.findViewById(R.id.frameLCD).setVisibility(View.GONE);
            }

            productImage.setOnLongClickListener(new ItemLongClickListener(this, 0));

        } catch (Exception e) {
            ArbGlobal.addError("Acc052", e);
        }

        try {

            // The current typeface and text colours of primaryName are captured first, so the bold
            // styling below reuses that font and both names keep that colour.
            Typeface oldFont = primaryName.getTypeface();
            ColorStateList oldColor = primaryName.getTextColors();

            Size size = AppOptions.screenSize;
            // Sizes per screen: Small gives 30 for names and status, 20 for price and notes, and
            // 150 for code. Medium gives 40, 30 and 200. Any other value gives 60, 50 and 300.
            if(size == Size.Small) {
                primaryName.setTextSize(30);
                secondaryName.setTextSize(30);
                priceView.setTextSize(20);
                notesView.setTextSize(20);
                statusView.setTextSize(30);
                codeView.setTextSize(150);
            }
            else if(size == Size.Medium)
            {
                primaryName.setTextSize(40);
                secondaryName.setTextSize(40);
                priceView.setTextSize(30);
                notesView.setTextSize(30);
                statusView.setTextSize(40);
                codeView.setTextSize(200);
            }
            else
            {
                primaryName.setTextSize(60);
                secondaryName.setTextSize(60);
                priceView.setTextSize(50);
                notesView.setTextSize(50);
                statusView.setTextSize(60);
                codeView.setTextSize(300);
            }

            primaryName.setTextColor(oldColor);
            secondaryName.setTextColor(oldColor);

            priceView.setTextColor(0xFF1901FF);
            notesView.setTextColor(0xFF009640);

            statusView.setTextColor(0xFF009640);
            codeView.setTextColor(0xFF009640);

            primaryName.setTypeface(oldFont, Typeface.BOLD);
            secondaryName.setTypeface(oldFont, Typeface.BOLD);
            priceView.setTypeface(oldFont, Typeface.BOLD);
            notesView.setTypeface(oldFont, Typeface.BOLD);
            statusView.setTypeface(oldFont, Typeface.BOLD);
            codeView.setTypeface(oldFont, Typeface.BOLD);

        }
        catch (Exception e) {
            ArbGlobal.addError("Acc949", e);
        }

    }

    /**
     * Destroys the LCD only if show got far enough to find it; dismissed is set to false here.
     */
    public final void dismiss()
    {
        try {
            ArbGlobal.addMes("AppPosScreen: dismiss");

            dismissed = false;

            if(lcdView != null)
                lcdView.destroy();

        } catch (Exception e) {
            ArbGlobal.addError("Acc1198", e);
        }
    }

    /**
     * Lists only materials marked visible and POS-visible whose group is also visible and
     * POS-visible, with type 0 unless showAllTypes is set. A groups setting other than the zero
     * GUID limits the list to those groups, or with excludeGroups leaves them out. Rows are
     * ordered by group then Ord and capped at maxRows, through TOP or LIMIT depending on the
     * engine.
     */
    public final void reloadMaterials() {
        try {
            String query = "";

            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                query = "select  top " + Integer.toString(AppOptions.maxRows);
            else
                query = "select ";

            query += " GUID, Name, LatinName, " + priceColumn + " as Price, Notes, GroupGUID from Materials where (IsView = 1) and (IsViewPos = 1) ";
            query += " and (GroupGUID in (select GUID from Groups where (IsView = 1) and (IsViewPos = 1))) ";

            if (!PosSettings.showAllTypes)
                query += " and (Type = 0) ";

            if (!PosSettings.groupsGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (PosSettings.excludeGroups)
                    query += " and (Materials.GroupGUID not in (" + AppState.toSqlList(PosSettings.groupsGuid) + ")) ";
                else
                    query += " and (Materials.GroupGUID in (" + AppState.toSqlList(PosSettings.groupsGuid) + ")) ";
            }

            query += " order by GroupGUID, Ord ";

            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                query += " LIMIT " + Integer.toString(AppOptions.maxRows);

            ArbDbCursor tblItems = null;

            try {

                tblItems = AppContext.getDatabase().rawQuery(query);
                ArbGlobal.addMes("reloadMats Screen: " + tblItems.getCountRow());

                // The array is sized from getCountRow, so the loop fills each slot once, with
                // count running from 0 to n-1.
                items = new ReportRow[tblItems.getCountRow()];
                tblItems.moveToFirst();

                int count = -1;

                while (!tblItems.isAfterLast()) {
                    count++;
                    items[count] = new ReportRow();
                    items[count].name = tblItems.getStr("GUID");

                    // With the active profile, LatinName is shown first and Name second; otherwise
                    // the reverse.
                    boolean isActived = AppOptions.isActiveProfile();

                    if (isActived) {
                        items[count].code = tblItems.getStr("LatinName");
                        items[count].notes = tblItems.getStr("Name");
                    } else {
                        items[count].code = tblItems.getStr("Name");
                        items[count].notes = tblItems.getStr("LatinName");
                    }

                    items[count].amount = tblItems.getDouble("Price");
                    items[count].guid = tblItems.getStr("Notes");

                    tblItems.moveToNext();
                }
            } finally {
                if (tblItems != null) {
                    tblItems.close();
                }
            }

            // An empty result returns before the index reset and timer, so no item is shown and
            // nothing is scheduled.
            if (items.length == 0) {
                return;
            }

        } catch (Exception ex) {
            // A query or read failure is only logged; execution then falls through to the index
            // reset and showNextItem with whatever items holds.
            ArbGlobal.addError("Acc1194", ex);
        }

        index = -1;

        showNextItem();

        // new Handler() binds to the calling thread's Looper, so this needs a thread that has one,
        // such as the UI thread. The timer runs DelayedPostTask once, after 15000 ms.
        Handler handler = new Handler();

        DispatchRunnable.scheduleOnce(new Timer(), new DelayedPostTask(this, handler, 0), 15000);
    }

    /**
     * Without a customerMes, shows the first line of the phone or email, chosen by profile, or the
     * shop text when that is empty.
     */
    public final void updateStatus()
    {
        try
        {
            String text = "";
            if(AppOptions.customerMes.equals(""))
            {
                if (AppOptions.isActiveProfile())
                    text = AppStorage.getCompanyPhone();
                else
                    text = AppStorage.getCompanyEmail();

                // The local index hides the field. Only text after the first line break is
                // dropped: "line1\nline2" becomes "line1", while a leading newline at position 0
                // leaves the text whole.
                int index = text.indexOf("\n");
                if (index > 0) {
                    text = text.substring(0, index);
                }

                if (text.equals("")) {
                    statusView.setText(AppContext.translate(R.string.text_shop));
                } else {
                    statusView.setText(text);
                }
            }
            else {
                // With a customer message the status is cleared and hidden, and nothing in this
                // class makes it visible again.
                statusView.setText("");

                statusView.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            ArbGlobal.addError("Acc052", e);
        }
    }

    /**
     * The bill's running total from CustomerPresentation.selectItem, shown in the price line and
     * the LCD marquee (when the marquee runs without a customer message).
     */
    public final void showAmount(String amount) {
        try {
            priceView.setText(amount);
            if (lcdView != null && AppOptions.customerMes.equals("")) {
                lcdView.text = amount;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1196", e);
        }
    }

    /**
     * The item just added to the bill replaces the rotating material in the name line until the
     * next rotation step.
     */
    public final void showItem(String itemName) {
        try {
            primaryName.setText(itemName);
            secondaryName.setVisibility(View.GONE);
            notesView.setVisibility(View.GONE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1197", e);
        }
    }

    /**
     * Steps index forward with wrap-around; with 3 items, 2 becomes 0. An empty items array makes
     * items[0] throw, and that is only logged.
     */
    public final void showNextItem() {

        try {

            index++;

            if (index >= items.length)
                index = 0;

            Bitmap bmp;

            // Image lookup falls back in order: by material GUID through loadLogoBitmap, then
            // loadImageWithFallback, then the app logo, and finally the no_pic drawable.
            bmp =  AppStorage.loadLogoBitmap(items[index].name);

            if(bmp == null)
                bmp = AppStorage.loadImageWithFallback(items[index].name, true);

            if(bmp == null)
                bmp = AppState.getLogoBitmap(false);

            if(bmp != null)
                productImage.setImageBitmap(bmp);
            else
                productImage.setImageResource(R.drawable.no_pic);

            primaryName.setText(items[index].code);
            secondaryName.setText(items[index].notes);

            // The second name appears only when showSecondName is on and it differs from the
            // first. This also undoes showItem's hiding, as does the notes check below.
            if(AppOptions.showSecondName && !items[index].code.equals(items[index].notes))
                secondaryName.setVisibility(View.VISIBLE);
            else
                secondaryName.setVisibility(View.GONE);

            priceView.setText(AppStorage.formatAmount(items[index].amount, false));

            notesView.setText(items[index].guid);

            if(items[index].guid.equals(""))
                notesView.setVisibility(View.GONE);
            else
                notesView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1195", e);
        }

    }

}
