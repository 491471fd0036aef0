/*
 * Builds the printable image of one point-of-sale bill and looks up the bill's reference data.
 * getBitmaps makes one query text for the bill in billGuid, choosing among three shapes: a
 * stored-procedure call when isEnabled is set, a grouped select that merges lines of the same
 * material when accumulation is on, or a select with one row per bill line. It runs the query,
 * checks the bill, builds a title and rendering options, and hands the cursor to printCursor for
 * the bitmaps. removeEmptyRows rebuilds a cursor without lines whose quantities are both zero, and
 * getReference reads the number, dates and pattern name of a bill.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import app.print.ReportTemplateRenderer;

/**
 * Printer for point-of-sale bills. Callers set the public fields before calling getBitmaps,
 * because the query and the renderer read them then.
 */
public final class PosBillPrinter extends BillReportBase {
    /**
     * Key of the bill to print. It is placed between single quotes in the select branches and in
     * getReference, and passed through quotedGuid in the procedure call.
     */
    public String billGuid;
    /**
     * showHeader, copyCount and fontSize are not used in the query. They go unchanged into the
     * ReportTemplateRenderer constructor.
     */
    public boolean showHeader;
    public int copyCount;
    public int fontSize;
    /**
     * Overwritten on every successful query with the TypeMerge column of the first row, then used
     * to pick the title. Any value set beforehand is lost.
     */
    public int typeMerge;

