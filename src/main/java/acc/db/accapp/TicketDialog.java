/*
 * Serves three jobs, each set up by its own constructor, which fills only that job's fields. With
 * a PosTouchBase it shows a ticket dialog listing marketers and companies; startSave reads both
 * choices and starts GuidLookupThread, and the static updateItemParent moves bill items to a new
 * parent and empties the old bill in one transaction. With a Bitmap or Canvas it draws report
 * cells: drawCell paints fill and borders and passes text through drawWrappedText to drawTextLine.
 * With a Context and SunmiPrinter it binds and unbinds the inner printer service through
 * SunmiCallback.
 */
package acc.db.accapp;

import acc.db.acclib.TablesEdit;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;

import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import app.util.CoroutineUtils;
import app.printer2.SunmiCallback;
import app.printer2.SunmiPrinter;

public final class TicketDialog {

        /**
         * The target of all drawing. It is set only by the Bitmap and Canvas constructors, so
         * drawCell and the text methods need one of those.
         */
        public Canvas canvas;
        public SunmiPrinterService sunmiPrinterService;
        /**
         * Interval arrays for DashPathEffect, used by drawCell for border styles 3, 4 and 5 in
         * that order.
         */
        public float[] dash = {4.0f, 2.0f, 1.0f};
        public float[] dot = {1.0f, 2.0f};
        public float[] density = {10.0f, 2.0f, 2.0f, 2.0f};
        public SunmiPrinter sunmiPrinter;
        public SunmiCallback printerCallback;
        /**
         * Context for binding and unbinding the printer service; set only by the printer
         * constructor.
         */
        public Context context1 = null;
        /**
         * True from a successful bindService until closePrinter, which limits unbinding to once
         * per binding.
         */
        private boolean printerBound = false;
        /**
         * The marketers list of the ticket dialog; startSave reads both its GUID and its text.
         */
        public TablesEdit tablesEdit;
        /**
         * The companies list; only its GUID is read.
         */
        public TablesEdit tablesEdit2;
        public LocalizedDialog dialog;
        public PosTouchBase pos;



    /**
     * Builds and shows the ticket dialog over pos, with the marketers list set to stateGUID. Any
     * failure while building it is logged as Acc707, and the dialog is not shown.
     */
    public TicketDialog(PosTouchBase p, String stateGUID) {
        try {
            pos=p;
            if (dialog != null) {
                if (dialog.isShowing())
                    return;
            }
            dialog = new LocalizedDialog(pos, R.layout.dialog_choose_marketers, R.string.forTicket);
            dialog.applyAutoArabicLayout(true);
            tablesEdit = dialog.findViewById(R.id.marketers);
            tablesEdit.loadTablesForPos(pos);
            tablesEdit.setGUID(stateGUID);
            tablesEdit2 = dialog.findViewById(R.id.companies);
            tablesEdit2.loadTablesForPos(pos);
            // دكمة حفظ
            Button button = dialog.findViewById(R.id.saveBtn);
            // Both buttons share one ClickActionListener mode; the tag, 1 for save and 0 for
            // cancel, is what tells them apart.
            button.setTag(1);
            button.setOnClickListener(new ClickActionListener(this,25));
            //دكمة الخروج
            button = dialog.findViewById(R.id.cancelBtn);
            button.setTag(0);
            button.setOnClickListener(new ClickActionListener(this,25));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception err) {
            ArbGlobal.addError("Acc707", err);
        }
    }

        /**
         * Draws onto the given bitmap, which must be mutable for Canvas to accept it.
         */
        public TicketDialog(Bitmap bitmap) {

            Canvas newCanvas = new Canvas(bitmap);
            canvas=newCanvas;
        }
        public TicketDialog(Canvas canvas) {
            this.canvas=canvas;
        }
        /**
         * Scales the whole bitmap into rect; a null or recycled bitmap is skipped without error.
         */
        public void drawBitmap2(Bitmap bitmap, Rect rect) {

                if (bitmap != null && !bitmap.isRecycled()) {

                    canvas.drawBitmap(bitmap, null, rect, null);

                }

        }

        /**
         * Loads a resource image using the main activity's resources; BitmapFactory returns null
         * if the resource cannot be decoded.
         */
        public static Bitmap decodeBitmap(int resId) {
            return BitmapFactory.decodeResource(AppContext.mainActivity.getResources(), resId);
        }

