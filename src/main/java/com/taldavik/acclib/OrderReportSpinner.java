/*
 * Fills a spinner with report ordering choices taken from Const.itemsOrderReport, leaving out each
 * one whose IsOrder flag is false. All flags default to true, and setMaterialsInventoryReport
 * clears all eight so that the next execute builds the shorter lists.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.accapp.Const;
import acc.db.accapp.AppContext;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OrderReportSpinner extends ArbDbSpinner {

  public boolean IsOrderCostCenter = true;
  public boolean IsOrderCost = true;
  public boolean IsOrderBalance = true;
  public boolean IsOrderUnity = true;
  public boolean IsOrderQty = true;
  public boolean IsOrderPrice = true;
  public boolean IsOrderTotal = true;
  public boolean IsOrderProfit = true;

  public OrderReportSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public OrderReportSpinner(Context context) {

    super(context);

  }

  public void setMaterialsInventoryReport() {

    IsOrderBalance = false;
    IsOrderCost = false;
    IsOrderCostCenter = false;
    IsOrderProfit = false;
    IsOrderUnity = false;
    IsOrderQty = false;
    IsOrderPrice = false;
    IsOrderTotal = false;

  }

  public void execute(ArbDbStyleActivity act) {

    try {
      // The output size is the array length minus one per cleared flag. This count must match the
      // positions the loop below skips, so that every slot gets filled.
      int len = Const.itemsOrderReport.length;

      if (!IsOrderCostCenter)
        len--;
      if (!IsOrderCost)
        len--;
      if (!IsOrderBalance)
        len--;
      if (!IsOrderUnity)
        len--;
      if (!IsOrderQty)
        len--;
      if (!IsOrderPrice)
        len--;
      if (!IsOrderTotal)
        len--;
      if (!IsOrderProfit)
        len--;

      String[] name = new String[len];
      int[] value = new int[len];
      int index = -1;
      boolean finded;

      for (int i = 0; i < Const.itemsOrderReport.length; i++) {

        finded = true;

        // Each flag maps to a fixed position: cost center 4, unity 5, quantity 6, price 7, total
        // 8, cost 9, balance 10 and profit 11. Positions 0 to 3, and any past 11, are always kept.
        if (!IsOrderCostCenter && i == 4)
          finded = false;
        if (!IsOrderUnity && i == 5)
          finded = false;
        if (!IsOrderQty && i == 6)
          finded = false;
        if (!IsOrderPrice && i == 7)
          finded = false;
        if (!IsOrderTotal && i == 8)
          finded = false;
        if (!IsOrderCost && i == 9)
          finded = false;
        if (!IsOrderBalance && i == 10)
          finded = false;
        if (!IsOrderProfit && i == 11)
          finded = false;

        if (finded) {
          index++;
          value[index] = Const.itemsOrderReport[i];
          // The label is the item's position in the array, as text. Example: with all flags
          // cleared, the kept positions 0 to 3 give the names "0" to "3".
          name[index] = Integer.toString(i);
        }
      }

      execute(act, name, value);
    } catch (Exception ex) {
      ArbGlobal.addError("Acc229", ex);
    }
  }

}
