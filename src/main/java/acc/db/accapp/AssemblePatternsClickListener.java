/*
 * Handles clicks on the assemble-pattern card. Actions 0 and 1 open the CardBillsPatterns screen
 * for the card's inbound or outbound bill pattern by GUID, and any other action saves the card.
 * Saving runs three UPDATE statements in a fixed order: first the AssemblePatterns row itself,
 * then the BillsPatterns row named by its PatternsInGUID, then the row named by PatternsOutGUID.
 * The two bill-pattern updates share the spinner indexes, check boxes, current user and card GUID
 * read from the card, and the card's fields are only read, never written.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public final class AssemblePatternsClickListener implements View.OnClickListener
{
    public final CardAssemblePatterns card;
    /**
     * Fixed at construction. 0 and 1 select navigation, and every other value, negatives included,
     * falls through to the save branch.
     */
    public final int action;

    public AssemblePatternsClickListener(CardAssemblePatterns card, int action)
    {
        this.action = action;
        this.card = card;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
            // The label 00 is an octal literal, so it is the same as case 0; this branch opens the
            // inbound pattern.
            case 00:
            {
                CardAssemblePatterns card = this.card;
                try
                {
                    Intent newIntent = new Intent(card, CardBillsPatterns.class);
                    // The target screen gets the pattern GUID under the "GUID" extra; both
                    // navigation branches use that key and differ only in which GUID they pass.
                    newIntent.putExtra("GUID", card.patternsInGuid);
                    card.startActivity(newIntent);
                } catch (Exception e)
                {
                    // An exception from building or starting the intent is recorded, not thrown,
                    // so the click leaves the current card open.
                    ArbGlobal.addError("Acc643", e);
                }
                return;

            }

            case 1:
            {
                CardAssemblePatterns card = this.card;
                try
                {
                    Intent newIntent = new Intent(card, CardBillsPatterns.class);
                    newIntent.putExtra("GUID", card.patternsOutGuid);
                    card.startActivity(newIntent);
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc643", e);
                }
                return;
            }

            default:
            {
                //region save
                CardAssemblePatterns card = this.card;
                try
                {
                    // The spinner indexes are read once, before any statement runs, and both
                    // bill-pattern updates bind them as DefPrice and DefCostPrice, so the in and
                    // out patterns get the same defaults.
                    int defPrice = card.defPriceSpinner.getIndex();
                    int defCostPrice = card.costPriceSpinner.getIndex();

                    // The card's own row is keyed by card.guid, and Name, LatinName and IsView
                    // come straight from the edit fields.
                    ArbDbStatement stmt = AppContext.getDatabase().compileStatement(" update AssemblePatterns set "
                        + " Name = ?"
                        + ", LatinName = ?"
                        + ", IsView = ?"
                        + ", ModifiedDate = ?"
                        + ", UserGUID = ? "
                        + " where GUID = ? ");
                    // pIndex stays 0, so placeholders are bound 1 to 6 in the order they appear in
                    // the SQL; a new column means renumbering every later bind.
                    int pIndex = 0;
                    stmt.bindStr((pIndex + 1), card.nameEdit.getStr());
                    stmt.bindStr((pIndex + 2), card.latinNameEdit.getStr());
                    stmt.bindBool((pIndex + 3), card.viewCheck.isChecked());
                    stmt.bindDateTime((pIndex + 4), AppContext.getDateTimeNow());
                    stmt.bindGuid((pIndex + 5), AppContext.currentUserGuid);
                    stmt.bindGuid((pIndex + 6), card.guid);
                    stmt.executeUpdate();

                    // region in

                    stmt = AppContext.getDatabase().compileStatement(" update BillsPatterns set "
                        + " Name = ?"
                        + ", LatinName = ?"
                        + ", DefPrice = ?"
                        + ", DefCostPrice = ?"
                        + ", IsUnity = ?"
                        + ", IsPrice = ?"
                        + ", IsAffectCustPrice = ?"
                        + ", IsAffectLastPrice = ?"
                        + ", IsAffectCostPrice = ?"
                        + ", IsAffectProfit = ?"
                        + ", IsView = ?"
                        + ", ModifiedDate = ?"
                        + ", UserGUID = ? "
                        + " where GUID in (select PatternsInGUID from AssemblePatterns"
                        + " where GUID = ?) ");
                    pIndex = 0;

                    // buildLabel with true builds the inbound pattern's name, and its third
                    // argument picks the Latin variant for LatinName. The target row is found by a
                    // subquery on the card GUID bound at 14, so the bill pattern's own GUID is not
                    // needed here.
                    stmt.bindStr((pIndex + 1), CardAssemblePatterns.buildLabel(card, true, false));
                    stmt.bindStr((pIndex + 2), CardAssemblePatterns.buildLabel(card, true, true));
                    stmt.bindInt((pIndex + 3), defPrice);
                    stmt.bindInt((pIndex + 4), defCostPrice);
                    stmt.bindBool((pIndex + 5), card.unityCheck.isChecked());
                    stmt.bindBool((pIndex + 6), card.priceCheck.isChecked());
                    stmt.bindBool((pIndex + 7), card.affectCustPriceCheck.isChecked());
                    stmt.bindBool((pIndex + 8), card.affectLastPriceCheck.isChecked());
                    stmt.bindBool((pIndex + 9), card.affectCostPriceCheck.isChecked());
                    stmt.bindBool((pIndex + 10), card.affectProfitCheck.isChecked());
                    stmt.bindBool((pIndex + 11), card.viewCheck.isChecked());
                    stmt.bindDateTime((pIndex + 12), AppContext.getDateTimeNow());
                    stmt.bindGuid((pIndex + 13), AppContext.currentUserGuid);
                    stmt.bindGuid((pIndex + 14), card.guid);

                    // When no BillsPatterns row matches the subquery, this update changes zero
                    // rows.
                    stmt.executeUpdate();
                    //endregion

                    //region out
                    stmt = AppContext.getDatabase().compileStatement(" update BillsPatterns set "
                        + " Name = ?"
                        + ", LatinName = ?"
                        + ", DefPrice = ?"
                        + ", DefCostPrice = ?"
                        + ", IsUnity = ?"
                        + ", IsPrice = ?"
                        + ", IsAffectCustPrice = ?"
                        + ", IsAffectLastPrice = ?"
                        + ", IsAffectCostPrice = ?"
                        + ", IsAffectProfit = ?"
                        + ", IsView = ?"
                        + ", ModifiedDate = ?"
                        + ", UserGUID = ? "
                        + " where GUID in (select PatternsOutGUID"
                        + " from AssemblePatterns"
                        + " where GUID = ?) ");
                    pIndex = 0;

                    // The outbound labels come from the same buildLabel, with the first flag
                    // false.
                    stmt.bindStr((pIndex + 1), CardAssemblePatterns.buildLabel(card, false, false));
                    stmt.bindStr((pIndex + 2), CardAssemblePatterns.buildLabel(card, false, true));
                    stmt.bindInt((pIndex + 3), defPrice);
                    stmt.bindInt((pIndex + 4), defCostPrice);
                    stmt.bindBool((pIndex + 5), card.unityCheck.isChecked());
                    stmt.bindBool((pIndex + 6), card.priceCheck.isChecked());
                    stmt.bindBool((pIndex + 7), card.affectCustPriceCheck.isChecked());
                    // Slots 8 and 9 are bound false whatever the check boxes say, so the outbound
                    // pattern never gets last-price or cost-price effects; the other flags mirror
                    // the inbound update.
                    stmt.bindBool((pIndex + 8), false);
                    stmt.bindBool((pIndex + 9), false);
                    stmt.bindBool((pIndex + 10), card.affectProfitCheck.isChecked());
                    stmt.bindBool((pIndex + 11), card.viewCheck.isChecked());
                    stmt.bindDateTime((pIndex + 12), AppContext.getDateTimeNow());
                    stmt.bindGuid((pIndex + 13), AppContext.currentUserGuid);
                    stmt.bindGuid((pIndex + 14), card.guid);

                    stmt.executeUpdate();
                    //endregion

                    card.showMes(R.string.updaterecord);


                } catch (Exception e)
                {
                    // A failure in any of the three updates skips the remaining updates and the
                    // success message; this method opens no transaction around them.
                    ArbGlobal.addError("DB239", e);
                }
                //endregion
                return;
            }
        }
    }
}
