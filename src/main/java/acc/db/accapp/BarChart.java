/*
 * Collects up to five numeric series keyed by date and draws them as a line chart onto a cached
 * Bitmap. Each putAmount method, or its addXxxValue alias, either overwrites the matching amount
 * in the slot whose date key matches or fills the next free slot of the preallocated entries array
 * and raises count. drawChart then merges the slots by year and month when there are more than 35,
 * sorts them by date key, draws a grid, axes and labels, and plots every series whose hasAmount
 * flag is set. clear resets slots and flags for the next data set but keeps the bitmap.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class BarChart
{
    /**
     * Slots must already hold ChartEntry objects before any put, since the put methods write into
     * entries[count] without allocating; count must stay below entries.length.
     */
    public ChartEntry[] entries;
    /**
     * Number of slots in use; slots from count to the end of the array are ignored by drawChart.
     */
    public int count;
    /**
     * Created on the first drawChart call and reused afterwards, so later width and height
     * arguments are ignored.
     */
    public Bitmap chart;

    /**
     * Set by putAmount1 and cleared by clear; drawChart plots series 1 only when it is true, and
     * the other four flags work the same way for their series.
     */
    public boolean hasAmount1;

    public boolean hasAmount2;

    public boolean hasAmount3;

    public boolean hasAmount4;

    public boolean hasAmount5;

    /**
     * Stores amount as series 1 for date: a slot with the same date key has amount1 replaced, not
     * added to; otherwise the next free slot takes the date, key and amount, and count grows by
     * one.
     */
    public final void putAmount1(String date, double amount)
    {
        boolean mark = false;
        ChartEntry[] entries = this.entries;
        hasAmount1 = true;

        // The key is the date text with each dash turned into a 0 digit, so dates of one
        // fixed-width format get keys in date order.
        int index = ArbConvert.StrToInt(date.replace("-", "0"));

        // The scan does not stop at the first match, so every slot with this key is updated.
        for (int i = 0; i < this.count; i++)
        {
            if (entries[i].dateKey == index)
            {
                entries[i].amount1 = amount;

                mark = true;

            }
        }
        if (!mark)
        {
            // A new slot keeps whatever its other four amounts held, which is zero after clear.
            entries[this.count].amount1 = amount;
            entries[this.count].date = date;
            entries[this.count].dateKey = index;

            this.count++;
        }


    }

    /**
     * Same as putAmount1, but for amount2 and hasAmount2.
     */
    public final void putAmount2(String date, double amount)
    {
        boolean mark = false;
        ChartEntry[] entries = this.entries;
        hasAmount2 = true;

        int index = ArbConvert.StrToInt(date.replace("-", "0"));

        for (int i = 0; i < this.count; i++)
        {
            if (entries[i].dateKey == index)
            {
                entries[i].amount2 = amount;

                mark = true;

            }
        }
        if (!mark)
        {
            entries[this.count].amount2 = amount;
            entries[this.count].date = date;
            entries[this.count].dateKey = index;

            this.count++;
        }


    }

    /**
     * Same as putAmount1, but for amount3 and hasAmount3.
     */
    public final void putAmount3(String date, double amount)
    {
        boolean mark = false;
        ChartEntry[] entries = this.entries;
        hasAmount3 = true;

        int index = ArbConvert.StrToInt(date.replace("-", "0"));

        for (int i = 0; i < this.count; i++)
        {
            if (entries[i].dateKey == index)
            {
                entries[i].amount3 = amount;

                mark = true;

            }
        }
        if (!mark)
        {
            entries[this.count].amount3 = amount;
            entries[this.count].date = date;
            entries[this.count].dateKey = index;

            this.count++;
        }


    }
    /**
     * Same as putAmount1, but for amount4 and hasAmount4.
     */
    public final void putAmount4(String date, double amount)
    {
        boolean mark = false;
        ChartEntry[] entries = this.entries;
        hasAmount4 = true;

        int index = ArbConvert.StrToInt(date.replace("-", "0"));

        for (int i = 0; i < this.count; i++)
        {
            if (entries[i].dateKey == index)
            {
                entries[i].amount4 = amount;

                mark = true;

            }
        }
        if (!mark)
        {
            entries[this.count].amount4 = amount;
            entries[this.count].date = date;
            entries[this.count].dateKey = index;

            this.count++;
        }


    }
    /**
     * Same as putAmount1, but for amount5 and hasAmount5.
     */
    public final void putAmount5(String date, double amount)
    {
        boolean mark = false;
        ChartEntry[] entries = this.entries;
        hasAmount5 = true;

        int index = ArbConvert.StrToInt(date.replace("-", "0"));

        for (int i = 0; i < this.count; i++)
        {
            if (entries[i].dateKey == index)
            {
                entries[i].amount5 = amount;

                mark = true;

            }
        }
        if (!mark)
        {
            entries[this.count].amount5 = amount;
            entries[this.count].date = date;
            entries[this.count].dateKey = index;

            this.count++;
        }


    }

    // The report loader adds the five series under these names.
    public final void addBoxValue(String date, double amount) { putAmount1(date, amount); }
    public final void addPosValue(String date, double amount) { putAmount2(date, amount); }
    public final void addBankValue(String date, double amount) { putAmount3(date, amount); }
    public final void addExpensesValue(String date, double amount) { putAmount4(date, amount); }
    public final void addRevenueValue(String date, double amount) { putAmount5(date, amount); }

    /**
     * Only delegates to drawChart, so it returns the same cached bitmap.
     */
    public final Bitmap renderBitmap(int width, int height) {
        return drawChart(width, height);
    }

    /**
     * Empties every slot, resets count and clears all five series flags.
     */
    public final void clear()
    {
        hasAmount1 = false;
        hasAmount2 = false;
        hasAmount3 = false;
        hasAmount4 = false;
        hasAmount5 = false;
        count = 0;
        int i = 0;
        while (i < entries.length)
        {
            entries[i].amount1 = 0;
            entries[i].amount2 = 0;
            entries[i].amount3 = 0;
            entries[i].amount4 = 0;
            entries[i].amount5 = 0;
            entries[i].date = "";
            entries[i].dateKey = 0;
            i++;
        }

    }

    /**
     * Prepares the slots and draws in a fixed order: merge by month when crowded, sort by key,
     * paint grid and axes, label both axes, then plot each enabled series. The merge and the sort
     * rewrite entries and count in place.
     */
    public final Bitmap drawChart(int width, int height)
    {
        ChartEntry[] entries = this.entries;

        // Above 35 slots the chart switches to one point per year and month.
        int maxCounter = 35;
        if (count > maxCounter)
        {
            ChartEntry[] arr = new ChartEntry[count];
            for (int i = 0; i < count; i++)
            {
                arr[i] = new ChartEntry();
            }
            for (int i = 0; i < this.count; i++)
            {
                // Dates are cut to their first seven characters, and the stored dates and keys
                // stay cut after drawChart returns.
                this.entries[i].date = this.entries[i].date.substring(0, 7);/// just year and month
                this.entries[i].dateKey = ArbConvert.StrToInt(this.entries[i].date.replace("-", "0"));
            }

            int counter2 = 0;
            for (int j = 0; j < count; j++)
            {
                boolean mm = false;
                // Linear search of the merged slots so far; a slot for the same month has all five
                // amounts summed into it.
                for (int i = 0; i < counter2; i++)
                {
                    if (arr[i].dateKey == this.entries[j].dateKey)
                    {
                        arr[i].amount1 += this.entries[j].amount1;
                        arr[i].amount2 += this.entries[j].amount2;
                        arr[i].amount3 += this.entries[j].amount3;
                        arr[i].amount4 += this.entries[j].amount4;
                        arr[i].amount5 += this.entries[j].amount5;

                        mm = true;
                    }

                }
                // The first slot seen for a month starts a new merged slot.
                if (!mm)
                {
                    arr[counter2].date = this.entries[j].date;
                    arr[counter2].dateKey = this.entries[j].dateKey;

                    arr[counter2].amount1 = this.entries[j].amount1;

                    arr[counter2].amount2 = this.entries[j].amount2;
                    arr[counter2].amount3 = this.entries[j].amount3;

                    arr[counter2].amount4 = this.entries[j].amount4;

                    arr[counter2].amount5 = this.entries[j].amount5;

                    counter2++;
                }
            }
            // count now holds the number of distinct months, e.g. 40 daily slots spread over two
            // months become 2.
            count = counter2;
            for (int i = 0; i < count; i++)
            {
                this.entries[i].date = arr[i].date;
                this.entries[i].dateKey = arr[i].dateKey;

                this.entries[i].amount1 = arr[i].amount1;
                this.entries[i].amount2 = arr[i].amount2;
                this.entries[i].amount3 = arr[i].amount3;
                this.entries[i].amount4 = arr[i].amount4;
                this.entries[i].amount5 = arr[i].amount5;

            }

        }

        // Bubble sort by dateKey, ascending; the slot objects stay in place and only their fields
        // are swapped.
        boolean swapped = true;
        while (swapped)
        {
            swapped = false;
            for (int i = 0; i < this.count - 1; i++)
            {
                if (entries[i].dateKey > entries[i + 1].dateKey)
                {
                    double t0 = entries[i].amount1;
                    double t1 = entries[i].amount2;
                    double t2 = entries[i].amount3;
                    double t3 = entries[i].amount4;
                    double t4 = entries[i].amount5;
                    String t5 = entries[i].date;
                    int t6 = entries[i].dateKey;

                    entries[i].amount1 = entries[i + 1].amount1;
                    entries[i].amount2 = entries[i + 1].amount2;
                    entries[i].amount3 = entries[i + 1].amount3;
                    entries[i].amount4 = entries[i + 1].amount4;
                    entries[i].amount5 = entries[i + 1].amount5;
                    entries[i].date = entries[i + 1].date;
                    entries[i].dateKey = entries[i + 1].dateKey;

                    entries[i + 1].amount1 = t0;
                    entries[i + 1].amount2 = t1;
                    entries[i + 1].amount3 = t2;
                    entries[i + 1].amount4 = t3;
                    entries[i + 1].amount5 = t4;
                    entries[i + 1].date = t5;
                    entries[i + 1].dateKey = t6;
                    swapped = true;
                }
            }
        }

        if (chart == null)
        {
            chart = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The height is divided into 9 bands and the width into count + 2 columns, leaving one
        // empty column at each side of the points.
        int minSeg = 9;
        int minBar = count + 2;
        final Paint paint = new Paint();
        final Canvas canvas0 = new Canvas(chart);
        canvas0.drawColor(Color.WHITE);

        paint.setColor(0xFFEEEEEE);
        paint.setStrokeWidth(1);

        // Example: a 700 by 900 bitmap with count 5 gives gridHEigth 900 / 9 = 100 and gridWidth
        // 700 / 7 = 100.
        int gridHEigth = canvas0.getHeight() / minSeg;
        int gridWidth = canvas0.getWidth() / minBar;

        // With those numbers the horizontal grid lines fall at y 800 up to 100, and the vertical
        // ones in the next loop at x 600 down to 100.
        for (int i = 0; i <= minSeg - 2; i++)
        {
            float y = canvas0.getHeight() - gridHEigth * (i + 1);
            canvas0.drawLine(0, y, canvas0.getWidth(), y, paint);
        }

        for (int i = 0; i <= minBar - 2; i++)
        {
            float x = canvas0.getWidth() - gridWidth * (i + 1);
            canvas0.drawLine(x, 0, x, canvas0.getHeight(), paint);
        }

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);


        // The x axis sits one band above the bottom, from the first to the last column line; the y
        // axis sits one column in from the left, from one band below the top down to the x axis.
        canvas0.drawLine(gridWidth, canvas0.getHeight() - gridHEigth, canvas0.getWidth() - gridWidth, canvas0.getHeight() - gridHEigth, paint);
        canvas0.drawLine(gridWidth, gridHEigth, gridWidth, canvas0.getHeight() - gridHEigth, paint);

        double maxAmount = 0;
        double max;
        double amount;
        // c is the plot height in pixels between the top band and the x axis, 700 in the example.
        int c = canvas0.getHeight() - (gridHEigth * 2);
        for (int i = 0; i < count; i++)
        {
            amount = entries[i].amount1;

            if (maxAmount < amount)
                maxAmount = amount;
            amount = entries[i].amount2;
            if (maxAmount < amount)
                maxAmount = amount;
            amount = entries[i].amount3;
            if (maxAmount < amount)
                maxAmount = amount;
            amount = entries[i].amount4;
            if (maxAmount < amount)
                maxAmount = amount;
            amount = entries[i].amount5;
            if (maxAmount < amount)
                maxAmount = amount;
            if (entries[i].amount1 == 15422)
            {
                ArbGlobal.addMes("amount0:" + Double.toString(maxAmount));
            }
            if (entries[i].amount2 == 15422)
            {
                ArbGlobal.addMes("amount1:" + Double.toString(maxAmount));
            }
            if (entries[i].amount3 == 15422)
            {
                ArbGlobal.addMes("amount2:" + Double.toString(maxAmount));
            }
            if (entries[i].amount4 == 15422)
            {
                ArbGlobal.addMes("amount3:" + Double.toString(maxAmount));
                ArbGlobal.addMes("date:" + entries[i].date);
            }
            if (entries[i].amount5 == 15422)
            {
                ArbGlobal.addMes("amount4:" + Double.toString(maxAmount));
                ArbGlobal.addMes("date:" + entries[i].date);
            }
        }
        // max is the amount per pixel: a largest amount of 1400 with c of 700 gives 2, so an
        // amount of 700 is drawn 350 pixels above the x axis. A largest amount of zero or less
        // uses 1, so max never becomes zero for the divisions below.
        max = (maxAmount > 0 ? maxAmount : 1) / c;
        ArbGlobal.addMes("----------count: " + Integer.toString(count));
        ArbGlobal.addMes("maxAmount: " + Double.toString(maxAmount));
        ArbGlobal.addMes("max: " + Double.toString(max));
        paint.setColor(Color.RED);

        paint.setStrokeWidth(5);
        int y = canvas0.getHeight() - gridHEigth;
        // Points start at x = 2 * gridWidth because x is advanced before each draw, so slot i sits
        // at (i + 2) * gridWidth.
        int x = gridWidth;

        for (int i = 0; i < count; i++)
        {
            x += gridWidth;
            paint.setStrokeWidth(5);
            canvas0.drawPoint(x, y, paint);
            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas0.save();
            // Each date label is drawn half a band below the x axis, rotated 45 degrees about its
            // own anchor.
            canvas0.rotate(-45, x, y + gridHEigth / 2);
            canvas0.drawText(entries[i].date, x, y + gridHEigth / 2, paint);
            canvas0.restore();

        }

        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5);

        x = gridWidth;
        // Seven y-axis labels at y = gridHEigth * (i + 1) show the amount at that height, (c - (y
        // - gridHEigth)) * max; in the example the top label at y 100 reads 1400 and the lowest at
        // y 700 reads 200.
        for (int i = 0; i < minSeg - 2; i++)
        {
            y = (i * gridHEigth) + gridHEigth;
            paint.setStrokeWidth(5);

            canvas0.drawPoint(x, y, paint);

            paint.setTextSize(25);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas0.save();
            canvas0.rotate(-45, x - gridWidth / 10, y + gridHEigth / 10);
            canvas0.drawText(Integer.toString((int) ((c - (y - gridHEigth)) * max)), x - gridWidth / 10, y + gridHEigth / 10, paint);

            canvas0.restore();

        }

        // Series are drawn in order 1 to 5, each in its own color, so a later series is painted
        // over an earlier one where they cross.
        for (int g = 0; g < 5; g++)
        {
            if (g == 0 && hasAmount1 || g == 1 && hasAmount2 || g == 2 && hasAmount3 || g == 3 && hasAmount4 || g == 4 && hasAmount5)
            {
                if (g == 0)
                    paint.setColor(0xFF0000FF);
                else if (g == 1)
                    paint.setColor(0xFF006F9E);
                else if (g == 2)
                    paint.setColor(0xFF297825);
                else if (g == 3)
                    paint.setColor(0xFFFF0000);
                else if (g == 4)
                    paint.setColor(0xFF95C11F);

                paint.setStrokeWidth(5);
                y = canvas0.getHeight() - gridHEigth;
                x = gridWidth;
                // A value of -1 marks that no previous point exists yet, so the first point gets
                // no connecting line.
                float py = -1, px = -1;
                for (int i = 0; i < count; i++)
                {
                    double mAmount = entries[i].amount1;
                    if (g == 0)
                        mAmount = entries[i].amount1;
                    else if (g == 1)
                        mAmount = entries[i].amount2;
                    else if (g == 2)
                        mAmount = entries[i].amount3;
                    else if (g == 3)
                        mAmount = entries[i].amount4;
                    else if (g == 4)
                        mAmount = entries[i].amount5;

                    // Amounts above zero rise above the x axis by mAmount / max pixels; negative
                    // amounts fall below it.
                    float pointY = (float) (y - (mAmount / max));
                    paint.setStrokeWidth(10);
                    x += gridWidth;
                    canvas0.drawPoint(x, pointY, paint);

                    paint.setStrokeWidth(3);
                    if (px != -1)
                    {
                        canvas0.drawLine(px, py, x, pointY, paint);
                    }

                    paint.setTextSize(25);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Each point carries its formatted amount, right-aligned just left of the
                    // point.
                    canvas0.drawText(AppStorage.formatAmount(mAmount, false), x - gridWidth / 10, pointY, paint);
                    px = x;
                    py = pointY;
                }
            }
        }

        // The returned bitmap is the cached field, so callers share one object across calls.
        return chart;

    }
}
