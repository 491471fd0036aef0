/*
 * Supplies the pictures, QR codes and field text that report cells draw, reading from the cursor's
 * current row, the stored settings accounts and global options. The static image getters look in
 * the current account first when AppOptions.useBranchImages is set, then fall back to the default
 * account. getQrCode and getCustomerQrCode build a text payload from cursor fields and pass it to
 * ReportCell.createQrBitmap. formatCustom maps numeric field codes to dates, page counters and
 * company or branch details, using getBranch to pick the branch record. Failures are logged
 * through ArbGlobal.addError and come back as null or an empty string instead of being thrown.
 */
package app.print;

import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.BillEncoder;
import acc.db.accapp.BranchRecord;
import acc.db.accapp.R;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

/**
 * Subclasses inherit the report state these members use: cursor for the current row, currentPage
 * and pageCount for paging, and alternateFormat, which flips paired fields such as name and Latin
 * name.
 */
public abstract class PrintTemplate extends ReportCell {
    /**
     * Returns null when both accounts hold the all-zero GUID in screenGuid, or when any lookup
     * throws. Unlike the other image getters, it falls back to the app's bundled drawable once
     * both stored images fail to load.
     */
    public static Bitmap getLogo() {
        try {
            // This early return skips every load, including the bundled drawable, so getLogo gives
            // null only here or on an exception.
            if (AppContext.settingsHolder.findDefaultAccount().screenGuid.equals("00000000-0000-0000-0000-000000000000") && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }
            Bitmap logo = null;
            // The current account's image is tried only when branch images are enabled and its
            // GUID is not all-zero. Otherwise logo stays null and the default account is used.
            if (AppOptions.useBranchImages) {
                if (!AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    logo = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).screenGuid, true);
                }
            }
            // Also reached when the branch image was requested but loadImageWithFallback returned
            // null, so a failed branch load still falls back to the default account's image.
            if(logo == null){
                logo = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findDefaultAccount().screenGuid, true);
            }
            if(logo == null){
                logo = ArbImage.getDrawable(AppContext.mainActivity,R.drawable.logo_app);
            }
            return logo;
        } catch(Exception ex){
            ArbGlobal.addError("DB465", ex);
        }
        return null;
    }

    /**
     * Resolves the image in the photo01Guid slot with the same order as getLogo: current account
     * when branch images are on, then the default account. There is no bundled fallback, so the
     * result may be null even after passing the early check.
     */
    public static Bitmap getSignature() {
        try {
            // Returns null when both the default and the current account hold the all-zero GUID in
            // photo01Guid.
            if (AppContext.settingsHolder.findDefaultAccount().photo01Guid.equals("00000000-0000-0000-0000-000000000000") && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }
            Bitmap signature = null;
            if (AppOptions.useBranchImages) {
                if (!AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
                    signature = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo01Guid, true);
                }
            }
            // Also runs when the branch image was skipped or failed to load.
            if(signature == null){
                signature = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findDefaultAccount().photo01Guid, true);
            }
            return signature;
        } catch(Exception ex){
            ArbGlobal.addError("DB465", ex);
        }
        return null;
    }

    /**
     * Resolves the photo02Guid image: the current account when branch images are on and its GUID
     * is not all-zero, otherwise the default account. Returns null when nothing loads or on an
     * exception.
     */
    public static Bitmap getStamp() {
        try {
            if (AppContext.settingsHolder.findDefaultAccount().photo02Guid.equals("00000000-0000-0000-0000-000000000000") && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }
            Bitmap stamp = null;
            if (AppOptions.useBranchImages) {
                if (!AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                    stamp = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid, true);
                }
            }
            if(stamp == null){
                stamp = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findDefaultAccount().photo02Guid, true);
            }
            return stamp;
        } catch(Exception ex){
            ArbGlobal.addError("DB465", ex);
        }
        return null;
    }

    /**
     * Reads the same photo02Guid slots in the same order as getStamp, so both methods resolve to
     * the same image.
     */
    public static Bitmap getSeal() {
        try {
            if (AppContext.settingsHolder.findDefaultAccount().photo02Guid.equals("00000000-0000-0000-0000-000000000000") && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }
            Bitmap seal = null;
            if (AppOptions.useBranchImages) {
                if (!AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                    seal = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo02Guid, true);
                }
            }
            if(seal == null){
                seal = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findDefaultAccount().photo02Guid, true);
            }
            return seal;
        } catch(Exception ex){
            ArbGlobal.addError("DB465", ex);
        }
        return null;
    }

    /**
     * Resolves the photo00Guid image with the same current-account-then-default order as the other
     * getters, and returns null when neither loads.
     */
    public static Bitmap getHeader() {
        try {
            if (AppContext.settingsHolder.findDefaultAccount().photo00Guid.equals("00000000-0000-0000-0000-000000000000") && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
                return null;
            }
            Bitmap header = null;
            if (AppOptions.useBranchImages) {
                if (!AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
                    header = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).photo00Guid, true);
                }
            }
            if(header == null){
                header = AppStorage.loadImageWithFallback(AppContext.settingsHolder.findDefaultAccount().photo00Guid, true);
            }
            return header;
        } catch(Exception ex){
            ArbGlobal.addError("DB465", ex);
        }
        return null;
    }

    /**
     * Builds the bill QR payload from the current row and renders it at the given type. It returns
     * null unless the row has both GUID and Number fields, when the payload ends up empty, or when
     * any step throws. The branches are tried in order: decimal places of 9, 5 or 3, then a
     * company tax system, then QR type 3, then QR types 2 and 1.
     */
    public final Bitmap getQrCode(int type){
        if(cursor.isFieldFound("GUID")) {
            if(cursor.isFieldFound("Number")) {
                try {
                    // QR type 3 selects the plain-text line format, but only when neither the
                    // decimal-place branches nor the company branch matched first.
                    boolean flagNumber = SettingsActivity.indexPrintQrType == 3;
                    // Tax systems 1 and 2 both count as a company. Only system 2 tries the stored
                    // Signatures first.
                    boolean isCompany = AppContext.settingsHolder.findDefaultAccount().taxSystem == 1;
                    if (AppContext.settingsHolder.findDefaultAccount().taxSystem == 2) {
                        isCompany = true;
                    }
                    // IsTaxQR counts as false when the row lacks that field, and in the company
                    // branch this makes the payload the bill GUID instead of the encoded data.
                    boolean isTaxQR = false;
                    if(cursor.isFieldFound("IsTaxQR")){
                        isTaxQR = cursor.getBool("IsTaxQR");
                    }

                    String data = "";

                    // These three decimal-place settings take the stored Signatures text as it is,
                    // before tax system or QR type is looked at. An empty Signatures value yields
                    // no QR code.
                    if(AppStorage.getDecimalPlaces() == 9)
                    {
                        data = cursor.getStr("Signatures");
                    } else if(AppStorage.getDecimalPlaces() == 5)
                    {
                        data = cursor.getStr("Signatures");
                    } else if(AppStorage.getDecimalPlaces() == 3)
                    {
                        data = cursor.getStr("Signatures");
                    } else if (isCompany){
                        data = "";
                        if(AppContext.settingsHolder.findDefaultAccount().taxSystem == 2){
                            data = cursor.getStr("Signatures");
                        }
                        // For tax system 1, data is always empty at this point, so the bill is
                        // always encoded. For tax system 2, encoding happens only when Signatures
                        // was empty.
                        if(data.equals("")) {
                            // No stored signature: encode the bill data
                            String billGuid = cursor.getGuid("GUID").toUpperCase();
                            // The date is converted to ISO form and then cut to its first 19
                            // characters below, keeping only the date and time of day for the
                            // encoder.
                            String dateTime = AppStorage.toIsoDateTime(cursor.getStr("DateTime"));
                            // The VAT passed to the encoder is the last value read into vatDouble,
                            // which comes from VATValueItemsTotal.
                            double totalDouble = cursor.getDouble("TotalFinal");
                            double vatDouble = cursor.getDouble("TaxValueBill");
                            vatDouble = cursor.getDouble("VATValueItemsTotal");
                            String billDateTime = dateTime;
                            if (billDateTime.length() > 19) {
                                billDateTime = billDateTime.substring(0, 19);
                            }
                            // The encoder takes the company name and tax number from AppStorage
                            // and the date, totals and GUID from the row. isEnable is set before
                            // encodeBillData runs.
                            BillEncoder billEncoder = new BillEncoder();
                            billEncoder.companyName = AppStorage.getCompanyName();
                            billEncoder.taxNumber = AppStorage.getCompanyTaxNo();
                            billEncoder.datetime = billDateTime;
                            billEncoder.totalFinal = totalDouble;
                            billEncoder.totalVat = vatDouble;
                            billEncoder.billGUID = billGuid;
                            billEncoder.isEnable = true;

                            data = billEncoder.encodeBillData();
                            // Encoding runs even when it is not a tax QR, but the result is then
                            // replaced by the upper-cased bill GUID.
                            if(!isTaxQR){
                                data = billGuid;
                            }
                        }
                    } else if (flagNumber) {
                        // Plain text lines: company, tax number, date, total, VAT, bill GUID
                        String companyName = AppStorage.getCompanyName();
                        String taxNo = AppStorage.getCompanyTaxNo();

                        // A blank or whitespace-only date becomes empty, and a longer one keeps
                        // its first 16 characters. The surrounding catch keeps a null date from
                        // ending the whole payload.
                        String dateTime = cursor.getStr("DateTime");
                        try {
                            if(dateTime.trim().equals("")) {
                                dateTime = "";
                            } else if (dateTime.length() > 16) {
                                dateTime = dateTime.substring(0, 16);
                            }
                        } catch (Exception ignored){}

                        // The total and VAT are read as strings, converted with
                        // ArbConvert.StrToDouble and then formatted with AppStorage.formatAmount,
                        // so they print in the app's amount format.
                        double totalDouble = ArbConvert.StrToDouble(cursor.getStr("TotalFinal"));
                        String total = AppStorage.formatAmount(totalDouble, false);
                        cursor.getDouble("TaxValueBill");
                        String extraText = AppOptions.qrExtraText;
                        double vatDouble = ArbConvert.StrToDouble(cursor.getStr("VATValueItemsTotal"));
                        String vat = AppStorage.formatAmount(vatDouble, false);

                        String guid = cursor.getStr("GUID").toUpperCase();

                        // Produces six newline-terminated lines (company, tax number, date, total,
                        // VAT, GUID). extraText is read but does not appear in the payload.
                        data = companyName + "\n";
                        data = data + taxNo + "\n";
                        data = data + dateTime + "\n";
                        data = data + total + "\n";
                        data = data + vat + "\n";
                        data = data + guid + "\n";
                    } else {
                        // The fallback when no earlier branch matched: type 2 gives the
                        // upper-cased GUID, type 1 gives the bill number, and any other type
                        // leaves the payload empty so no code is drawn.
                        if (SettingsActivity.indexPrintQrType == 2) {
                            data = cursor.getStr("GUID").toUpperCase();
                        } else if (SettingsActivity.indexPrintQrType == 1) {
                            data = cursor.getStr("Number");
                            // Left-pads the bill number with zeros to at least nine characters, so
                            // "42" becomes "000000042". Longer numbers are left as they are.
                            while(data.length() < 9){
                                data = "0" + data;
                            }
                        } else {
                            data = "";
                        }
                    }

                    // An empty payload from any branch returns null instead of rendering a blank
                    // QR code.
                    if(!data.equals("")) {
                        return ReportCell.createQrBitmap(type, data);
                    }
                    return null;
                } catch(Exception ex){
                    ArbGlobal.addError("DB000", ex);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds a customer contact QR from the current row, but only when the row has a CustomerPhone
     * field. The payload starts with an optional map link followed by a blank line, then one line
     * each for phone, mobile, address and notes when they are non-empty. It returns null when the
     * payload is empty or a read throws.
     */
    public final Bitmap getCustomerQrCode(int type){
        String data = "";
        if(cursor.isFieldFound("CustomerPhone")) {
            try {
                String phone = cursor.getStr("CustomerPhone");
                String mobile = cursor.getStr("CustomerMobile");
                String address = cursor.getStr("CustomerAddress");
                String address2 = cursor.getStr("CustomerAddress2");
                String notes = cursor.getStr("CustomerNotes");
                double lat = cursor.getDouble("CustomerLatitude");
                double lng = cursor.getDouble("CustomerLongitude");

                // Coordinates are used only when latitude and longitude are both non-zero and
                // AddressID is 0. Otherwise a non-empty address text is put into the link instead.
                // For example, lat 21.5 and lng 39.2 with AddressID 0 give a link ending in
                // "21.5,39.2".
                if(lat != 0 && lng != 0 && cursor.getInt("AddressID") == 0){
                    data = "http://maps.google.com/maps?q=loc:" + lat + "," + lng + "\n\n";
                } else if(!address.equals("")){
                    data = "http://maps.google.com/maps?q=loc:" + address + "\n\n";
                }

                if(!phone.equals("")){
                    data = data + phone  + "\n";
                }

                if(!mobile.equals("")){
                    data = data + mobile + "\n";
                }

                // The address is appended here even when it was already used in the map link, so
                // in that case it appears twice in the payload.
                if(!address.equals("")){
                    data = data + address  + "\n";
                }

                if(!notes.equals("")){
                    data = data + notes + "\n";
                }

                if(!data.equals("")) {
                    return ReportCell.createQrBitmap(type, data);
                }
                return null;
            } catch(Exception ex){
                ArbGlobal.addError("DB000", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Maps a numeric field code to the text a report cell prints, and returns defaultFormat for
     * any code not listed. Codes 23 to 39 mostly start from the default account and switch to the
     * current account's value when a device GUID exists and that value is non-empty (non-zero for
     * coordinates). Codes 46 to 66 read the current account directly, with no fallback.
     */
    @Override
    public final String formatCustom(int value, String defaultFormat) {
        if (value == 2) {
            // Code 2 is today's date with dashes turned into slashes; codes 3 and 4 are the
            // current time and the date with its day.
            return (AppStorage.truncateDate(AppContext.getDateTimeNow()).replace("-", "/"));
        } else if (value == 3) {
            return (AppStorage.formatTime(AppContext.getDateTimeNow()));
        } else if (value == 4) {
            return (AppStorage.formatDateWithDay(AppContext.getDateTimeNow()));
        } else if (value == 5) {
            // Code 5 joins the ReportRow label, currentPage, the ReportColumn label and pageCount
            // with spaces. For example, page 3 of 10 prints as the row label, "3", the column
            // label and "10". alternateFormat picks the primary or secondary translation of both
            // labels.
            return ((this.alternateFormat ? StringTranslator.translatePrimary(AppContext.mainActivity.getString(R.string.ReportRow)) : StringTranslator.translateSecondary(AppContext.mainActivity.getString(R.string.ReportRow)))  + " " + Integer.toString(this.currentPage) + " " + (this.alternateFormat ? StringTranslator.translatePrimary(AppContext.mainActivity.getString(R.string.ReportColumn)) : StringTranslator.translateSecondary(AppContext.mainActivity.getString(R.string.ReportColumn))) + " " + Integer.toString(pageCount));
        } else if (value == 6) {
            return (Integer.toString(this.currentPage));
        } else if (value == 7) {
            return (Integer.toString(pageCount));
        } else if (value == 10) {
            // Code 10 is the cursor's zero-based row index plus one, so the first row prints as 1.
            return (Integer.toString(cursor.getIndexRow() + 1));
        } else if (value == 11) {
            // Code 11 is the cursor's row count. If reading the count throws, the error is logged
            // under DB499 and an empty string is printed.
            try {
                return (Integer.toString(cursor.getCountRow()));
            } catch(Exception ex){
                ArbGlobal.addError("DB499", ex);
                return ("");
            }
        } else if (value == 18) {
            // Codes 18 and 19 are a pair that swaps phone and email depending on alternateFormat,
            // so each code shows the value the other one hides. Codes 20/21 and 41/42 follow the
            // same pattern.
            return this.alternateFormat ? AppStorage.getCompanyPhone() : AppStorage.getCompanyEmail();
        } else if (value == 19) {
            return this.alternateFormat ? AppStorage.getCompanyEmail() : AppStorage.getCompanyPhone();
        } else if (value == 17) {
            return AppStorage.getBranchName();
        } else if (value == 20) {
            return this.alternateFormat ? AppStorage.getCompanyAddress() : AppStorage.getCompanyName();
        } else if (value == 21) {
            return this.alternateFormat ? AppStorage.getCompanyName() : AppStorage.getCompanyAddress();
        } else if (value == 22) {
            return AppStorage.getCompanyCity();
        } else if (value == 24) {
            String result = AppContext.settingsHolder.findDefaultAccount().code;
            // The current account's code replaces the default account's only when hasDeviceGuid is
            // true and that code is non-empty. The same rule is repeated for each text field
            // below.
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).code.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).code;
            }
            return result;
        } else if (value == 23) {
            String result = AppContext.settingsHolder.findDefaultAccount().vatNumber;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).vatNumber.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).vatNumber;
            }
            return result;
        } else if (value == 25) {
            String result = AppContext.settingsHolder.findDefaultAccount().mobile;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).mobile.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).mobile;
            }
            return result;
        } else if (value == 26) {
            String result = AppContext.settingsHolder.findDefaultAccount().phone;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).phone.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).phone;
            }
            return result;
        } else if (value == 28) {
            double result = AppContext.settingsHolder.findDefaultAccount().latitude;
            // For coordinates, the override test is non-zero instead of non-empty, and the chosen
            // double is printed with Double.toString.
            if(AppStorage.hasDeviceGuid() && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).latitude != 0){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).latitude;
            }
            return Double.toString(result);
        } else if (value == 29) {
            double result = AppContext.settingsHolder.findDefaultAccount().longitude;
            if(AppStorage.hasDeviceGuid() && AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).longitude != 0){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).longitude;
            }
            return Double.toString(result);
        } else if (value == 32) {
            String result = AppContext.settingsHolder.findDefaultAccount().streetName;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).streetName.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).streetName;
            }
            return result;
        } else if (value == 31) {
            String result = AppContext.settingsHolder.findDefaultAccount().postalCode;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).postalCode.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).postalCode;
            }
            return result;
        } else if (value == 33) {
            // Codes 33 and 38 both return the company website.
            return AppStorage.getCompanyWebsite();
        } else if (value == 34) {
            String result = AppContext.settingsHolder.findDefaultAccount().district;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).district.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).district;
            }
            return result;
        } else if (value == 35) {
            String result = AppContext.settingsHolder.findDefaultAccount().country;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).country.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).country;
            }
            return result;
        } else if (value == 36) {
            String result = AppContext.settingsHolder.findDefaultAccount().city;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).city.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).city;
            }
            return result;
        } else if (value == 37) {
            String result = AppContext.settingsHolder.findDefaultAccount().commercialRegistry;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).commercialRegistry.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).commercialRegistry;
            }
            return result;
        } else if (value == 27) {
            String result = AppContext.settingsHolder.findDefaultAccount().email;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).email.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).email;
            }
            return result;
        } else if (value == 38) {
            return AppStorage.getCompanyWebsite();
        } else if (value == 30) {
            String result = AppContext.settingsHolder.findDefaultAccount().plotIdentification;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).plotIdentification.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).plotIdentification;
            }
            return result;
        } else if (value == 39) {
            String result = AppContext.settingsHolder.findDefaultAccount().notes;
            if(AppStorage.hasDeviceGuid() && !AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).notes.equals("")){
                result = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).notes;
            }
            return result;
        } else if (value == 41) {
            return this.alternateFormat ? AppStorage.getCompanyFax() : AppStorage.getCompanyTaxNo();
        } else if (value == 42) {
            return this.alternateFormat ? AppStorage.getCompanyTaxNo() : AppStorage.getCompanyFax();
        } else if (value == 44) {
            // When alternateFormat is set, the branch's Latin name is used and falls back to its
            // plain name if empty. Code 45 applies the opposite choice. Codes 54 to 57 apply the
            // same fallback to the company and print info fields.
            return this.alternateFormat ? (this.getBranch().latinName.equals("") ? this.getBranch().name : this.getBranch().latinName) : this.getBranch().name;
        } else if (value == 45) {
            return this.alternateFormat ? this.getBranch().name : (this.getBranch().latinName.equals("") ? this.getBranch().name : this.getBranch().latinName);
        } else if (value == 46) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).taxNumber;
        } else if (value == 47) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).vatNumber;
        } else if (value == 48) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).code;
        } else if (value == 49) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).phone;
        } else if (value == 50) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).mobile;
        } else if (value == 51) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).email;
        } else if (value == 52) {
            return Double.toString(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).latitude);
        } else if (value == 53) {
            return Double.toString(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).longitude);
        } else if (value == 54) {
            return this.alternateFormat ? (this.getBranch().companyLatinInfo.equals("") ? this.getBranch().companyInfo : this.getBranch().companyLatinInfo) : this.getBranch().companyInfo;
        } else if (value == 55) {
            return this.alternateFormat ? (this.getBranch().printLatinInfo.equals("") ? this.getBranch().printInfo : this.getBranch().printLatinInfo) : this.getBranch().printInfo;
        } else if (value == 56) {
            return this.alternateFormat ? this.getBranch().companyInfo : (this.getBranch().companyLatinInfo.equals("") ? this.getBranch().companyInfo : this.getBranch().companyLatinInfo);
        } else if (value == 57) {
            return this.alternateFormat ? this.getBranch().printInfo : (this.getBranch().printLatinInfo.equals("") ? this.getBranch().printInfo : this.getBranch().printLatinInfo);
        } else if (value == 58) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).plotIdentification;
        } else if (value == 59) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).buildingNo;
        } else if (value == 60) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).district;
        } else if (value == 61) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).country;
        } else if (value == 62) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).city;
        } else if (value == 63) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).commercialRegistry;
        } else if (value == 64) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).postalCode;
        } else if (value == 65) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).streetName;
        } else if (value == 66) {
            return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).notes;
        } else if (value == 9) {
            // Code 9 is the settings record's Latin name or plain name, depending on
            // alternateFormat.
            return (this.alternateFormat ? (AppStorage.settings.latinName) : (AppStorage.settings.name));
        } else if (value == 8) {
            return (this.alternateFormat ? StringTranslator.translatePrimary(AppContext.mainActivity.getString(R.string.Page)) : StringTranslator.translateSecondary(AppContext.mainActivity.getString(R.string.Page)));
        } else {
            return (defaultFormat);
        }
    }

    /**
     * Returns the branch record that formatCustom reads. With AppOptions.useBillBranch set and a
     * non-zero BranchGUID on the row, it is the bill's own branch; otherwise it is the current
     * account. It returns null only when reading the row throws.
     */
    public final BranchRecord getBranch(){
        if(AppOptions.useBillBranch){
            try {
                // Use the bill's own branch when it has one
                if (cursor.isFieldFound("BranchGUID") && !cursor.getGuid("BranchGUID").equals("00000000-0000-0000-0000-000000000000")) {
                    return AppContext.settingsHolder.findAccount(cursor.getGuid("BranchGUID"));
                }
            } catch(Exception ex){
                ArbGlobal.addError("DB465", ex);
                return null;
            }
        }

        // Reached when bill branches are off, the row has no BranchGUID field, or that field holds
        // the all-zero GUID.
        return AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid);
    }
}