    /**
     * Returns the rendered pages of the bill, or null when building the query fails, the query
     * returns no rows, a bill or signature check fails, or any exception is thrown. In every case
     * the error is logged under Acc1127 together with the query text. The argument n is only
     * passed on to printCursor.
     */
    @Override
    public final Bitmap[] getBitmaps(int n) {
        // optionFlag and flag hold the SQL text for true and false. They fill the fixed boolean
        // arguments of the procedure call.
        String optionFlag = SqlQuoting.boolToFlag(true);
        String orgGuidPart = this.billGuid;
        String expKqPart = "";
        String flag = SqlQuoting.boolToFlag(false);
        try {
            // isEnabled chooses the procedure call. The same flag later decides whether checkBill
            // and addReportColumns run, so both uses must stay in step.
            if (this.isEnabled) {
                // The procedure arguments are positional. Each appended value after the bill key
                // must stay in the order and count the procedure expects, and inserting or
                // removing one shifts every later argument.
                expKqPart = "exec proPosPrint " + SqlQuoting.quotedGuid(orgGuidPart);

                // Whether lines of the same material are merged is passed as a flag here. The two
                // select branches apply the same setting themselves.
                expKqPart += ", " + SqlQuoting.boolToFlag(SettingsActivity.isAccumulationMaterialInPrinter);
                // Captions are translated on the device and sent as Unicode string literals, so
                // the output carries the user's language.
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.rep_pay_cash));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.rep_pay_credit));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.rep_pay_bank));

                // The four entries of payTypeIds, indexes 0 to 3, are passed in index order. The
                // array must therefore have at least four entries, or this line throws and the
                // method returns null.
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(ResourceIdTables.payTypeIds[0]));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(ResourceIdTables.payTypeIds[1]));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(ResourceIdTables.payTypeIds[2]));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(ResourceIdTables.payTypeIds[3]));

                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_01));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText("");
                // Passes the current language direction as a flag, next to the fixed false flag
                // that follows.
                expKqPart += ", " + SqlQuoting.boolToFlag(this.isArabic);
                expKqPart += ", " + flag;
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.print_payment_mixed));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_03));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_04));
                expKqPart += ", " + flag;

                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.rep_pay_cash_bank));
                // Daily-number restart and the maxDaily limit are sent as a flag and as integer
                // text, taken from the settings at the moment of printing.
                expKqPart += ", " + SqlQuoting.boolToFlag(SettingsActivity.isRestartNumberDay);
                expKqPart += ", " + flag;
                expKqPart += ", " + SqlQuoting.intToString(SettingsActivity.maxDaily);
                expKqPart += ", " + flag;

                String slotName = AppOptions.guidSlot;
                expKqPart += ", " + optionFlag;
                expKqPart += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                expKqPart += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_07));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_05));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.btn_close_dialog));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bill_state_cancelled));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_06));
                expKqPart += ", " + optionFlag;
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_11));
                // Report options are read when the text is built. A later change to them affects
                // only the next print.
                expKqPart += ", " + SqlQuoting.boolToFlag(AppOptions.showUsedMaterialsInReports);
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.report_option_summary));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.rep_pay_other));
                // The same isAlternativeItemSelected option also sets the ordering in both select
                // branches.
                expKqPart += ", " + SqlQuoting.boolToFlag(AppOptions.isAlternativeItemSelected);

                expKqPart += ", " + flag;

                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_08));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_10));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_09));
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.pos_receipt_caption_02));
                // The last caption closes the argument list. No trailing comma is added after it.
                expKqPart += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.print_caption_total_words));
            } else if (SettingsActivity.isAccumulationMaterialInPrinter) {
                // Accumulation branch: one row for each group of bill lines that share the
                // material, unit, price and rates listed in the group by below, with quantities
                // and amounts summed.
                expKqPart += " select  Pos.GUID as GUID,";
                expKqPart += "  Pos.Number,";
                expKqPart += "  Pos.NumberDay,";
                expKqPart += "  Pos.PayType as PayTypeID,";
                expKqPart += "  Pos.Date,";
                expKqPart += "  Pos.DateTime,";
                expKqPart += "  Pos.DeliveryDate,";
                expKqPart += "  Pos.Date as DueDate,";
                expKqPart += "  Pos.Persons,";
                expKqPart += "  Pos.Notes as Notes,";
                expKqPart += "  Pos.TypeBill,";
                expKqPart += "  Pos.StateBill,";
                expKqPart += "  Pos.AddressID,";
                expKqPart += "  Pos.NumberRegester,";
                expKqPart += "  Pos.ReferenceGUID,";
                expKqPart += "  PosPatterns.Code as BillCode,";
                // The two pattern name columns are read through secondaryNameField and
                // primaryNameField, so the aliases BillNameHold and BillLatinNameHold follow
                // whichever column each helper names.
                expKqPart += "  PosPatterns." + secondaryNameField() + " as BillNameHold,";
                expKqPart += "  PosPatterns." + primaryNameField() + " as BillLatinNameHold,";
                expKqPart += "  PosPatterns.PrintInfo,";
                expKqPart += "  PosPatterns.TypeMerge,";
                expKqPart += "  PosPatterns.Type as TypePatterns,";
                expKqPart += "  '00000000-0000-0000-0000-000000000000' as EntryGUID,";
                // The two address columns swap on AddressID. With AddressID 1, CustomerAddress is
                // Address2 and CustomerAddress2 is Address. Any other value, including null, gives
                // the reverse.
                expKqPart += "  case Pos.AddressID";
                expKqPart += "     When 1 then Customers.Address2";
                expKqPart += "      else Customers.Address";
                expKqPart += "     end as CustomerAddress,";
                expKqPart += "  case Pos.AddressID";
                expKqPart += "  \t When 1 then Customers.Address";
                expKqPart += "      else Customers.Address2";
                expKqPart += "  end as CustomerAddress2, ";

                // Shared column fragments are appended at this fixed point, between the address
                // columns and the item columns, and the text after them starts the next select
                // item.
                expKqPart += billTypeCase();
                expKqPart += payTypeCase("Pos");
                expKqPart += customerColumns();
                expKqPart += hostColumns();
                expKqPart += groupColumns();
                expKqPart += materialColumns();
                expKqPart += userColumns();
                expKqPart += editorColumns();
                expKqPart += tableColumns();
                expKqPart += taxColumns();
                expKqPart += currencyColumns();
                expKqPart += partColumns();

                // Quantities are converted to the line's unit before summing. For example, Unity 2
                // with Qty 24 and Unit3Fact 12 gives 2. A Unity outside 1 to 4 divides by 1.
                expKqPart += " sum(";
                expKqPart += "  PosItems.Qty /";
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end";
                expKqPart += "  ) as QtyItems,";
                expKqPart += "  sum(";
                expKqPart += "  PosItems.BonusQty /";
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end";
                expKqPart += "  ) as BonusQtyItems,";
                // Here the item VAT is derived as the summed difference between VATExclusive and
                // VATInclusive, divided by the currency rate. The per-line branch reads
                // PosItems.VAT instead.
                expKqPart += "  sum((PosItems.VATExclusive - PosItems.VATInclusive) / Pos.CurrencyVal) as VATValueItemsHold,";

                expKqPart += "  sum(PosItems.VATInclusive / Pos.CurrencyVal) as VATInclusiveItems,";
                expKqPart += "  sum(PosItems.VATExclusive / Pos.CurrencyVal) as VATExclusiveItems,";

                // The rate columns are not summed. They appear in the group by, so lines of the
                // same material but with different rates stay as separate rows.
                expKqPart += "  PosItems.VATCelsius as VATRateItemsHold,";
                expKqPart += "  sum(PosItems.Disc / Pos.CurrencyVal) as DiscValueItems,";
                expKqPart += "  PosItems.DiscCelsius as DiscRateItems,";
                expKqPart += "  sum(PosItems.Extra / Pos.CurrencyVal) as ExtraValueItems,";
                expKqPart += "  PosItems.ExtraCelsius as ExtraRateItems,";

                // Price is grouped rather than summed. The same material sold at two prices prints
                // as two rows, each with its own summed totals.
                expKqPart += "  PosItems.Price / Pos.CurrencyVal as PriceItems,";
                expKqPart += "  sum(PosItems.Total / Pos.CurrencyVal) as TotalItems,";

                // Item notes cannot be merged across several lines, so this branch outputs an
                // empty NotesItems column.
                expKqPart += "  '' as NotesItems,";

                expKqPart += "  PosItems.Unity as UnityID,";
                // UnityName picks the unit label that matches the line's unit index, falling back
                // to the base Unity label for any other index.
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2";
                expKqPart += "    When 2 then Materials.Unit3";
                expKqPart += "    When 3 then Materials.Unit4";
                expKqPart += "    When 4 then Materials.Unit5";
                expKqPart += "    else Materials.Unity";
                expKqPart += "  end as UnityName,";

                // FactItems shows the conversion factor used above. With Unity 2 it is Unit3Fact,
                // so 24 base units over a factor of 12 print as 2.
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end as FactItems,";

                // The barcode follows the same unit index, so the printed barcode belongs to the
                // unit shown on the row.
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Barcode2";
                expKqPart += "    When 2 then Materials.Barcode3";
                expKqPart += "    When 3 then Materials.Barcode4";
                expKqPart += "    When 4 then Materials.Barcode5";
                expKqPart += "    else Materials.Barcode";
                expKqPart += "  end as MaterialBarcode,";

                expKqPart += "  sum(PosItems.TotalFinal / Pos.CurrencyVal) as TotalFinalItems,";

                // Every money amount is divided by Pos.CurrencyVal to show it in the bill's
                // currency. For example, Total 150 with CurrencyVal 1.5 prints as 100.
                expKqPart += "  Pos.PayCash / Pos.CurrencyVal as PayCash,";
                expKqPart += "  Pos.PayBank / Pos.CurrencyVal as PayBank,";
                expKqPart += "  Pos.Total / Pos.CurrencyVal as TotalBill,";
                expKqPart += "  Pos.TotalMats / Pos.CurrencyVal as TotalMats,";
                expKqPart += "  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,";
                expKqPart += "  Pos.TotalNet / Pos.CurrencyVal as TotalNet,";
                expKqPart += "  Pos.Paid / Pos.CurrencyVal as Paid,";
                expKqPart += "  Pos.Disc / Pos.CurrencyVal as DiscValue,";
                expKqPart += "  Pos.DiscCelsius as DiscRate,";
                expKqPart += "  Pos.Extra / Pos.CurrencyVal as ExtraValue,";
                expKqPart += "  Pos.ExtraCelsius as ExtraRate,";
                expKqPart += "  Pos.Tax / Pos.CurrencyVal as TaxValueBill,";
                expKqPart += "  Pos.TaxCelsius as TaxRateBill,";
                expKqPart += "  Pos.CurrencyVal,";

                expKqPart += "  Pos.QtyItems as QtyItemsBill,";
                // Cash adds TotalNet only when PayType is 0. With PayType 0, TotalNet 80, PayCash
                // 0 and CurrencyVal 1, Cash is 80. With any other PayType it is just PayCash
                // divided by the rate.
                expKqPart += " (case Pos.PayType";
                expKqPart += "    When 0 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end + Pos.PayCash) / Pos.CurrencyVal as Cash,";

                // Bank works the same way for PayType 2, adding TotalNet to PayBank.
                expKqPart += " (case Pos.PayType";
                expKqPart += "    When 2 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end + Pos.PayBank) / Pos.CurrencyVal as Bank,";

                // CreditCard, GiftCard and PayPal each equal TotalNet divided by the rate for
                // PayType 3, 4 and 5 respectively, and 0 otherwise.
                expKqPart += "   case Pos.PayType";
                expKqPart += "    When 3 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as CreditCard,";

                expKqPart += "  case Pos.PayType";
                expKqPart += "    When 4 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as GiftCard,";

                expKqPart += "  case Pos.PayType";
                expKqPart += "    When 5 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as PayPal,";

                expKqPart += "  Pos.Signatures,";
                expKqPart += "  Pos.Printer,";

                // Payment is the split cash and bank parts only. It is the last select item, so it
                // has no trailing comma before from.
                expKqPart += "  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment";

                // The inner joins drop any line whose material, group, pattern or customer row is
                // missing. The left joins keep lines even when tables, hosts, users, currency,
                // taxes, parts or addresses are absent.
                expKqPart += "   from Pos";
                expKqPart += "  inner join PosItems on PosItems.ParentGUID = Pos.GUID";
                expKqPart += "  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID";
                expKqPart += "  inner join Materials on Materials.GUID = PosItems.MaterialGUID";
                expKqPart += "  inner join Groups on Groups.GUID = Materials.GroupGUID";
                expKqPart += "  inner join Customers on Customers.GUID = Pos.CustomerGUID";
                expKqPart += "  left join Parts on Parts.GUID = Materials.PartGUID";
                expKqPart += "  left join Tables on Tables.GUID = Pos.TableGUID";
                expKqPart += "  left join Hosts on Hosts.GUID = Pos.HostGUID";
                expKqPart += "  left join Users on Users.GUID = Pos.UserGUID";
                expKqPart += "  left join Users as Editor on Editor.GUID = Pos.EditorGUID";
                expKqPart += "  left join Currency on Currency.GUID = Pos.CurrencyGUID";
                expKqPart += "  left join Taxes on Taxes.GUID = PosItems.VatGUID";
                expKqPart += "  left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID";
                expKqPart += "  left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                // The bill key is joined into the query as a quoted literal, and it is the only
                // filter.
                expKqPart = expKqPart + " where Pos.GUID = '" + orgGuidPart + "'";

                // Every column selected outside sum(), including those added by the shared
                // fragments, must be listed here. Otherwise SQL rejects the grouped query. Adding
                // a plain column to the select means adding it here too.
                expKqPart += " group by  Pos.GUID,";
                expKqPart += "  Pos.Number,";
                expKqPart += "  Pos.Number,";
                expKqPart += "  Pos.NumberDay,";
                expKqPart += "  Pos.PayType,";
                expKqPart += "  Pos.Date,";
                expKqPart += "  Pos.DateTime,";
                expKqPart += "  Pos.DeliveryDate,";
                expKqPart += "  Pos.Date,";
                expKqPart += "  Pos.Persons,";
                expKqPart += "  Pos.Notes,";
                expKqPart += "  Pos.TypeBill,";
                expKqPart += "  Pos.StateBill,";
                expKqPart += "  Pos.AddressID,";
                expKqPart += "  Pos.NumberRegester,";
                expKqPart += "  Pos.ReferenceGUID,";
                expKqPart += "  PosPatterns.Code,";
                // Both Name and LatinName are grouped, so the query stays valid whichever one the
                // name helpers select.
                expKqPart += "  PosPatterns.Name,";
                expKqPart += "  PosPatterns.LatinName,";
                expKqPart += "  PosPatterns.PrintInfo,";
                expKqPart += "  PosPatterns.TypeMerge,";
                expKqPart += "  PosPatterns.Type,";
                expKqPart += "  Pos.TypeBill,";
                expKqPart += "  Pos.PayType,";
                expKqPart += "  Customers.GUID,";
                expKqPart += "  Customers.Name,";
                expKqPart += "  Customers.LatinName,";
                expKqPart += "  Customers.TaxNumber,";
                expKqPart += "  Customers.Phone,";
                expKqPart += "  Customers.Mobile,";
                expKqPart += "  Customers.Barcode,";
                expKqPart += "  Customers.Email,";
                expKqPart += "  Customers.Notes,";
                expKqPart += "  Customers.CustomizeField1,";
                expKqPart += "  Customers.CustomizeField2,";
                expKqPart += "  Customers.CustomizeField3,";

                expKqPart += "  Customers.Address,";
                expKqPart += "  Customers.Address2,";
                expKqPart += "  Customers.CommercialRegistry,";
                expKqPart += "  Customers.StreetName,";
                expKqPart += "  Customers.City,";
                expKqPart += "  Customers.CountryCode,";
                expKqPart += " Customers.Postbox,";
                expKqPart += "  Customers.BuildingNumber,";

                expKqPart += "  Addy1.Name,";
                expKqPart += "  Addy2.Name,";
                expKqPart += "  Hosts.Name,";
                expKqPart += "  Hosts.LatinName,";
                expKqPart += "  Hosts.Phone,";
                expKqPart += "  Groups.Code,";
                expKqPart += "  Groups.Name,";
                expKqPart += "  Groups.LatinName,";
                expKqPart += "  Materials.GUID,";
                expKqPart += "  Materials.Code,";
                expKqPart += "  Materials.Name,";
                expKqPart += "  Materials.LatinName,";
                expKqPart += "  Materials.Weigh,";
                expKqPart += "  Materials.Size,";
                expKqPart += "  Materials.Form,";
                expKqPart += "  Materials.Unity,";
                expKqPart += "  Materials.Notes,";
                expKqPart += "  Users.Name,";
                expKqPart += "  Users.LatinName,";
                expKqPart += "  Users.Address,";
                expKqPart += "  Users.Notes,";
                expKqPart += "  Editor.Name,";
                expKqPart += "  Editor.LatinName,";
                expKqPart += "  Editor.Address,";
                expKqPart += "  Editor.Notes,";
                expKqPart += "  Tables.Name,";
                expKqPart += "  Tables.LatinName,";
                expKqPart += "  Taxes.Name,";
                expKqPart += "  Taxes.LatinName,";
                expKqPart += "  Taxes.Price,";
                expKqPart += "  Taxes.GUID,";
                expKqPart += "  Currency.Code,";
                expKqPart += "  Currency.Name,";
                expKqPart += "  Currency.LatinName,";
                expKqPart += "  Parts.GUID,";
                expKqPart += "  Parts.Name,";
                expKqPart += "  Parts.LatinName,";
                // The line's unit, rates and price are grouping keys. Together with Materials.GUID
                // they decide which lines merge into one printed row.
                expKqPart += "  PosItems.Unity,";
                expKqPart += "  PosItems.VATCelsius,";
                expKqPart += "  PosItems.DiscCelsius,";
                expKqPart += "  PosItems.ExtraCelsius,";
                expKqPart += "  PosItems.Price,";
                expKqPart += "  Materials.Unity,";
                expKqPart += "  Materials.Unit2,";
                expKqPart += "  Materials.Unit3,";
                expKqPart += "  Materials.Unit4,";
                expKqPart += "  Materials.Unit5,";
                expKqPart += "  Materials.Unit2Fact,";
                expKqPart += "  Materials.Unit3Fact,";
                expKqPart += "  Materials.Unit4Fact,";
                expKqPart += "  Materials.Unit5Fact,";
                expKqPart += "  Materials.Barcode,";
                expKqPart += "  Materials.Barcode2,";
                expKqPart += "  Materials.Barcode3,";
                expKqPart += "  Materials.Barcode4,";
                expKqPart += "  Materials.Barcode5,";
                expKqPart += "  Materials.Type,";
                expKqPart += "  Pos.CurrencyVal,";

                expKqPart += "  Pos.PayCash,";
                expKqPart += "  Pos.PayBank,";
                expKqPart += "  Pos.Total,";
                expKqPart += "  Pos.TotalMats,";
                expKqPart += "  Pos.TotalFinal,";
                expKqPart += "  Pos.TotalNet,";
                expKqPart += "  Pos.Paid,";
                expKqPart += "  Pos.Disc,";
                expKqPart += "  Pos.DiscCelsius,";
                expKqPart += "  Pos.Extra,";
                expKqPart += "  Pos.ExtraCelsius,";
                expKqPart += "  Pos.Tax,";
                expKqPart += "  Pos.TaxCelsius,";
                expKqPart += "  Pos.Signatures,";
                expKqPart += "  Pos.Printer,";
                // The trailing space keeps the order by that follows separated from the last group
                // column. The ordering then groups rows by material type and group name, with
                // group name first when isAlternativeItemSelected is set.
                expKqPart += "  Pos.QtyItems ";

                if (AppOptions.isAlternativeItemSelected)
                    expKqPart += " order by Groups.Name, Materials.Type, Materials.Name ";
                else
                    expKqPart += " order by Materials.Type, Groups.Name, Materials.Name";
            } else {
                // Per-line branch: the same column set as the accumulation branch, but with no sum
                // and no group by, so each bill line gives one row.
                expKqPart += " select  Pos.GUID as GUID,";
                expKqPart += "  Pos.Number,";
                expKqPart += "  Pos.NumberDay,";
                expKqPart += "  Pos.PayType as PayTypeID,";
                expKqPart += "  Pos.Date,";
                expKqPart += "  Pos.DateTime,";
                expKqPart += "  Pos.DeliveryDate,";
                expKqPart += "  Pos.Persons,";
                expKqPart += "  Pos.Notes as Notes,";
                expKqPart += "  Pos.TypeBill,";
                expKqPart += "  Pos.StateBill,";
                expKqPart += "  Pos.AddressID,";
                expKqPart += "  Pos.NumberRegester,";
                expKqPart += "  Pos.ReferenceGUID,";
                expKqPart += "  PosPatterns.Code as BillCode,";
                expKqPart += "  PosPatterns." + secondaryNameField() + " as BillNameHold,";
                expKqPart += "  PosPatterns." + primaryNameField() + " as BillLatinNameHold,";
                expKqPart += "  PosPatterns.PrintInfo,";
                expKqPart += "  PosPatterns.TypeMerge,";
                expKqPart += "  PosPatterns.Type as TypePatterns,";
                expKqPart += "  '00000000-0000-0000-0000-000000000000' as EntryGUID,";
                expKqPart += "  case Pos.AddressID";
                expKqPart += "     When 1 then Customers.Address2";
                expKqPart += "      else Customers.Address";
                expKqPart += "     end as CustomerAddress,";
                expKqPart += "  case Pos.AddressID";
                expKqPart += "  \t When 1 then Customers.Address";
                expKqPart += "      else Customers.Address2";
                expKqPart += "  end as CustomerAddress2, ";

                expKqPart += billTypeCase();
                expKqPart += payTypeCase("Pos");
                expKqPart += customerColumns();
                expKqPart += hostColumns();
                expKqPart += groupColumns();
                expKqPart += materialColumns();
                expKqPart += userColumns();
                expKqPart += editorColumns();
                expKqPart += tableColumns();
                expKqPart += taxColumns();
                expKqPart += currencyColumns();
                expKqPart += partColumns();
                // Quantity is converted to the line's unit without summing. Qty 10 with Unity 1
                // and Unit2Fact 5 gives 2.
                expKqPart += " PosItems.Qty /";
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end as QtyItems,";
                expKqPart += "  PosItems.BonusQty /";
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end as BonusQtyItems,";
                // VAT comes directly from PosItems.VAT here, divided by the currency rate.
                expKqPart += "  PosItems.VAT / Pos.CurrencyVal as VATValueItemsHold,";
                expKqPart += "  PosItems.VATInclusive / Pos.CurrencyVal as VATInclusiveItems,";
                expKqPart += "  PosItems.VATExclusive / Pos.CurrencyVal as VATExclusiveItems,";

                expKqPart += "  PosItems.VATCelsius as VATRateItemsHold,";
                expKqPart += "  PosItems.Disc / Pos.CurrencyVal as DiscValueItems,";
                expKqPart += "  PosItems.DiscCelsius as DiscRateItems,";
                expKqPart += "  PosItems.Extra / Pos.CurrencyVal as ExtraValueItems,";
                expKqPart += "  PosItems.ExtraCelsius as ExtraRateItems,";

                expKqPart += "  PosItems.Price / Pos.CurrencyVal as PriceItems,";
                expKqPart += " (PosItems.Total / Pos.CurrencyVal) as TotalItems,";

                // Each row keeps its own line notes, which the accumulation branch cannot do.
                expKqPart += "  PosItems.Notes as NotesItems,";

                expKqPart += "  PosItems.Unity as UnityID,";
                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2";
                expKqPart += "    When 2 then Materials.Unit3";
                expKqPart += "    When 3 then Materials.Unit4";
                expKqPart += "    When 4 then Materials.Unit5";
                expKqPart += "    else Materials.Unity";
                expKqPart += "  end as UnityName,";

                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Unit2Fact";
                expKqPart += "    When 2 then Materials.Unit3Fact";
                expKqPart += "    When 3 then Materials.Unit4Fact";
                expKqPart += "    When 4 then Materials.Unit5Fact";
                expKqPart += "    else 1";
                expKqPart += "  end as FactItems,";

                expKqPart += "  case PosItems.Unity";
                expKqPart += "    When 1 then Materials.Barcode2";
                expKqPart += "    When 2 then Materials.Barcode3";
                expKqPart += "    When 3 then Materials.Barcode4";
                expKqPart += "    When 4 then Materials.Barcode5";
                expKqPart += "    else Materials.Barcode";
                expKqPart += "  end as MaterialBarcode,";

                expKqPart += "  PosItems.TotalFinal / Pos.CurrencyVal as TotalFinalItems,";

                expKqPart += "  Pos.PayCash / Pos.CurrencyVal as PayCash,";
                expKqPart += "  Pos.PayBank / Pos.CurrencyVal as PayBank,";
                expKqPart += "  Pos.Total / Pos.CurrencyVal as TotalBill,";
                expKqPart += "  Pos.TotalMats / Pos.CurrencyVal as TotalMats,";
                expKqPart += "  Pos.TotalFinal / Pos.CurrencyVal as TotalFinal,";
                expKqPart += "  Pos.TotalNet / Pos.CurrencyVal as TotalNet,";
                expKqPart += "  Pos.Paid / Pos.CurrencyVal as Paid,";
                expKqPart += "  Pos.Disc / Pos.CurrencyVal as DiscValue,";
                expKqPart += "  Pos.DiscCelsius as DiscRate,";
                expKqPart += "  Pos.Extra / Pos.CurrencyVal as ExtraValue,";
                expKqPart += "  Pos.ExtraCelsius as ExtraRate,";
                expKqPart += "  Pos.Tax / Pos.CurrencyVal as TaxValueBill,";
                expKqPart += "  Pos.TaxCelsius as TaxRateBill,";
                expKqPart += "  Pos.CurrencyVal,";

                expKqPart += "  Pos.QtyItems as QtyItemsBill,";
                expKqPart += " (case Pos.PayType";
                expKqPart += "    When 0 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end + Pos.PayCash) / Pos.CurrencyVal as Cash,";

                expKqPart += " (case Pos.PayType";
                expKqPart += "    When 2 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end + Pos.PayBank) / Pos.CurrencyVal as Bank,";

                expKqPart += "   case Pos.PayType";
                expKqPart += "    When 3 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as CreditCard,";

                expKqPart += "  case Pos.PayType";
                expKqPart += "    When 4 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as GiftCard,";

                expKqPart += "  case Pos.PayType";
                expKqPart += "    When 5 then Pos.TotalNet";
                expKqPart += "    else 0";
                expKqPart += "  end / Pos.CurrencyVal as PayPal,";

                expKqPart += "  Pos.Signatures,";
                expKqPart += "  Pos.Printer,";

                expKqPart += "  (Pos.PayCash + Pos.PayBank) / Pos.CurrencyVal as Payment";

                expKqPart += "   from Pos";
                expKqPart += "  inner join PosItems on PosItems.ParentGUID = Pos.GUID";
                expKqPart += "  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID";
                expKqPart += "  inner join Materials on Materials.GUID = PosItems.MaterialGUID";
                expKqPart += "  inner join Groups on Groups.GUID = Materials.GroupGUID";
                expKqPart += "  inner join Customers on Customers.GUID = Pos.CustomerGUID";
                expKqPart += "  left join Parts on Parts.GUID = Materials.PartGUID";
                expKqPart += "  left join Tables on Tables.GUID = Pos.TableGUID";
                expKqPart += "  left join Hosts on Hosts.GUID = Pos.HostGUID";
                expKqPart += "  left join Users on Users.GUID = Pos.UserGUID";
                expKqPart += "  left join Users as Editor on Editor.GUID = Pos.EditorGUID";
                expKqPart += "  left join Currency on Currency.GUID = Pos.CurrencyGUID";
                expKqPart += "  left join Taxes on Taxes.GUID = PosItems.VatGUID";
                expKqPart += "  left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID";
                expKqPart += "  left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                // Rows are ordered by material type, or by group name first when
                // isAlternativeItemSelected is set, and then by PosItems.Number, so lines keep
                // their entry order within each block.
                expKqPart = expKqPart + " where Pos.GUID = '" + orgGuidPart + "'";

                if (AppOptions.isAlternativeItemSelected)
                    expKqPart += " order by Groups.Name, Materials.Type, PosItems.Number ";
                else
                    expKqPart += " order by Materials.Type, PosItems.Number";
            }
        } catch (Exception e) {
            // Only a failure while building the text lands here, for example a missing payTypeIds
            // entry. No query has run yet.
            ArbGlobal.addError("Acc1127", e, expKqPart);
            return null;
        }
        ArbDbCursor cur = null;
        try {
            // For the procedure branch the query text is an exec statement, and its result set is
            // read the same way as the selects.
            cur = AppContext.getDatabase().rawQuery(expKqPart);
            cur.moveToFirst();
            // No rows, for example an unknown key or a bill whose lines were all dropped by the
            // inner joins, ends the print with null.
            if (cur.getCountRow() == 0)
                return null;

            // The first row's CustomerMobile value is stored in the inherited printerName field.
            printerName = cur.getStr("CustomerMobile");

            // checkBill and addReportColumns run only for the two select branches. A false result
            // from checkBill stops the print.
            if (!this.isEnabled) {
                if (!checkBill(cur))
                    return null;
                addReportColumns(cur, true);
            }
            // Signatures are checked only when isRemoteMode2 is true. A failed check returns null
            // before any rendering.
            if (AppStorage.isRemoteMode2() && !checkSignatures(cur, "Pos", orgGuidPart))
                return null;

            // The title depends on the pattern type, bill type and merge type of the first row.
            // This step also refreshes the typeMerge field.
            int billType = cur.getInt("TypeBill");
            typeMerge = cur.getInt("TypeMerge");
            int patternsType = cur.getInt("TypePatterns");
            String title = AppStorage.getPosTitle(patternsType, billType, typeMerge);

            // accumulated lines whose quantities sum to zero are dropped
            if (!this.isEnabled && SettingsActivity.isAccumulationMaterialInPrinter)
                cur = removeEmptyRows(cur);

            // The renderer takes the cursor, title, language flag and the caller's copy, font and
            // header settings.
            ReportTemplateRenderer parms = new ReportTemplateRenderer(cur, title, isArabic, copyCount, fontSize, showHeader);
            // Rows are grouped by the MaterialGUID column of the result, which is not among the
            // columns selected directly here.
            parms.groupColumn = "MaterialGUID";

            // Rendering happens before the finally block closes the cursor, so printCursor must
            // finish reading the cursor before it returns.
            return printCursor(parms, n, cur);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e, expKqPart);
            return null;
        } finally {
            // Closes the cursor in effect at the end, which may be the in-memory copy from
            // removeEmptyRows. That method has already closed the original.
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Returns a cursor holding only rows where QtyItems or BonusQtyItems is nonzero. The first
     * pass counts the rows to keep. If none are dropped, the same cursor comes back rewound.
     * Otherwise an in-memory copy is built and the input cursor is closed, so callers must not use
     * it afterwards.
     */
    public static ArbDbCursor removeEmptyRows(ArbDbCursor cur) throws Exception {
        // Counting down from the total gives the number of rows to keep. For 5 rows with 2
        // all-zero rows, count is 3.
        int count = cur.getCountRow();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            if ((cur.getDouble("QtyItems") == 0) && (cur.getDouble("BonusQtyItems") == 0))
                count--;
            cur.moveToNext();
        }

        // An equal count means nothing was dropped, so the original cursor is returned without
        // copying.
        if (count == cur.getCountRow()) {
            cur.moveToFirst();
            return cur;
        }

        // The in-memory cursor is sized to the kept count and gets the same columns, in the same
        // order and with the source field types.
        ArbDbCursor cur1 = AppContext.getDatabase().memoryQuery(count);
        int numContract = cur.getColumnCount();
        cur.moveToFirst();

        for (int i = 0; i < numContract; i++)
            cur1.AddColumns(cur.getFieldType(cur.getColumnName(i)), cur.getColumnName(i));
        cur1.moveToFirst();
        cur.moveToFirst();

        while (!cur.isAfterLast()) {
            if ((cur.getDouble("QtyItems") == 0) && (cur.getDouble("BonusQtyItems") == 0)) {
                cur.moveToNext();
                continue;
            }

            // Values are copied as strings column by column. The field types copied above are what
            // the target column keeps.
            for (int i = 0; i < numContract; i++)
                cur1.SetValue(cur.getColumnName(i), cur.getStr(i));
            cur1.moveToNext();

            cur.moveToNext();
        }
        // The copy is rewound for the renderer, and the source is closed here because the caller
        // replaces its only reference.
        cur1.moveToFirst();
        cur.close();
        return cur1;
    }

    /**
     * Reads the number, date, date-time and pattern name of a bill. When no row matches, it
     * returns the holder just as constructed.
     */
    @Override
    public final TypedValueHolder getReference(String orgGuidPart) throws Exception {
        TypedValueHolder ref = new TypedValueHolder(1);
        StringBuilder sbSSql = new StringBuilder();
        sbSSql.append(" select");
        sbSSql.append("     Pos.Number,");
        sbSSql.append("     Pos.Date,");
        sbSSql.append("    Pos.DateTime,");
        sbSSql.append("     PosPatterns.Name,");
        sbSSql.append("     PosPatterns.LatinName");
        sbSSql.append("   from Pos");

        sbSSql.append("   inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID");
        // The key is placed in the query as a quoted literal, and it is the only filter.
        sbSSql.append("   where Pos.GUID = '");
        sbSSql.append(orgGuidPart);
        sbSSql.append("'");

        ArbDbCursor cur1 = null;
        try {
            cur1 = AppContext.getDatabase().rawQuery(sbSSql.toString());
            cur1.moveToFirst();
            if (cur1.isAfterLast())
                return ref;
            // Number goes into kind, the pattern name into third, Date into first and DateTime
            // into second.
            ref.kind = cur1.getInt("Number");
            // The name is read by column name, so secondaryNameField must return Name or
            // LatinName, the two pattern columns this query selects.
            ref.third = cur1.getStr(secondaryNameField());
            ref.first = cur1.getDate("Date");
            ref.second = cur1.getDateTime("DateTime");
            return ref;
        } finally {
            if (cur1 != null)
                cur1.close();
        }
    }
}
