/*
 * Routes document and kitchen-order printing either into Network job rows (through a stored
 * procedure or a plain insert) when network printing is on with an MSSQL database, or to a local
 * printer. For local printing, a printer GUID is turned into a CellInfo whose fields are reused to
 * hold company, contact type, server, model, size, buzzer, drawer and footer settings. A report
 * object is built from that config, rendered to bitmaps by printPages, and handed to a UI-thread
 * task or the system print path. findOrCreateBase keeps up to 25 BasePrinter instances in the
 * shared bases array and reuses them by model, company and server until closeAllPrinters clears
 * them. Order printing walks unprinted PosItems grouped by part and raises their Printer counter
 * once the jobs are issued.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.printer2.BasePrinter;
import app.printer2.BixolonPrinter;
import app.printer2.EpsonPrinter;
import app.printer2.GoldenPrinter;
import app.printer2.LegacyEpsonPrinter;
import app.printer2.PrinterDiscoveryListener;
import app.printer2.SunmiPrinter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class AppPrintManager {

    /**
     * Cache of open printer objects, created lazily with 25 slots by findOrCreateBase and set back
     * to null by closeAllPrinters; a null entry is a free slot, and slots are filled from index 0
     * upward.
     */
    public BasePrinter[] bases;

    /**
     * Handed to MovementFundReport as its source for document types that fall through to the fund
     * report branch of printDocument; nothing else here reads it.
     */
    public MovementListAdapter dataHost;
    /**
     * Together with lastPrinterGuid, a one-entry cache for getPrinterGuidForUser, so repeated
     * calls for the same user skip the Users query.
     */
    public String lastUserGuid = "";
    public String lastPrinterGuid;

    /**
     * Fire-and-forget form of insertNetworkJob with an empty template GUID; the success flag is
     * dropped, so a failed insert is only visible in the error log.
     */
    public static void queueNetworkJob(String type, String billGuid, String printerSlotGuid, String targetGuid, boolean isLatin) {
        insertNetworkJob(type, billGuid, printerSlotGuid, targetGuid, "", isLatin);
    }

    /**
     * Queues one print job instead of printing. With MSSQL sync on, everything goes to the
     * proAddNetwork procedure in a fixed argument order (type, template, bill, printer slot,
     * branch, target, Latin flag, customer-branch flag), and the customer-branch lookup below is
     * not run. Otherwise a Network row is inserted here. Returns true once the SQL runs, and false
     * after any exception is logged as Acc085.
     */
    public static boolean insertNetworkJob(String type, String billGuid, String printerSlotGuid, String targetGuid, String templateGuid, boolean isLatin) {
        try {
            // The default branch is the GUID of the account that settingsHolder finds for its own
            // uuid; it is used unless the customer-branch lookup below finds a different one.
            String branchGuid = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid;
            if (AppOptions.isMssqlSyncEnabled()) {
                String sql = "exec proAddNetwork " + SqlQuoting.quoteSqlText(type);
                sql = sql + ", " + SqlQuoting.quoteSqlText(templateGuid);
                sql = sql + ", " + SqlQuoting.quotedGuid(billGuid);
                sql = sql + ", " + SqlQuoting.quotedGuid(printerSlotGuid);
                sql = sql + ", " + SqlQuoting.quotedGuid(branchGuid);
                sql = sql + ", " + SqlQuoting.quotedGuid(targetGuid);
                // The two flags go last: the Latin choice and AppOptions.useCustomerBranch, passed
                // as they are, because the lookup further down is skipped on this path.
                sql = sql + ", " + SqlQuoting.boolToFlag(isLatin);
                sql = sql + ", " + SqlQuoting.boolToFlag(AppOptions.useCustomerBranch);
                AppContext.getDatabase().execSQL(sql);
                return true;
            }

            // orders and pos bills go to the branch of the customer's delivery address when one is set
            if (AppOptions.useCustomerBranch && (type.equals("order") || type.equals("pos"))) {
                // AddressID 1 selects the branch of the customer's second address (Addy2), and any
                // other value selects the first (Addy1); a missing address or branch coalesces to
                // the all-zero GUID. Example: a Pos row with AddressID 1 whose customer's Addy2
                // row has BranchGUID B yields B. If the bill has no Pos row, getValueSQL is given
                // the all-zero GUID as its default.
                String lookupSql = "select  case AddressID    when 1 then Coalesce(Addy2.BranchGUID, '00000000-0000-0000-0000-000000000000')   else Coalesce(Addy1.BranchGUID, '00000000-0000-0000-0000-000000000000') end as BranchGUID  from Pos  inner join Customers on Pos.CustomerGUID = Customers.GUID  left join Addy as Addy1 on Customers.AddyGUID = Addy1.GUID  left join Addy as Addy2 on Customers.Addy2GUID = Addy2.GUID  where Pos.GUID = '" + billGuid + "' ";
                String resolved = AppContext.getDatabase().getValueSQL(lookupSql, "BranchGUID", "00000000-0000-0000-0000-000000000000");
                // The all-zero GUID means no branch was found, so the device branch from above
                // stays.
                if (!resolved.equals("00000000-0000-0000-0000-000000000000")) {
                    branchGuid = resolved;
                }
            }

            // Column mapping: KeyName holds the job type, Name the template GUID, PrintGUID the
            // document, PrinterGUID the printer slot and ExtraGUID the target. Each row gets a
            // fresh GUID, IsEnable 1 and the current time.
            String insertSql = " insert into Network " +
                    " (GUID, KeyName, Name, PrintGUID, PrinterGUID, BranchGUID, ExtraGUID, IsLatin, IsEnable, ModifiedDate) " +
                    " values " +
                    " ('" + ArbSQLGlobal.newGuid() + "', '" + type + "', '" + templateGuid + "', '" + billGuid + "', '" + printerSlotGuid + "','" + branchGuid + "','" + targetGuid + "', " + ArbConvert.BoolToSql(isLatin) + ", 1, '" + AppContext.getDateTimeNow() + "') ";
            AppContext.getDatabase().execSQL(insertSql);
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc085", e);
        }

        return false;
    }

    /**
     * Reads one Printers row and packs its settings into a CellInfo, whose fields are reused as
     * the trailing comments show. The stored Company and Contact codes are shifted up by one, so
     * code 0 or an unknown value maps to 1. Example: Company 2 with Contact 2 gives x = 3 (Epson)
     * and y = 3, the contact type that findOrCreateBase matches without comparing servers. If no
     * row matches, a message is shown and the defaults are returned. On an exception, the fields
     * filled so far are returned.
     */
    public static CellInfo loadPrinterConfig(String printerGuid) {
        String ACC_NUM = "Acc1184";
        CellInfo cell = new CellInfo();
        // These defaults are what a caller gets when no row matches: company 1, contact 2, empty
        // server, model and size 0, drawer on, footer 3.
        cell.x = 1; //company type
        cell.y = 2; //contact type
        cell.text = ""; //server address
        cell.width = 0; //model

        cell.height = 0; //size
        cell.bold = false; //isBuzzer
        cell.italic = true; //isOpenDrawer
        cell.gravity = 3; //footer

        ArbDbCursor cur = null;
        try {
            String sql;
            sql = "select";
            sql += " GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, Size, Footer";
            sql += " from Printers";
            sql += " where GUID = '" + printerGuid + "'";

            cur = AppContext.getLocalDatabase().rawQuery(sql);
            // Only the first row is read; an empty result leaves the defaults in place and takes
            // the message branch.
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                cur.getGuid("GUID");

                switch (cur.getInt("Company")) {
                    case 1:
                        cell.x = 2; //Golden
                        break;
                    case 2:
                        cell.x = 3; //Epson
                        break;
                    case 3:
                        cell.x = 4; //Bixolon
                        break;
                    case 4:
                        cell.x = 5; //Sunmi
                        break;
                    default:
                        cell.x = 1; //General
                        break;
                }

                cell.width = cur.getInt("Model");
                cell.text = cur.getStr("Server");

                switch (cur.getInt("Contact")) {
                    case 1:
                        cell.y = 2;
                        break;
                    case 2:
                        cell.y = 3;
                        break;
                    default:
                        cell.y = 1;
                        break;
                }

                cell.bold = cur.getBool("IsBuzzer");
                cell.italic = cur.getBool("IsOpenDrawer");

                cell.height = cur.getInt("Size");
                cell.gravity = cur.getInt("Footer");

                // Company 1 gets size -1 whatever Size holds, so every report later built from
                // this config receives -1 where other companies receive the stored Size.
                if (cell.x == 1) {
                    cell.height = -1;
                }

            } else {
                AppContext.showMessage(R.string.msg_select_printer);
            }

        } catch (Exception ex) {
            ArbGlobal.addError(ACC_NUM, ex);
        } finally {
            // Closing is guarded separately so a close failure is logged and the config is still
            // returned.
            try {
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception ex) {
                ArbGlobal.addError(ACC_NUM, ex);
            }
        }

        return cell;
    }

    /**
     * Returns a BasePrinter for a loaded config, either by reusing an existing slot or by building
     * a new one. The bases array is allocated on first use, and the returned object stays in it
     * until closeAllPrinters, so later calls with the same settings get the same instance.
     * Matching compares billCheckCount with the model (width) and pageCount with the company (x).
     */
    public static BasePrinter findOrCreateBase(AppPrintManager manager, CellInfo config) {
        if (manager.bases == null) {
            manager.bases = new BasePrinter[25];
        }

        int matchIndex = -1;

        // reuse an open printer with the same model and company (and the same server unless contact type is 3)
        boolean isNetworkContact = config.y == 3;
        if (isNetworkContact) {
            for (int index = 0; index < manager.bases.length; index += 1) {
                BasePrinter current = manager.bases[index];

                // For contact type 3, only slots whose connectionType is also 3 are candidates.
                if (current != null && current.connectionType == 3) {
                    if (current.billCheckCount == config.width && current.pageCount == config.x) {
                        // There is no break here: a later matching slot overwrites an earlier one,
                        // so the highest matching index is returned.
                        matchIndex = index;
                    }
                }
            }
        } else {
            for (int index = 0; index < manager.bases.length; index += 1) {
                BasePrinter current = manager.bases[index];

                // Other contact types must also match deviceName against the server text loaded
                // from the Printers row.
                if (current != null && current.deviceName.equals(config.text)) {
                    BasePrinter matchedBase = manager.bases[index];
                    if (matchedBase.billCheckCount == config.width && matchedBase.pageCount == config.x) {
                        matchIndex = index;
                    }
                }
            }
        }

        /*
        create a new base in the first free slot
        */
        if (matchIndex == -1) {
            // Slots are never freed one by one; only closeAllPrinters empties them, by dropping
            // the whole array.
            int newBaseIndex = 0;
            while (manager.bases[newBaseIndex] != null) {
                newBaseIndex += 1;
            }

            // The diagnostic messages record the slot, server, model and a readable company name;
            // the label switch only feeds this log.
            ArbGlobal.addMes("--------------------------------CreateBase: " + Integer.toString(newBaseIndex));
            ArbGlobal.addMes("--------Server: " + config.text + " model: " + Integer.toString(config.width));

            String companyLabel;
            switch (config.x) {
                case 1:
                    companyLabel = "General";
                    break;
                case 2:
                    companyLabel = "Golden";
                    break;
                case 3:
                    companyLabel = "Epson";
                    break;
                case 4:
                    companyLabel = "Bixolon";
                    break;
                case 5:
                    companyLabel = "Sunmi";
                    break;
                default:
                    companyLabel = "null";
                    break;
            }
            ArbGlobal.addMes("--------company: " + companyLabel);


            // The device class follows the company code: 3 is Epson (the legacy class when
            // isUsePrinterEpsonOld is set), 4 is Bixolon, 5 is Sunmi, and anything else, including
            // 1 and 2, is GoldenPrinter. Each constructor gets the activity, server, model,
            // contact type and company in that order.
            if (config.x == 3) {
                if (SettingsActivity.isUsePrinterEpsonOld) {
                    manager.bases[newBaseIndex] = new LegacyEpsonPrinter(AppContext.mainActivity, config.text, config.width, config.y, config.x);
                } else {
                    manager.bases[newBaseIndex] = new EpsonPrinter(AppContext.mainActivity, config.text, config.width, config.y, config.x);
                }
            } else if (config.x == 4) {
                manager.bases[newBaseIndex] = new BixolonPrinter(AppContext.mainActivity, config.text, config.width, config.y, config.x);
            } else if (config.x == 5) {
                // With the old-Sunmi setting, a GoldenPrinter is built instead, and the model
                // first passes through SunmiPrinter.mapModelCode.
                if (SettingsActivity.isUsePrinterSunmiOld) {
                    manager.bases[newBaseIndex] = new GoldenPrinter(AppContext.mainActivity, config.text, SunmiPrinter.mapModelCode(config.width), config.y, config.x);
                } else {
                    manager.bases[newBaseIndex] = new SunmiPrinter(AppContext.mainActivity, config.text, config.width, config.y, config.x);
                }
            } else {
                manager.bases[newBaseIndex] = new GoldenPrinter(AppContext.mainActivity, config.text, config.width, config.y, config.x);
            }

            // The drawer flag (italic) and buzzer flag (bold) are copied onto a newly built
            // instance only; a reused slot keeps the values set when it was created.
            manager.bases[newBaseIndex].connected = config.italic;
            manager.bases[newBaseIndex].billCheckPending = config.bold;

            BasePrinter.logMessage("Base: open");
            matchIndex = newBaseIndex;
        }

        return manager.bases[matchIndex];
    }

    /**
     * Prints a bill's kitchen orders. With network order printing on an MSSQL database, one
     * 'order' job is queued with an all-zero printer and target, and nothing prints here.
     * Otherwise the default order printer gets all unprinted items first, then each part linked to
     * those items gets its own job. Finally, every item GUID collected in printedItems has its
     * Printer counter raised by one. Errors are logged as Acc116.
     */
    public static void printParts(AppPrintManager manager, ScreenBaseActivity dialog, String posGuid, PosBillActivity activity, boolean isLatin, boolean isPreview, boolean showPrices) {
        try {
            if (AppOptions.isNetworkOrderPrint && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                queueNetworkJob("order", posGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            // isPrintLatinOrderDef inverts the caller's language choice. Example: isLatin false
            // with the setting on gives useLatin true, so the Latin name column is used below.
            boolean useLatin = SettingsActivity.isPrintLatinOrderDef ? !isLatin : isLatin;
            // This one-element array is a shared out-parameter: printUnprintedItems and every
            // printPartJob receive the same array, and its single string becomes the IN list of
            // the update at the end.
            String[] printedItems = new String[]{""};
            manager.printUnprintedItems(dialog, posGuid, useLatin, printedItems, isPreview, showPrices);

            String nameCol = AppContext.getNameColumn();
            if (useLatin) {
                nameCol = AppContext.getLatinNameColumn();
            }

            // Only items with Printer = 0 are read, grouped so that each part appears once however
            // many of the bill's items belong to it.
            String sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + nameCol
                    + " as PartName from PosItems  inner join Materials on Materials.GUID = PosItems.MaterialGUID  inner join Parts on Parts.GUID = Materials.PartGUID ";
            sql = sql + " where PosItems.ParentGUID = '" + posGuid + "'";
            sql = sql + " and PosItems.Printer = 0 ";
            sql = sql + " group by Parts.GUID, Parts.PrinterGUID, Parts." + nameCol;

            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String partGuid = cursor.getGuid("PartGUID");
                    cursor.getStr("PartName");
                    String partPrinterGuid = cursor.getGuid("PrinterGUID");

                    // A part with child parts in the local database prints on its own printer if
                    // it has one, then once per matching child part. A part with no children
                    // prints only when its own printer is set.
                    if (AppContext.getLocalDatabase().getCount("Parts", "ParentGUID = '" + partGuid + "'") > 0) {
                        if (!partPrinterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            manager.printPartJob(dialog, posGuid, useLatin, partGuid, partPrinterGuid, printedItems, isPreview, showPrices);
                        }

                        // Each child row supplies a printer and a branch; printPartJob below still
                        // receives the parent partGuid, and only the printer GUID comes from the
                        // child.
                        String subSql = " select GUID as PartGUID, PrinterGUID, BranchGUID, " + nameCol + " as PartName from Parts ";
                        subSql = subSql + " where ParentGUID = '" + partGuid + "'";

                        ArbDbCursor subCursor = null;
                        try {
                            subCursor = AppContext.getLocalDatabase().rawQuery(subSql);
                            subCursor.getCountRow();
                            subCursor.moveToFirst();
                            while (!subCursor.isAfterLast()) {
                                subCursor.getGuid("PartGUID");
                                subCursor.getStr("PartName");
                                String subPrinterGuid = subCursor.getGuid("PrinterGUID");
                                String subBranchGuid = subCursor.getGuid("BranchGUID");
                                // The current branch is looked up again for every child row.
                                String currentBranchGuid = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid;

                                // sub parts print for the current branch, or for every branch when no branch is set
                                if (currentBranchGuid.equals(subBranchGuid)
                                        || currentBranchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                    manager.printPartJob(dialog, posGuid, useLatin, partGuid, subPrinterGuid, printedItems, isPreview, showPrices);
                                }
                                subCursor.moveToNext();
                            }
                        } catch (Throwable ex) {
                            if (subCursor != null) {
                                subCursor.close();
                            }
                            throw ex;
                        }
                        subCursor.close();
                    } else if (!partPrinterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        manager.printPartJob(dialog, posGuid, useLatin, partGuid, partPrinterGuid, printedItems, isPreview, showPrices);
                    }

                    cursor.moveToNext();
                }
            } catch (Throwable ex) {
                if (cursor != null) {
                    cursor.close();
                }
                throw ex;
            }

            cursor.close();
            // An empty string means no item GUIDs were collected, and the update is skipped.
            if (!printedItems[0].equals("")) {
                // Printer becomes non-zero, which removes these items from both the count in
                // printUnprintedItems and the query above on later calls.
                String updateSql = " update PosItems set  Printer = Printer + 1  where GUID in (" + printedItems[0] + ")";
                AppContext.getDatabase().execSQL(updateSql);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc116", ex);
        }
    }

    /**
     * Closes every open device and drops the array, so the next findOrCreateBase starts with 25
     * empty slots. A failure on one device stops the loop before bases is cleared, and it is
     * logged as Acc893.
     */
    public final void closeAllPrinters() {
        try {
            ArbGlobal.addMes("closeAll Printer");
            if (bases != null) {
                for (int index = 0; index < bases.length; index += 1) {
                    BasePrinter current = bases[index];
                    if (current != null) {
                        current.closeDevice();
                    }
                }

                bases = null;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc893", ex);
        }
    }

    /**
     * Resolves the printer for a user: the user's Users.PrinterGUID when it is not the all-zero
     * GUID, otherwise the default bill printer, or the Latin bill default when isLatin is set. The
     * last lookup is cached, including a user with no printer, so repeated calls for that user go
     * straight to the default without a query. Errors are logged as Acc734 and also yield the
     * default.
     */
    public final String getPrinterGuidForUser(String userGuid, boolean isLatin) {
        try {
            // lastUserGuid starts empty, so the first call looks the user up.
            if (!lastUserGuid.equals(userGuid)) {
                String sql = "GUID = '" + userGuid + "'";
                String printerGuid = AppContext.getLocalDatabase().getValueGuid("Users", "PrinterGUID", sql);
                lastUserGuid = userGuid;
                lastPrinterGuid = printerGuid;

                if (!printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    return printerGuid;
                }
            } else if (!lastPrinterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return lastPrinterGuid;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc734", ex);
        }

        return isLatin ? AppOptions.printerLatinBillsDef : AppOptions.printersDef;
    }

    /**
     * Prepares the current user's printer. Under network printing on MSSQL, it only queues a
     * 'cash_drawer' job whose document and slot are both the printer GUID. Otherwise it loads that
     * printer's config and posts UiActionTask with code 5 to the activity's UI thread. The Latin
     * default is never chosen here, because isLatin is passed as false.
     */
    public final void initPrinterOnUiThread(PosBillActivity currentActivity, String userGuid) {
        try {
            String printerGuid = getPrinterGuidForUser(userGuid, false);

            if (AppOptions.isNetworkPrint && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                queueNetworkJob("cash_drawer", printerGuid, printerGuid, "00000000-0000-0000-0000-000000000000", false);
                return;
            }

            final CellInfo localConfig = loadPrinterConfig(printerGuid);

            try {
                currentActivity.runOnUiThread(new UiActionTask(this, localConfig, 5));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc1190", ex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc883", ex);
        }
    }

    /**
     * Runs PrintTask3 on its own thread and returns at once. The constructor takes isSave before
     * dialog and isCustom last, so both argument orders have to be kept in step when either
     * signature changes.
     */
    public final void startPrintThread(ScreenBaseActivity dialog, String guidCopyText, String printGuid, boolean toAppPrinter, String guid, boolean isSave, boolean isCustom, boolean isShowImage, boolean singleCopy, AccountSnapshot account) {
        try {
            new PrintTask3(this, isSave, dialog, guidCopyText, printGuid, toAppPrinter, guid, isShowImage, singleCopy, account, isCustom).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc890", ex);
        }
    }

    /**
     * Company 1 either hands printing to the report itself (getBitmaps(2)) or, with image A4 on,
     * sends each rendered page through PrinterDiscoveryListener once per wanted copy. Other companies
     * render bitmaps and pass them to BitmapPrintTask on the UI thread.
     */
    public final void printPages(ScreenBaseActivity dialog, BillReportBase reportGenerator, CellInfo config, boolean deviceDefaultCopies, int wantedCopies, boolean isBarcode) {
        try {
            // company 1 (General) prints through the system printing path
            if (config.x == 1) {
                if (!AppOptions.isPrintImageA4) {
                    ArbGlobal.addMes("isPrintImageA4_01: " + AppOptions.isPrintImageA4);

                    // getClass() throws a NullPointerException when no generator was built
                    // (printDocument leaves it null for type 1 in remote mode), and the outer
                    // catch logs it as Acc1185.
                    reportGenerator.getClass();
                    ArbGlobal.addMes("printA4");
                    reportGenerator.context = dialog;
                    reportGenerator.printName = "Print";
                    // Mode 2 lets the report drive printing itself, using the context and print
                    // name set just above; its return value is ignored.
                    reportGenerator.getBitmaps(2);
                    return;
                }
                ArbGlobal.addMes("isPrintImageA4_00: " + AppOptions.isPrintImageA4);

                // Mode 1 renders page bitmaps; a null result prints nothing.
                Bitmap[] pages = reportGenerator.getBitmaps(1);
                if (pages != null) {
                    PrinterDiscoveryListener printer = new PrinterDiscoveryListener(dialog, 2);
                    // Copies wrap pages, so two copies of pages A and B go out as A, B, A, B. One
                    // failed page logs Acc1185 and abandons all remaining pages and copies.
                    for (int copyIndex = 0; copyIndex < wantedCopies; copyIndex += 1) {
                        for (int pageIndex = 0; pageIndex < pages.length; pageIndex += 1) {
                            try {
                                printer.printDocument("Page_" + pageIndex, pages[pageIndex]);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc1185", ex);
                                return;
                            }
                        }
                    }
                }
            } else {
                Bitmap[] localizedPages = reportGenerator.getBitmaps(1);
                boolean isRecycled = false;

                // Null or empty renders are skipped without any message.
                if (localizedPages != null && localizedPages.length != 0) {


                    // If any page bitmap is already recycled, the whole job is dropped rather than
                    // printing a partial set.
                    for (int pageIndex = 0; pageIndex < localizedPages.length; pageIndex += 1) {
                        if (localizedPages[pageIndex].isRecycled()) {
                            isRecycled = true;
                            break;
                        }
                    }

                    if (isRecycled) {
                        return;
                    }

                    // Printing itself happens in BitmapPrintTask on the UI thread. That task gets
                    // the pages, the config, the barcode flag, the copy count and whether device
                    // default copies apply.
                    dialog.runOnUiThread(new BitmapPrintTask(this, localizedPages, config, isBarcode, wantedCopies, deviceDefaultCopies));
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1185", ex);
        }
    }

    /**
     * Prints one document of a numbered type. The printer is the explicit GUID or, when that is
     * all-zero, the printer of the user whose GUID arrives as slotGuid. With network printing on
     * MSSQL, and neither a preview nor type 11, a named job is queued and nothing prints locally.
     * Otherwise, when bill printing is enabled or a preview is asked for, a report for the type is
     * built from the printer's size and footer values. It is then either shown through ReportTask
     * or printed through printPages.
     */
    public final void printDocument(ScreenBaseActivity dialog, String sourceGuid, String explicitPrinterGuid, int documentType, boolean isLatin, String slotGuid, boolean printRemote, boolean isPreview, boolean showHeader, AccountSnapshot account, int copies) {
        String printerGuid = explicitPrinterGuid;

        if (printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
            printerGuid = getPrinterGuidForUser(slotGuid, isLatin);
        }

        // Previews and barcodes (type 11) always render locally, even with network printing on.
        boolean useQueue = AppOptions.isNetworkPrint;

        if (useQueue && isPreview) {
            useQueue = false;
        }

        if (documentType == 11) {
            useQueue = false;
        }

        if (useQueue && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // For type 1, remote mode with printRemote gives a 'remote' job; outside remote mode,
            // printRemote gives 'pos_and_remote'; without printRemote the job is 'pos'.
            if (documentType == 1) {
                if (AppStorage.isRemoteMode() && printRemote) {
                    queueNetworkJob("remote", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                    return;
                } else if (printRemote) {
                    queueNetworkJob("pos_and_remote", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                    return;
                } else {
                    queueNetworkJob("pos", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                    return;
                }
            }

            if (documentType == 2) {
                queueNetworkJob("bill", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 6) {
                queueNetworkJob("marge", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 3) {
                queueNetworkJob("bond", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 4) {
                queueNetworkJob("entrybond", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 8) {
                queueNetworkJob("bondpos", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 5) {
                queueNetworkJob("fund", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 9) {
                queueNetworkJob("transfer", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            if (documentType == 10) {
                queueNetworkJob("taxID", sourceGuid, printerGuid, "00000000-0000-0000-0000-000000000000", isLatin);
                return;
            }

            // Types with no job name here, such as 7 and 12, return without queueing or printing
            // anything.
            return;
        }

        // Local printing needs isPrintBill unless this is a preview; with both off, the method
        // does nothing.
        if (SettingsActivity.isPrintBill || isPreview) {
            try {
                CellInfo config = loadPrinterConfig(printerGuid);

                // Each type builds its own report, and the config's size (height), footer
                // (gravity) and the showHeader flag are copied into fields that each report names
                // differently. Type 1 in remote mode leaves the generator null.
                BillReportBase reportGenerator;
                if (documentType == 1) {
                    if (AppStorage.isRemoteMode()) {
                        reportGenerator = null;
                    } else {
                        PosBillPrinter posReport = new PosBillPrinter();
                        posReport.typeMerge = 0;
                        posReport.isArabic = isLatin;
                        posReport.billGuid = sourceGuid;
                        posReport.copyCount = config.height;
                        posReport.fontSize = config.gravity;
                        posReport.showHeader = showHeader;
                        reportGenerator = posReport;
                    }
                } else if (documentType == 7) {
                    BillMigration migrationReport = new BillMigration();
                    migrationReport.isArabic = isLatin;
                    migrationReport.exportGuids = sourceGuid;
                    migrationReport.storeIndex = config.height;
                    migrationReport.rowLimit = config.gravity;
                    migrationReport.printMode = showHeader;
                    reportGenerator = migrationReport;
                } else if (documentType == 2 || documentType == 6 || documentType == 9) {
                    boolean isMarge = documentType == 6;
                    boolean isTransfer = documentType == 9;
                    BillPrinter billReport = new BillPrinter();
                    billReport.transferGuid = "00000000-0000-0000-0000-000000000000";
                    billReport.isArabic = isLatin;
                    billReport.billGuid = sourceGuid;
                    billReport.isTransfer = isTransfer;
                    billReport.copyCount = config.height;
                    billReport.styleIndex = config.gravity;
                    billReport.mergeWithTransfer = isMarge;
                    billReport.showLogo = showHeader;
                    reportGenerator = billReport;
                } else if (documentType == 10) {
                    // For type 10, sourceGuid carries a numeric tax id, which is converted with
                    // StrToInt.
                    int taxId = ArbConvert.StrToInt(sourceGuid);
                    TaxPrintReport taxReport = new TaxPrintReport();
                    taxReport.isArabic = isLatin;
                    taxReport.taxId = taxId;
                    taxReport.reportType = config.height;
                    taxReport.pageIndex = config.gravity;
                    taxReport.groupByItems = showHeader;
                    reportGenerator = taxReport;
                } else if (documentType == 3) {
                    BondPrinter bondReport = new BondPrinter();
                    bondReport.isArabic = isLatin;
                    bondReport.bondGuid = sourceGuid;
                    bondReport.copyCount = config.height;
                    bondReport.paperType = config.gravity;
                    bondReport.showBalance = showHeader;
                    reportGenerator = bondReport;
                } else if (documentType == 4) {
                    EntryJob entryReport = new EntryJob();
                    entryReport.isArabic = isLatin;
                    entryReport.guid = sourceGuid;
                    entryReport.size = config.height;
                    entryReport.footer = config.gravity;
                    entryReport.showHeader = showHeader;
                    reportGenerator = entryReport;
                } else if (documentType == 8) {
                    BondPosJob bondPosReport = new BondPosJob();
                    bondPosReport.isArabic = isLatin;
                    bondPosReport.bondGuid = sourceGuid;
                    bondPosReport.scaleFactor = config.height;
                    bondPosReport.pageMargin = config.gravity;
                    bondPosReport.rateGeneral = showHeader;
                    reportGenerator = bondPosReport;
                } else if (documentType == 11) {
                    BarcodeGenerator barcodeReport = new BarcodeGenerator();
                    barcodeReport.isArabic = isLatin;
                    barcodeReport.params = sourceGuid;
                    barcodeReport.copies = config.height;
                    reportGenerator = barcodeReport;
                } else if (documentType == 12) {
                    TicketItemLoader ticketReport = new TicketItemLoader();
                    ticketReport.ticketGuid = sourceGuid;
                    ticketReport.rowLimit = config.height;
                    ticketReport.pageIndex = config.gravity;
                    ticketReport.useRemote = showHeader;
                    reportGenerator = ticketReport;
                } else {
                    // Type 5 and any other unlisted value fall through to the fund report, which
                    // reads from dataHost.
                    MovementListAdapter dataHost = this.dataHost;
                    MovementFundReport fundReport = new MovementFundReport();
                    fundReport.isArabic = isLatin;
                    fundReport.filter = sourceGuid;
                    fundReport.source = dataHost;
                    fundReport.fundType = config.height;
                    fundReport.fundKind = config.gravity;
                    fundReport.includeDetails = showHeader;
                    reportGenerator = fundReport;
                }

                // && binds before ||, so the condition is (appType 5 with an expired license) or a
                // preview. Either case hands the report to ReportTask on the UI thread instead of
                // printing.
                if (AppStorage.appType == 5 && LicenseManager.isLicenseExpired() || isPreview) {
                    dialog.runOnUiThread(new ReportTask(this, dialog, printerGuid, reportGenerator, account, showHeader, documentType, printRemote, sourceGuid, config));
                    return;
                }

                // Device default copies are allowed for the main document, and the barcode flag is
                // set only for type 11.
                printPages(dialog, reportGenerator, config, true, copies, documentType == 11);

                // A POS bill printed with printRemote also prints a PosDetailTask report once,
                // with device default copies off and no barcode.
                if (documentType == 1 && printRemote) {
                    PosDetailTask detailReport = new PosDetailTask();
                    detailReport.posGuid = sourceGuid;
                    detailReport.depth = config.height;
                    detailReport.limit = config.gravity;
                    detailReport.showRemote = showHeader;
                    printPages(dialog, detailReport, config, false, 1, false);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc365", ex);
            }
        }
    }

    /**
     * Order printing runs on an OrderPrintThread thread. Only a failure to start it is logged
     * here.
     */
    public final void startOrderPrintThread(ScreenBaseActivity dialog, String posGuid, PosBillActivity activity, boolean isLatin, boolean isPreview, boolean showPrices) {
        try {
            new OrderPrintThread(this, dialog, posGuid, activity, isLatin, isPreview, showPrices).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc879", ex);
        }
    }

    /**
     * Prints every not-yet-printed item of a bill on the default order printer, passing an
     * all-zero partGuid rather than a part. Returns early when no default order printer is set or
     * when no item of the bill has Printer = 0. A preview, or appType 5 with an expired license,
     * routes the report to DialogRunnable2 with code 0 instead. Otherwise printPages prints
     * countPrintOrder copies. printParts reads itemGuids afterwards. Errors are logged as Acc311.
     */
    public final void printUnprintedItems(ScreenBaseActivity dialog, String parentGuid, boolean isLatin, String[] itemGuids, boolean isPreview, boolean showPrices) {
        try {
            if (AppOptions.printerOrdersDef.equals("00000000-0000-0000-0000-000000000000")
                    || AppContext.getDatabase().getCount("PosItems", "ParentGUID = '" + parentGuid + "' and Printer = 0") == 0) {
                return;
            }

            String printerGuid = AppOptions.printerOrdersDef;
            AppContext.showMessage(R.string.msg_printing_orders);
            CellInfo config = loadPrinterConfig(printerGuid);
            int printMode = config.height;
            int maxRows = config.gravity;
            OrderPrintRenderer report = new OrderPrintRenderer();
            report.isArabic = isLatin;
            report.parentGuid = parentGuid;
            report.printMode = printMode;
            report.maxRows = maxRows;
            report.showPrices = showPrices;
            report.partGuid = "00000000-0000-0000-0000-000000000000";
            report.itemGuids = itemGuids;

            boolean showDialog = AppStorage.appType == 5 && LicenseManager.isLicenseExpired();
            if (isPreview) {
                showDialog = true;
            }

            if (showDialog) {
                dialog.runOnUiThread(new DialogRunnable2(dialog, printerGuid, report, showPrices, 0));
                return;
            }

            printPages(dialog, report, config, true, SettingsActivity.countPrintOrder, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc311", ex);
        }
    }

    /**
     * Runs PosReceiptPrintThread on its own thread. The constructor takes isSave before guid, unlike
     * this method's parameter order.
     */
    public final void startDocumentThread(ScreenBaseActivity dialog, String guidCopyText, String printGuid, boolean toAppPrinter, boolean isSave, String guid, boolean isCustom, boolean isShowImage, boolean singleCopy, boolean isDirect, AccountSnapshot account) {
        try {
            new PosReceiptPrintThread(this, dialog, guidCopyText, printGuid, isSave, guid, isCustom, isShowImage, singleCopy, account, toAppPrinter, isDirect).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc886", ex);
        }
    }

    /**
     * Follows the same flow as printUnprintedItems, but for one part on a given printer. There is
     * no early return for missing items, the part GUID is set on the report, and the dialog path
     * passes code 1. Failures are logged as Acc116, the code printParts also uses.
     */
    public final void printPartJob(ScreenBaseActivity dialog, String parentGuid, boolean isLatin, String partGuid, String printerGuid, String[] itemGuids, boolean isPreview, boolean showPrices) {
        String ACC_NUM = "Acc116";

        try {
            CellInfo config = loadPrinterConfig(printerGuid);
            int printMode = config.height;
            int maxRows = config.gravity;

            OrderPrintRenderer report = new OrderPrintRenderer();
            report.isArabic = isLatin;
            report.parentGuid = parentGuid;
            report.printMode = printMode;
            report.maxRows = maxRows;
            report.showPrices = showPrices;
            report.partGuid = partGuid;
            report.itemGuids = itemGuids;

            boolean showDialog = AppStorage.appType == 5 && LicenseManager.isLicenseExpired();
            if (isPreview) {
                showDialog = true;
            }

            if (showDialog) {
                dialog.runOnUiThread(new DialogRunnable2(dialog, printerGuid, report, showPrices, 1));
                return;
            }

            printPages(dialog, report, config, true, SettingsActivity.countPrintOrder, false);
        } catch (Exception ex) {
            ArbGlobal.addError(ACC_NUM, ex);
        }
    }
}