        /**
         * Converts a position and size to edges; for example, (10, 20, 100, 30) gives left 10, top
         * 20, right 110 and bottom 50.
         */
        public static Rect makeRect(int left, int top, int w, int h) {
            return  new Rect(left, top, left + w, top + h);
        }


        /**
         * Draws one cell in three layers: the fill unless isTransparent, the borders unless border
         * is 1, then the text unless txt is empty. txt must not be null. width is the border
         * stroke width, and fontSize is the text size in pixels.
         */
        public void drawCell(Rect rect, String txt, int textColor, int fillColor, int borderColor, int border, int borderSide, int gravityH, int gravityV, int fontSize, boolean isBold, boolean isItalic, boolean underline, boolean strike, boolean isTransparent, int width) {





            // **** draw fill color **** //

            if (!isTransparent) {
                Paint paint = new Paint();
                paint.setColor(fillColor);
                canvas.drawRect(rect, paint);
            }

            // **** draw borders **** //

            if (border != 1) {

                Paint paintBorder = new Paint();
                paintBorder.setColor(borderColor);
                paintBorder.setStrokeWidth(width);

                // Styles 3 to 5 stroke dashed patterns; any other value except 1 draws plain
                // lines.
                if (border == 3) {
                    paintBorder.setStyle(Paint.Style.STROKE);
                    paintBorder.setPathEffect(new DashPathEffect(dash, 0f));

                } else if (border == 4) {
                    paintBorder.setStyle(Paint.Style.STROKE);
                    paintBorder.setPathEffect(new DashPathEffect(dot, 0f));

                } else if (border == 5) {
                    paintBorder.setStyle(Paint.Style.STROKE);
                    paintBorder.setPathEffect(new DashPathEffect(density, 0f));

                } else {
                    paintBorder.setStyle(Paint.Style.FILL);
                }

                // Each side is drawn independently, decided by the CoroutineUtils group checks on
                // borderSide: four for top, one for bottom, two for left and three for right.
                boolean isTop = CoroutineUtils.isGroupFour(borderSide);
                boolean isBottom = CoroutineUtils.isGroupOne(borderSide);

                boolean isLeft = CoroutineUtils.isGroupTwo(borderSide);
                boolean isRight = CoroutineUtils.isGroupThree(borderSide);


                if (isTop)
                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paintBorder);
                if (isBottom)
                    canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paintBorder);

