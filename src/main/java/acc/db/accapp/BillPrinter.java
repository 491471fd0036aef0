/*
 * Renders a bill as report bitmaps, in one of three layouts chosen by the public fields the caller
 * sets before calling getBitmaps. getBitmaps loads the bill's rows, either through a stored
 * procedure or through a select built here, and passes the cursor to one of three paths. The
 * grouped layout reshapes the rows with buildGroupedCursor, the transfer layout adds source and
 * destination store names with buildTransferCursor, and otherwise the bill report runs directly.
 * Each derived cursor is an in-memory copy that is closed once printing returns. getReference
 * separately looks up the number, name and dates of a referenced bill.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillPrinter extends BillReportBase {
  /**
   * Bill to print. In transfer mode getBitmaps overwrites it with the transfer's BillInGUID, so
   * its value changes across a call.
   */
  public String billGuid;
  public boolean isTransfer;

  /**
   * GUID of the transfer operation, read only when isTransfer is set; getBitmaps may replace it
   * with billGuid.
   */
  public String transferGuid;
  public boolean showLogo;
  /**
   * Passed unchanged to every ReportTemplateRenderer built here, together with styleIndex and
   * showLogo.
   */
  public int copyCount;
  public int styleIndex;
  /**
   * Checked before isTransfer, so when both are set the grouped layout wins and the transfer
   * layout is never built.
   */
  public boolean mergeWithTransfer;

  /**
   * Copies every source row into a new memory cursor and stamps the same transfer header values
   * onto each row. Source and destination store names come from the two bills of the transfer. If
   * the transfer is not found, Number is 0 and all names are empty strings. The source is left on
   * its first row.
   */
  public final ArbDbCursor buildTransferCursor(ArbDbCursor source, String transferGuid)
      throws Exception {
    int numberValue = 0;
    String recordName = "";
    String recordLatinName = "";
    String storeFromName = "";
    String storeFromLatinName = "";
    String storeToName = "";
    String storeToLatinName = "";

    String query =
        " select  TransferOperation.Number as Number,  TransferPatterns."
            + secondaryNameField()
            + " as Name,  TransferPatterns."
            + primaryNameField()
            + " as LatinName,  StoresOut."
            + secondaryNameField()
            + " as StoreFromName,  StoresOut."
            + primaryNameField()
            + " as StoreFromLatinName,  StoresIn."
            + secondaryNameField()
            + " as StoreToName,  StoresIn."
            + primaryNameField()
            + " as StoreToLatinName  from TransferOperation  inner join TransferPatterns on TransferPatterns.GUID = TransferOperation.TransferPatternsGUID  inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID  inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID inner join Stores as StoresOut on StoresOut.GUID = BillsOut.StoreGUID  inner join Stores as StoresIn on StoresIn.GUID = BillsIn.StoreGUID  where TransferOperation.GUID = "
            + SqlQuoting.quotedGuid(transferGuid);

    ArbDbCursor c = AppContext.getDatabase().rawQuery(query);
    try {
      // Only the first matching row is read; the GUID filter should match at most one transfer.
      c.moveToFirst();
      if (!c.isAfterLast()) {
        numberValue = c.getInt("Number");
        recordName = c.getStr("Name");
        recordLatinName = c.getStr("LatinName");
        storeFromName = c.getStr("StoreFromName");
        storeFromLatinName = c.getStr("StoreFromLatinName");
        storeToName = c.getStr("StoreToName");
        storeToLatinName = c.getStr("StoreToLatinName");
      }
    } finally {
      c.close();
    }

    // The memory cursor is sized to the source's row count, so the copy loop below fills exactly
    // one row per source row.
    ArbDbCursor cursor = AppContext.getDatabase().memoryQuery(source.getCountRow());

    int total = source.getColumnCount();
    for (int i = 0; i < total; ++i) {
      cursor.AddColumns(
          source.getFieldType(source.getColumnName(i)), source.getColumnName(i));
    }

    // These four columns exist only in the copy; Number, BillName and BillLatinName are
    // overwritten by name and are not added here.
    cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreFromName");
    cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreFromLatinName");
    cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreToName");
    cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreToLatinName");

    cursor.moveToFirst();
    source.moveToFirst();

    while (!source.isAfterLast()) {
      for (int i = 0; i < total; ++i) {
        // Values are copied as strings through getStr regardless of each column's declared type.
        cursor.SetValue(source.getColumnName(i), source.getStr(i));
      }
      cursor.SetValue("Number", numberValue);
      cursor.SetValue("BillName", recordName);
      cursor.SetValue("BillLatinName", recordLatinName);
      cursor.SetValue("StoreFromName", storeFromName);
      cursor.SetValue("StoreFromLatinName", storeFromLatinName);
      cursor.SetValue("StoreToName", storeToName);
      cursor.SetValue("StoreToLatinName", storeToLatinName);
      cursor.moveToNext();
      source.moveToNext();
    }

    // Both cursors are rewound so the renderer and any later use of the source start from the
    // first row.
    cursor.moveToFirst();
    source.moveToFirst();
    return cursor;
  }

  /**
   * Reshapes bill rows into one header row per distinct GroupName, each followed by that group's
   * item rows when includeMaterialRows is true. For example, with rows in groups A, B, A and
   * includeMaterialRows true, the result has 2 + 3 = 5 rows: A header, the first A item, the
   * second A item, B header, B item. With includeMaterialRows false it has only the 2 headers.
   * Every row gets the same TaxID.
   */
  public static ArbDbCursor buildGroupedCursor(
      ArbDbCursor source, String guid, boolean includeMaterialRows) throws Exception {
    int taxID = 0;
    // Holds one slot per source row, enough for every distinct group name. "-/-" marks an unused
    // slot, so it must never occur as a real group name.
    String[] groupNames = new String[source.getCountRow()];
    for (int i = 0; i < groupNames.length; ++i) {
      groupNames[i] = "-/-";
    }

    String condition =
        "(Pos.ExportGUID = " + SqlQuoting.quotedGuid(guid) + ") and (Pos.IsExport = 1)";
    // Falls back to 0 when no exported Pos row matches guid.
    taxID = AppContext.getDatabase().getValueInt("Pos", "TaxID", condition, 0);
    source.moveToFirst();

    int groupCount = 0;
    while (!source.isAfterLast()) {
      String groupName = source.getStr("GroupName");
      boolean added = false;
      // Scans the whole array, including unused "-/-" slots; groups keep the order in which they
      // first appear.
      for (int i = 0; i < groupNames.length; ++i) {
        if (groupNames[i].equals(groupName)) {
          added = true;
          break;
        }
      }
      if (!added) {
        groupNames[groupCount] = groupName;
        ++groupCount;
      }
      source.moveToNext();
    }

    // Group count plus, optionally, one row per source row; this must equal the rows written below
    // or the cursor is over- or under-filled.
    int rowCount = groupCount + ((includeMaterialRows) ? source.getCountRow() : 0);
    ArbDbCursor cursor = AppContext.getDatabase().memoryQuery(rowCount);

    source.moveToFirst();
    int colCount = source.getColumnCount();
    for (int i = 0; i < colCount; ++i) {
      cursor.AddColumns(
          source.getFieldType(source.getColumnName(i)), source.getColumnName(i));
    }
    cursor.AddColumns(ArbSQLClass.TypeField.Integer, "TypeID"); // 0=Group,1=Item
    cursor.AddColumns(ArbSQLClass.TypeField.Integer, "TaxID");

    cursor.moveToFirst();
    // For each group the source is rescanned in full, so the work is groups times rows.
    for (int i = 0; i < groupNames.length; ++i) {
      if (groupNames[i].equals("-/-")) {
        continue;
      }
      String groupName = groupNames[i];

      source.moveToFirst();
      boolean firstRow = true;
      int groupRowNo = 0;
      double totalItems = 0;
      while (!source.isAfterLast()) {
        // The header row is written on the first pass of each scan, so its copied columns come
        // from the first source row whatever its group; the group-specific fields are then
        // overwritten.
        if (firstRow) {
          for (int j = 0; j < colCount; ++j) {
            cursor.SetValue(source.getColumnName(j), source.getStr(j));
          }

          cursor.SetValue("GroupName", groupName);
          cursor.SetValue("GroupLatinName", groupName);
          cursor.SetValue("TypeID", 0);
          cursor.SetValue("TaxID", taxID);
          cursor.SetValue("QtyItems", 0);
          cursor.SetValue("PriceItems", 0);
          cursor.SetValue("UnityName", "");
          // Remembered so the summed TotalItems can be written back into the header after the
          // scan.
          groupRowNo = cursor.getIndexRow();

          cursor.moveToNext();
          firstRow = false;
        }

        String materialGroupName = source.getStr("GroupName");
        if (materialGroupName.equals(groupName)) {
          // Sums line totals only for rows whose GroupName equals this group, e.g. 10.5 and 4.5
          // give a header TotalItems of 15.
          totalItems += source.getDouble("TotalItems");

          if (includeMaterialRows) {
            for (int j = 0; j < colCount; ++j) {
              cursor.SetValue(source.getColumnName(j), source.getStr(j));
            }
            // Item rows reuse the GroupName columns to hold the material names, so one column
            // carries both group and material labels, told apart by TypeID.
            cursor.SetValue("GroupName", source.getStr("MaterialName"));
            cursor.SetValue("GroupLatinName", source.getStr("MaterialLatinName"));
            cursor.SetValue("TypeID", 1);
            cursor.SetValue("TaxID", taxID);
            cursor.moveToNext();
          }
        }
        source.moveToNext();
      }
      if (groupRowNo != -1) {
        int currentRowNo = cursor.getIndexRow();
        // Jumps back to the header to set the total, then returns to the write position so the
        // next group's rows are appended after this one.
        cursor.moveToIndex(groupRowNo);
        cursor.SetValue("TotalItems", totalItems);
        cursor.moveToIndex(currentRowNo);
      }
    }

    cursor.moveToFirst();
    source.moveToFirst();
    return cursor;
  }

  @Override
  public final Bitmap[] getBitmaps(int printingCount) {
    String condition2 = "";
    ArbDbCursor cursor = null;
    try {
      ArbGlobal.addMes("isTransfer: " + isTransfer + " " + billGuid);
      if (isTransfer) {
        // An all-zero transferGuid is replaced by billGuid, and billGuid is then swapped for that
        // transfer's BillInGUID, so the in-bill is what gets printed.
        if (transferGuid.equals("00000000-0000-0000-0000-000000000000")) {
          transferGuid = billGuid;
        }
        billGuid =
            AppContext.getDatabase()
                .getValueGuid(
                    "TransferOperation", "BillInGUID", "GUID = " + SqlQuoting.quotedGuid(transferGuid));
      }
      condition2 = " where Bills.GUID = " + SqlQuoting.quotedGuid(billGuid);

      String query;
      if (isEnabled) {

        // The arguments are positional, so their order here must match the stored procedure's
        // parameter list; most are translated captions for the printout.
        query = "exec proBillPrint " + SqlQuoting.quotedGuid(billGuid);
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_address));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_tel));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_fax));
        query += ", " + SqlQuoting.quoteUnicodeText("");
        query += ", " + SqlQuoting.boolToFlag(isArabic);
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_zakat));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_bytes));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_sarcustomer));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_smanager));
        query += ", 1";
        query += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
        query += ", 1";
        query += ", " + SqlQuoting.boolToFlag(AppOptions.flagQ3Opt);
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_smedia));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_smarketer));
        query += ", 0";
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_addressfrom));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_addressto));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_tamImp));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.str_discountpoints));
        query += ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.print_caption_total_words));
      } else {
        String kArName = secondaryNameField();
        String kEnName = primaryNameField();

        // Used when isEnabled is false, and must produce the columns that addReportColumns,
        // checkBill and the report templates read by name.
        query = " select  Bills.GUID as GUID,  Bills.Number,  BillsPatterns.Code as BillCode,  Bills.PayType as PayTypeID,  BillsPatterns.IsInput,  BillsPatterns.BillType,  BillsPatterns.PrintInfo,  Bills.CurrencyVal,  BillsPatterns.IsPrice,  Bills.Date,  Bills.DateTime,  Coalesce(PaymentTerms.Date, Bills.Date) as DueDate,  Bills.EntryGUID as EntryGUID,  Bills.Notes as Notes,  DefTaxAccGUID,  Bills.NumberRegester,  BillsPatterns.";

        query = query + kArName + " as BillNameHold,  BillsPatterns.";
        query = query + kEnName + " as BillLatinNameHold,";
        query = query + "  BillsPatterns.BillType as PatternBillType,  BillsPatterns.Type as PatternCardType, ";

        query = query + payTypeCase("Bills");
        query = query + customerColumns();
        query = query + groupColumns();
        query = query + materialColumns();
        query = query + userColumns();
        query = query + editorColumns();
        query = query + taxColumns();
        query = query + currencyColumns();
        query = query + accountColumns();
        query = query + partColumns();
        query =
            query
                + " Stores."
                + secondaryNameField()
                + " as StoreName, "
                + " Stores."
                + primaryNameField()
                + " as StoreLatinName, ";

        query = query + " Customers.Address as CustomerAddress, ";
        query = query + " Customers.Address2 as CustomerAddress2, ";

        // Converts quantity into the line's chosen unit: Unity 1 to 4 pick the Unit2Fact to
        // Unit5Fact factors, anything else divides by 1. For example, Qty 24 with Unity 1 and
        // Unit2Fact 12 gives QtyItems 2.
        query =
            query
                + " BillItems.Qty /  case BillItems.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "
                + "   else 1 "
                + " end as QtyItems, ";
        query =
            query
                + " BillItems.BonusQty /  case BillItems.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "
                + "   else 1 "
                + " end as BonusQtyItems, ";
        // Every money column is divided by Bills.CurrencyVal, which assumes CurrencyVal is never
        // zero.
        query = query + " BillItems.Price / Bills.CurrencyVal as PriceItems, ";
        query = query + " BillItems.Disc / Bills.CurrencyVal as DiscValueItems, ";
        query = query + " BillItems.DiscCelsius as DiscRateItems, ";
        query = query + " BillItems.Extra / Bills.CurrencyVal as ExtraValueItems, ";
        query = query + " BillItems.ExtraCelsius as ExtraRateItems, ";
        query =
            query
                + " (BillItems.VATExclusive - BillItems.VATInclusive) / Bills.CurrencyVal as VATValueItemsHold, ";
        query = query + " BillItems.VATInclusive / Bills.CurrencyVal as VATInclusiveItems, ";
        query = query + " BillItems.VATExclusive / Bills.CurrencyVal as VATExclusiveItems, ";
        query = query + " BillItems.VATCelsius as VATRateItemsHold,";
        query = query + " (BillItems.Total / Bills.CurrencyVal) as TotalItems, ";
        query = query + " BillItems.TotalFinal / Bills.CurrencyVal as TotalFinalItems, ";
        query = query + " BillItems.Notes as NotesItems, ";
        query = query + " BillItems.Unity as UnityID, ";
        query =
            query
                + " case BillItems.Unity "
                + "   When 1 then Materials.Unit2 "
                + "   When 2 then Materials.Unit3 "
                + "   When 3 then Materials.Unit4 "
                + "   When 4 then Materials.Unit5 "
                + "   else Materials.Unity "
                + " end as UnityName, ";

        query =
            query
                + " case BillItems.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "
                + "   else 1 "
                + " end as FactItems, ";
        query =
            query
                + " case BillItems.Unity "
                + "   When 1 then Materials.Barcode2 "
                + "   When 2 then Materials.Barcode3 "
                + "   When 3 then Materials.Barcode4 "
                + "   When 4 then Materials.Barcode5 "
                + "   else Materials.Barcode "
                + " end as MaterialBarcode, ";

        query = query + "  Bills.Extra / Bills.CurrencyVal as ExtraValue, ";
        query = query + " Bills.ExtraCelsius as ExtraRate, ";
        query = query + " Bills.Disc / Bills.CurrencyVal as DiscValue, ";
        query = query + " Bills.DiscCelsius as DiscRate, ";
        query = query + " Bills.Tax / Bills.CurrencyVal as TaxValueBill, ";
        query = query + " Bills.TaxCelsius as TaxRateBill, ";
        query = query + " Bills.Total / Bills.CurrencyVal as TotalBill, ";
        query = query + " Bills.TotalMats / Bills.CurrencyVal as TotalMats, ";
        query = query + " Bills.TotalFinal / Bills.CurrencyVal as TotalFinal, ";
        query = query + " Bills.TotalNet / Bills.CurrencyVal as TotalNet, ";
        query = query + " Bills.PayCash / Bills.CurrencyVal as PayCash, ";
        query = query + " Bills.PayBank / Bills.CurrencyVal as PayBank,";
        query = query + " Bills.Paid / Bills.CurrencyVal as Paid, ";
        query = query + " Bills.QtyItems as QtyItemsBill,";
        // PayType picks which single column receives TotalNet: 0 goes to Cash, 2 to Bank, 3 to
        // CreditCard, 4 to GiftCard and 5 to PayPal. Cash and Bank also add PayCash and PayBank.
        // For example, PayType 0, TotalNet 100, PayCash 0 and CurrencyVal 1 give Cash 100.
        query =
            query
                + " (case Bills.PayType "
                + "   When 0 then Bills.TotalNet "
                + "   else 0 "
                + " end + Bills.PayCash) / Bills.CurrencyVal as Cash,"
                + " (case Bills.PayType "
                + "   When 2 then Bills.TotalNet "
                + "   else 0 "
                + " end + Bills.PayBank) / Bills.CurrencyVal as Bank, "
                +
                // credit card
                "  case Bills.PayType "
                + "   When 3 then Bills.TotalNet "
                + "   else 0 "
                + " end / Bills.CurrencyVal as CreditCard, "
                +

                // gift card
                "  case Bills.PayType "
                + "   When 4 then Bills.TotalNet "
                + "   else 0 "
                + " end / Bills.CurrencyVal as GiftCard, "
                +

                // PayPal
                "  case Bills.PayType "
                + "   When 5 then Bills.TotalNet "
                + "   else 0 "
                + " end / Bills.CurrencyVal as PayPal, "
                +

                // Payment
                "  (Bills.PayCash + Bills.PayBank) / Bills.CurrencyVal as Payment, "
                +

                // signatures
                "  Bills.Signatures, ";

        // reference bill
        query = query + " Bills.ReferenceGUID ";

        // Inner joins drop any item row lacking a matching pattern, currency, material, group or
        // store; left joins keep rows when a customer, account, user, tax, part, address or
        // payment term is absent.
        query = query + " from Bills ";
        query = query + " inner join BillItems on BillItems.ParentGUID = Bills.GUID ";
        query =
            query + " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID ";
        query = query + " inner join Currency on Currency.GUID = Bills.CurrencyGUID ";
        query = query + " inner join Materials on Materials.GUID = BillItems.MaterialGUID ";
        query = query + " inner join Groups on Groups.GUID = Materials.GroupGUID ";
        query = query + " inner join Stores on Stores.GUID = Bills.StoreGUID ";
        query = query + " left join Customers on Customers.GUID = Bills.CustGUID ";
        query = query + " left join Accounts on Accounts.GUID = Bills.CustAccGUID ";
        query = query + " left join Users on Users.GUID = Bills.UserGUID ";
        query = query + " left join Users as Editor on Editor.GUID = Bills.EditorGUID ";
        query = query + " left join Taxes on Taxes.GUID = BillItems.VatGUID ";
        query = query + " left join Parts on Parts.GUID = Materials.PartGUID ";
        query = query + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID ";
        query = query + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
        query = query + " left join PaymentTerms on PaymentTerms.RefGUID = Bills.GUID ";

        query = query + condition2;

        // Item order here sets the order in which lines appear on the printout and in the grouped
        // layout.
        query = query + " order by BillItems.Number";
      }

      cursor = AppContext.getDatabase().rawQuery(query);
      cursor.moveToFirst();
      // A bill with no item rows prints nothing.
      if (cursor.getCountRow() == 0) {
        return null;
      }

      printerName = cursor.getStr("CustomerMobile");
      if (!isEnabled) {
        // Only the select path needs the extra report columns; the stored-procedure path is
        // assumed to return them already.
        addReportColumns(cursor, false);

        if (!checkBill(cursor)) {
          return null;
        }
      }

      ReportTemplateRenderer reportPrinter2;
      if (mergeWithTransfer) {
        ArbDbCursor mergedCursor = null;
        try {
          boolean cc = AppOptions.getBoolOption("merger_and_send_billing_155", Boolean.TRUE);
          mergedCursor = buildGroupedCursor(cursor, billGuid, cc);

          reportPrinter2 =
              new ReportTemplateRenderer(
                  mergedCursor, "Migrate", isArabic, copyCount, styleIndex, showLogo);
          reportPrinter2.subtitle = "MaterialGUID";
          // The grouped cursor is closed in the finally block after printCursor returns; the outer
          // cursor is closed in the method's own finally.
          return printCursor(reportPrinter2, printingCount, mergedCursor);
        } finally {
          if (mergedCursor != null) {
            mergedCursor.close();
          }
        }
      }

      String reportKey;
      if (isTransfer) {
        ArbDbCursor transferCursor = null;
        try {
          transferCursor = buildTransferCursor(cursor, transferGuid);
          reportPrinter2 =
              new ReportTemplateRenderer(
                  transferCursor,
                  "TransferOperation",
                  isArabic,
                  copyCount,
                  styleIndex,
                  showLogo);
          return printCursor(reportPrinter2, printingCount, transferCursor);
        } finally {
          if (transferCursor != null) {
            transferCursor.close();
          }
        }
      }

      // PatternBillType 2 or 3 selects the return template, e.g. type 2 gives "Bill_return" and
      // type 1 gives "Bill", before getReportVariant picks the variant.
      int tempLong = cursor.getInt("PatternBillType");
      if (AppStorage.isRemoteMode2()) {
        if (cursor.getBool("IsTaxQR")) {
          // In remote mode, a bill flagged IsTaxQR is printed only when its signatures pass
          // checkSignatures.
          if (!checkSignatures(cursor, "Bills", billGuid)) return null;
        }
      }
      reportKey = "Bill";
      if (tempLong == 2 || tempLong == 3) {
        reportKey = "Bill_return";
      }
      reportKey = AppStorage.getReportVariant(-1, reportKey, false);

      reportPrinter2 =
          new ReportTemplateRenderer(cursor, reportKey, isArabic, copyCount, styleIndex, showLogo);
      return printCursor(reportPrinter2, printingCount, cursor);
    } catch (Exception ex) {
      ArbGlobal.addError("Acc144", ex);
      return null;
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception ex) {
        ArbGlobal.addError("Acc144", ex);
        return null;
      }
    }
  }

  @Override
  public final TypedValueHolder getReference(String refGUID) throws Exception {
    TypedValueHolder billInfo = new TypedValueHolder(1);
    String query = "";

    query = query + " select";
    query = query + "     Bills.Number,";
    query = query + "     Bills.Date,";
    query = query + "    Bills.DateTime,";
    query = query + "     BillsPatterns.Name,";
    query = query + "     BillsPatterns.LatinName";
    query = query + "   from Bills";
    query = query + "   inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID";
    query = query + "   where Bills.GUID = " + SqlQuoting.quotedGuid(refGUID);

    ArbDbCursor cursor = null;
    try {
      cursor = AppContext.getDatabase().rawQuery(query);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        billInfo.kind = cursor.getInt("Number");
        // Reads the pattern name through the column named by secondaryNameField(), so that name
        // has to match one of the selected columns.
        billInfo.third = cursor.getStr(secondaryNameField());

        billInfo.first = cursor.getDate("Date");
        billInfo.second = cursor.getDateTime("DateTime");
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return billInfo;
  }
}