                if (isLeft)
                    canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paintBorder);

                if (isRight)
                    canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paintBorder);

            }


            if (!txt.equals("")) {
                    Typeface myTypeface;
                    Paint paintText = new Paint();

                    // indexPrintFont values 1 to 4 choose a bundled font; any other value keeps
                    // the default typeface.
                    int typeFace = AppOptions.indexPrintFont;
                    if (typeFace == 1) {
                        myTypeface = ResourcesCompat.getFont(AppContext.mainActivity, R.font.cairo_regular);
                    } else if (typeFace == 2) {
                        myTypeface = ResourcesCompat.getFont(AppContext.mainActivity, R.font.ibm_regular);
                    } else if (typeFace == 3) {
                        myTypeface = ResourcesCompat.getFont(AppContext.mainActivity, R.font.impact_regular);
                    } else if (typeFace == 4) {
                        myTypeface = ResourcesCompat.getFont(AppContext.mainActivity, R.font.tanit_regular);
                    } else {
                        myTypeface = Typeface.DEFAULT;
                    }
                    // **** make bold **** //
                    if (isBold && isItalic)
                        paintText.setTypeface(Typeface.create(myTypeface, Typeface.BOLD_ITALIC));

                    else if (isBold)
                        paintText.setTypeface(Typeface.create(myTypeface, Typeface.BOLD));

                    else if (isItalic)
                        paintText.setTypeface(Typeface.create(myTypeface, Typeface.ITALIC));
                    else
                        paintText.setTypeface(myTypeface);



                    paintText.setTextSize(fontSize);
                    paintText.setColor(textColor);

                    // The paint's alignment must match the x that drawTextLine picks for the same
                    // gravityH: 1 left, 3 right, anything else centre.
                    if (gravityH == 1) {
                        paintText.setTextAlign(Paint.Align.LEFT);
                    } else if (gravityH == 3) {
                        paintText.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        paintText.setTextAlign(Paint.Align.CENTER);

                    }

                try {
                    Rect bounds = new Rect();
                    // Measured once over the whole text; its height sets the minimum row height in
                    // the multi-line case.
                    paintText.getTextBounds(txt, 0, txt.length(), bounds);

                    if (!txt.contains("\n")) {
                        drawWrappedText(rect, paintText, gravityH, gravityV, txt, underline, strike);
                    } else {


                        String[] array = ArbText.getArray(txt, "\n");

                        // Rows share the cell height but never fall below the text height.
                        // Example: height 60, three lines and text 25 high give rows 0–25 and
                        // 25–50; a third row would end at 75, past 60, so the loop stops after two
                        // lines.
                        int rowHeight = rect.height() / array.length;

                        if (rowHeight < bounds.height())
                            rowHeight = bounds.height();

                        int top = rect.top;
                        Rect rectMain = null;
                        for (int i = 0; i < array.length; i++) {

                            rectMain = new Rect();
                            rectMain.left = rect.left;
                            rectMain.right = rect.right;

                            rectMain.top = top;
                            top += rowHeight;
                            rectMain.bottom = top;

                            drawWrappedText(rectMain, paintText, gravityH, gravityV, array[i], underline, strike);

                            if (rectMain.bottom + rowHeight > rect.bottom)
                                break;

                        }
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("DB000", ex);
                }
            }


        }

        /**
         * Splits the text at spaces into rows only when it is wider than rect, rect is at least
         * twice the text height and the text contains a space. Otherwise the whole text goes to
         * drawTextLine as one line, which may shrink or shorten it.
         */
        public void drawWrappedText(Rect rect, Paint p, int gravityH, int gravityV, String txt, boolean underline, boolean strike) {
            // Measure the text
            Rect bounds = new Rect();
            p.getTextBounds(txt, 0, txt.length(), bounds);

            if (bounds.width() > rect.width() && (bounds.height() * 2 <= rect.height()) && txt.contains(" ")) {

                // Split the text into lines that fit the maximum width of the rectangle
                String[] array = ArbText.getArray(txt, " ");

                // Row height divides rect by the number of words, not of rows, with the text
                // height as the minimum; for example, height 80 and four words give 20.
                int rowHeight = rect.height() / array.length;

                if (rowHeight < bounds.height())
                    rowHeight = bounds.height();

                int top = rect.top;
                Rect rectMain = null;

                for (int i = 0; i < array.length; i++) {
                    String line = array[i];

                    // Greedy fill: the next word is added while the joined text stays narrower
                    // than rect. i advances past each word used, so the outer loop resumes at the
                    // first word left over.
                    while (i < array.length - 1) {

                        String temp = SqlHelpers.newBuilderTwo(line, " ").append(array[i + 1]).toString();

                        Rect lineBounds = new Rect();
                        p.getTextBounds(temp, 0, temp.length(), lineBounds);

                        if (lineBounds.width() < rect.width()) {
                            line = temp;
                            i += 1;
                        } else
                            break;
                    }
                    rectMain = new Rect();

                    rectMain.left = rect.left;
                    rectMain.right = rect.right;

                    rectMain.top = top;
                    top += rowHeight;
                    rectMain.bottom = top;

                    drawTextLine(rectMain, p, gravityH, gravityV, line, underline, strike);

                    // Stops once another row would pass the bottom of rect, so any leftover words
                    // are dropped.
                    if (rectMain.bottom + rowHeight > rect.bottom)
                        break;
                }
            } else
                drawTextLine(rect, p, gravityH, gravityV, txt, underline, strike);
        }


        /**
         * Draws one line in rect, shrinking or shortening it first if it is too wide. The paint is
         * changed in place, so a reduced text size or the stroke settings set here stay on p for
         * later lines drawn with it.
         */
        public void drawTextLine(Rect rect, Paint p, int gravityH, int gravityV, String line, boolean underline, boolean strike) {

            if (line.length() == 0)
                return;

            Rect bounds = new Rect();
            p.getTextBounds(line, 0, line.length(), bounds);

            // Ends when the line fits, becomes empty, or the text size reaches 2. With
            // shrinkTextToFit, each pass drops the size by 0.1, so 14 down to 12 takes about 20
            // measurements. Otherwise the line is passed through TemplateNames.j and measured again.
            while (bounds.width() > rect.width() && line.length() > 0 && p.getTextSize() > 2f) {

                if (AppOptions.shrinkTextToFit) {

                    float f = (float) (p.getTextSize() - 0.1);
                    p.setTextSize(f);
                    ArbGlobal.addMes("size: " + f);
                    bounds = new Rect();
                    p.getTextBounds(line, 0, line.length(), bounds);
                } else {
                    line = app.print.TemplateNames.j(line, 1, 0);
                    bounds = new Rect();
                    p.getTextBounds(line, 0, line.length(), bounds);
                }
            }


            int y;
            // Baseline from gravityV: 1 top, 3 bottom, anything else centre. Example: top 100,
            // height 40 and text 10 high give 125 for centre, 110 for top and 135 for bottom.
            if (gravityV == 1) {
                y = rect.top + bounds.height();
            } else if (gravityV == 3) {
                y = rect.top + rect.height() - bounds.height() / 2;
            } else {
                y = rect.top + rect.height() / 2 + bounds.height() / 2;

            }
            int x1;
            // 5 pixels of padding keep left- and right-aligned text off the cell edge; centred
            // text uses the middle and relies on the centre alignment set by drawCell.
            if (gravityH == 1) {
                x1 = rect.left + 5;
            } else if (gravityH == 3) {
                x1 = rect.right - 5;
            } else {
                x1 = (rect.left + rect.width() / 2);

            }

            canvas.drawText(line, x1, y, p);

            if (strike || underline) {
                p.setStrokeWidth(1);
                p.setStyle(Paint.Style.FILL);

                // The strike line sits at the middle of rect; the underline sits half the text
                // height plus one pixel below it.
                int left = rect.left;
                int right = rect.right;
                int y1 = rect.top + rect.height() / 2;
                // Limit the lines to the drawn text width
                if (bounds.width() < rect.width()) {
                    int w = (rect.width() - bounds.width()) / 2;
                    if (gravityH == 1) {
                        right -= w * 2;
                    } else if (gravityH == 3) {
                        left += w * 2;
                    } else {
                        left += w;
                        right -= w;
                    }
                }
                if (strike) {
                    canvas.drawLine(left, y1, right, y1, p);
                }
                if (underline) {
                    y1 += (bounds.height() / 2) + 1;
                    canvas.drawLine(left, y1, right, y1, p);
                }
            }
        }


        /**
         * Sets up printer use only: SunmiCallback receives this instance, and context1 is kept for
         * binding and unbinding.
         */
        public TicketDialog(Context context, SunmiPrinter sunmiPrinter) {
            this.printerCallback = new SunmiCallback(this);
            this.context1 = context;
            this.sunmiPrinter = sunmiPrinter;
        }

        /**
         * Binds the Sunmi inner printer service; SunmiCallback.onConnected stores the service and
         * sets deviceOpened, which SunmiPrinter waits for.
         */
        public void openPrinter() {
            ArbGlobal.addMes("printerOpen");
            try {
                InnerPrinterManager.getInstance().bindService(context1, printerCallback);
                // Set only if bindService did not throw; after a failed bind, closePrinter has
                // nothing to undo.
                printerBound = true;
            } catch (InnerPrinterException e) {
                ArbGlobal.addError("Printer040", e);
            }
        }

        /**
         * Called on every (dis)connect of the printer service: logs whether a service is held and
         * in which mode the printer runs.
         */
        public void setPrinterInfo() {
            try {
                if (sunmiPrinterService == null) {
                    ArbGlobal.addMes("printerInfo: no service");
                } else {
                    ArbGlobal.addMes("printerInfo: mode " + sunmiPrinterService.getPrinterMode());
                }
            } catch (Exception e) {
                ArbGlobal.addError("Printer041", e);
            }
        }

        /**
         * The inner printer has no buzzer command in the service used here: one empty line is fed
         * as the audible signal; nothing happens while no service is bound.
         */
        public void sendBuzzer() {
            try {
                if (sunmiPrinterService != null) {
                    sunmiPrinterService.lineWrap(1, null);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Printer042", e);
            }
        }

        /**
         * Undoes openPrinter and resets the service and SunmiPrinter.deviceOpened. A failed unbind
         * is only printed, and printerBound is already false by then.
         */
        public void closePrinter() {
            ArbGlobal.addMes("printerClose");
            try {
                // Unbinds only while a binding is held, then clears it, so a second call does
                // nothing.
                if (printerBound) {
                    printerBound = false;
                    InnerPrinterManager.getInstance().unBindService(context1, printerCallback);
                    sunmiPrinterService = null;
                    sunmiPrinter.deviceOpened = false;
                    ArbGlobal.addMes("printerClose01");
                }
            } catch (InnerPrinterException e) {
                e.printStackTrace();
            }
        }

    /**
     * Reads the chosen marketer and company GUIDs and builds a ticket name from the translated
     * forTicket label, ": " and the marketers text. It then shows a progress dialog and starts
     * GuidLookupThread in mode 2 with all of these; the dialog is passed to the thread and is not
     * dismissed here.
     */
    public void startSave() {
        String marketersGUID = tablesEdit.getGUID();
        String companiesGUID = tablesEdit2.getGUID();
        String ticketName = AppContext.translate(R.string.forTicket) +": " + tablesEdit.getText();



        // create saving message
        ProgressDialog pleaseWaitDlg = ProgressDialog.show(pos, "", AppContext.translate(R.string.data_save_message), true);
        GuidLookupThread thread = new GuidLookupThread(this,marketersGUID,companiesGUID , ticketName, pleaseWaitDlg,2);
        thread.start();
    }

    /**
     * Moves every PosItems row whose ParentGUID is itemGUID under newGUI and empties the Pos bill
     * itemGUID. All of this runs in one transaction, which is rolled back and logged as Acc1164 on
     * any failure.
     */
    public static void updateItemParent(TicketDialog ticketDialog,String newGUI, String itemGUID, String description) {

        PosTouchBase posIn = ticketDialog.pos;
        AppContext.getDatabase().transactionBegin();
        try {
            AppContext.getDatabase().execSQL("update PosItems set ParentGUID = '" + newGUI + "' where ParentGUID = '" + itemGUID + "'");

            // When a min-charge material is set, its rows are deleted from the new parent after
            // the move, so rows brought over from the old bill are removed too.
            if (!SettingsActivity.minChargeMaterial.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.getDatabase().execSQL("delete from PosItems where ParentGUID = '" + newGUI + "' and MaterialGUID = '" + SettingsActivity.minChargeMaterial + "'");
            }

            // Zeroes all totals, discounts, extras, taxes and payments of the old bill; the
            // remaining columns are bound below.
            String str = " update Pos set " +
                    " TotalMats=0, " +
                    " Total=0, " +
                    " TotalFinal=0, " +
                    " TotalNet=0, " +
                    " Disc=0, " +
                    " DiscCelsius=0, " +
                    " Extra=0, " +
                    " ExtraCelsius=0, " +
                    " Tax=0, " +
                    " TaxCelsius=0, " +
                    " PayPoints=0, " +
                    " PayCash=0, " +
                    " PayBank=0, " +
                    " StateBill = ?," +
                    " IsRecycleBin= ?, " +
                    " Notes = ?," +
                    " DeviceSave = ?," +
                    " ModifiedDate = ?," +
                    " UserGUID = ? " +
                    " where GUID = ? ";

            ArbDbStatement dbStatement = AppContext.getDatabase().compileStatement(str);
            // Bound in order: StateBill 2, IsRecycleBin true, Notes from description, this device,
            // the current time and user, then the GUID of the bill being emptied.
            dbStatement.bindInt(1, 2);
            dbStatement.bindBool(2, true);
            dbStatement.bindStr(3, description);
            dbStatement.bindInt(4, AppContext.getDeviceSave());
            dbStatement.bindDateTime(5, AppContext.getDateTimeNow());
            dbStatement.bindGuid(6, AppContext.currentUserGuid);
            dbStatement.bindGuid(7, itemGUID);
            dbStatement.executeUpdate();

            AppContext.getDatabase().transactionSuccess();

        } catch (Exception err) {
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("Acc1164", err);
        }
    }
}
