/*
 * Acts as the single spinner item-selected listener for many screens. The mode chosen at
 * construction decides which class the target is cast to and what a new selection updates. Modes 0
 * to 15 each handle one target type, and any other mode treats the target as OffersMaterials, so
 * mode and target must match or the cast fails. Several modes turn a chosen unit into a price or
 * quantity, others toggle report controls by the price spinner, and most catch and log exceptions.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemSelectionDispatcher implements android.widget.AdapterView.OnItemSelectedListener {

    public final int mode;
    public final Object target;

    public ItemSelectionDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        int mode = this.mode;
        // enabled never changes, so it only feeds the discount toggle in the default mode.
        boolean enabled = true;
        Object target = this.target;
        switch (mode) {
            case 0:
                DataSpinner selector = (DataSpinner) target;
                try {
                    // The refresh runs only when enableEvents(0) returns false and a listener is
                    // set.
                    if (!selector.enableEvents(0)) {
                        Refreshable refreshable = selector.listener;
                        if (refreshable != null) {
                            refreshable.refresh();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB111", e);
                }
                break;
            case 1:
                AssemblyMaterialsAdapter adapter = (AssemblyMaterialsAdapter) target;
                // Skipped while initializing or when the same unit is chosen again; the index is
                // stored only when a price adapter exists.
                if (!adapter.initializing && adapter.selectedUnitIndex != position) {
                    UnitPriceAdapter priceAdapter = adapter.priceAdapter;
                    if (priceAdapter != null) {
                        adapter.selectedUnitIndex = position;
                        // The chosen unit's factor is kept as the quantity field's tag, autoboxed
                        // to Double.
                        double factor = priceAdapter.units[position].factor;
                        adapter.quantityEdit.setTag(
                                factor);
                    }
                }
                break;
            case 2:
                BarcodePrinter printer = (BarcodePrinter) target;
                // Works like mode 1 but fills the price and text fields; nothing changes when the
                // unit factor or the discount value is zero.
                if (printer.formatIndex != position) {
                    UnitPriceAdapter formatter = printer.formatter;
                    if (formatter != null) {
                        printer.formatIndex = position;
                        ItemSettings item = formatter.units[position];
                        double discount = item.discount;
                        String description = item.description;
                        if (item.factor != 0.0 && discount != 0.0) {
                            // The discount value goes through convertCurrency with the adapter's
                            // currency GUID and rate only when isPartCurrency is set; the division
                            // by 1.0 leaves it unchanged.
                            double convertedPrice = AppContext.convertPrice("00000000-0000-0000-0000-000000000000", (AppOptions.isPartCurrency ? AppContext.convertCurrency(formatter.currencyGuid, discount, formatter.currencyRate) : discount) / 1.0);
                            printer.priceEdit.setText(AppStorage.formatAmount(convertedPrice, false));
                            printer.textEdit.setText(description);
                        }
                    }
                }
                break;
            case 3:
                BillBaseActivity billBase = (BillBaseActivity) target;
                try {
                    UnitPriceAdapter unitAdapter = billBase.unitAdapter;
                    if (unitAdapter != null) {
                        // unitIndex is stored before the price lookups, so getUnitFactor below is
                        // read after it.
                        billBase.unitIndex = position;
                        double price;
                        try {
                            ItemSettings[] units = unitAdapter.units;
                            // A position past the end of the units array, or any lookup error,
                            // makes price 0, which leaves the price field untouched below.
                            if (position < units.length) {
                                price = units[position].discount;
                            } else {
                                price = 0.0;
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc030", ex);
                            price = 0.0;
                        }
                        double unitPrice = billBase.unitAdapter.getPrice(position);
                        // The tag gets getPrice(position) whether or not the price field is filled
                        // in.
                        billBase.qtyEdit.setTag(Double.valueOf(unitPrice));
                        if (unitPrice != 0.0 && price != 0.0) {
                            if (AppOptions.isPartCurrency) {
                                UnitPriceAdapter pricing = billBase.unitAdapter;
                                price = AppContext.convertCurrency(pricing.currencyGuid, price, pricing.currencyRate);
                            }
                            // The unit's value is divided by the bill's unit factor before
                            // convertPrice: a value of 12 and a factor of 3 pass 4 in.
                            double unitValue = price / billBase.getUnitFactor();
                            double convertedPrice = AppContext.convertPrice(billBase.getCurrentUserGUID(), unitValue);
                            billBase.priceEdit.setDouble(convertedPrice);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc147", e);
                }
                break;
            case 4:
                ((BillEditActivity) target).setCurrencyIndex(position);
                break;
            case 5:
                BillsProfitsReport report = (BillsProfitsReport) target;
                int noneIndex = BillsProfitsReport.NONE_INDEX;
                try {
                    // Price spinner index 0 enables the price policy spinner and the summary field
                    // with a black label. Any other index disables them and greys the label with
                    // opaque 0xFFA0A0A0. Modes 11, 13, 14 and 15 repeat this with other fields,
                    // and mode 11 has no try block.
                    if (report.priceSpinner.getIndex() == 0) {
                        report.pricePolicySpinner.setEnabled(true);
                        report.summaryText.setEnabled(true);
                        report.pricePolicySpinner.label.setTextColor(Color.BLACK);
                    } else {
                        report.pricePolicySpinner.setEnabled(false);
                        report.summaryText.setEnabled(false);
                        report.pricePolicySpinner.label.setTextColor(0xFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
                break;
            case 6:
                BondsSmart smart = (BondsSmart) target;
                int defaultKind = BondsSmart.defaultKind;
                try {
                    // Decimals are refreshed from the currency spinner on every selection.
                    smart.DecimalsPrice = smart.currencySpinner.getDecimals();
                    // Choosing the spinner's selectedIndex currency fixes the rate at 1 and
                    // disables editing. Setting currencyIndex to -1 then forces a fresh rate
                    // lookup when any other currency is picked.
                    if (smart.currencySpinner.selectedIndex == position) {
                        smart.currencyRateEdit.setEnabled(false);
                        smart.currencyRateEdit.setDouble(1.0);
                        smart.currencyIndex = -1;
                    } else {
                        smart.currencyRateEdit.setEnabled(true);
                        // The rate for the chosen currency at the document date is fetched only
                        // when the position differs from the last one looked up; otherwise the
                        // field keeps its current value.
                        if (smart.currencyIndex != position) {
                            smart.currencyIndex = position;
                            smart.currencyRateEdit.setDouble(AppContext.getCurrencyRate(smart.currencySpinner.getGUID(), smart.dateEdit.getDate()));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc520", e);
                }
                break;
            case 7:
                CardCurrency currency = (CardCurrency) target;
                // Skipped while a record loads (isBusy is false during the load).
                if (currency.isBusy) {
                    try {
                        CurrencyEntry currencyCard = currency.currencySpinner.getCurrencyCard();
                        // In a Latin locale the English names fill the main fields and the Arabic
                        // names fill the secondary ones; otherwise the two swap.
                        if (AppContext.isLatinLocale()) {
                            currency.nameField.setText(currencyCard.englishName);
                            currency.descriptionField.setText(currencyCard.arabicName);
                            currency.nameEdit.setText(currencyCard.minorEnglish);
                            currency.latinNameEdit.setText(currencyCard.minorArabic);
                        } else {
                            currency.nameField.setText(currencyCard.arabicName);
                            currency.descriptionField.setText(currencyCard.englishName);
                            currency.nameEdit.setText(currencyCard.minorArabic);
                            currency.latinNameEdit.setText(currencyCard.minorEnglish);
                        }
                        currency.codeField.setText(currencyCard.code);
                        currency.precisionEdit.setInt(currencyCard.fraction);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1080", e);
                    }
                }
                break;
            case 8:
                CardPrinters printers = (CardPrinters) target;
                int noSelection = CardPrinters.NO_SELECTION;
                // Every selection rebuilds the model list, even a repeat of the current one.
                printers.updateModelList();
                break;
            case 9:
                AccountEditAdapter accountEditor = (AccountEditAdapter) target;
                // loaded acts as a guard. It is cleared while the fields change and restored
                // afterwards, also after a logged error, so a selection arriving while it is false
                // is ignored.
                if (accountEditor.loaded) {
                    accountEditor.loaded = false;
                    try {
                        // Same rule as mode 6: the spinner's selectedIndex currency gets a rate of
                        // 1 and a locked field, while other currencies fetch a rate for filter
                        // when the position changes.
                        if (accountEditor.currencySpinner.selectedIndex == position) {
                            accountEditor.totalEdit.setEnabled(false);
                            accountEditor.totalEdit.setText("1");
                            accountEditor.lastPosition = -1;
                        } else {
                            accountEditor.totalEdit.setEnabled(true);
                            if (accountEditor.lastPosition != position) {
                                accountEditor.lastPosition = position;
                                accountEditor.totalEdit.setDouble(AppContext.getCurrencyRate(accountEditor.currencySpinner.getGUID(), accountEditor.filter));
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc520", e);
                    }
                    accountEditor.loaded = true;
                }
                break;
            case 10:
                MaterialRowAdapter rowAdapter = (MaterialRowAdapter) target;
                // Skipped while loading or when the unit is unchanged; the position is stored only
                // when a unit adapter exists.
                if (!rowAdapter.loading && rowAdapter.selectedUnit != position) {
                    UnitPriceAdapter unitAdapter = rowAdapter.unitAdapter;
                    if (unitAdapter != null) {
                        rowAdapter.selectedUnit = position;
                        ItemSettings item = unitAdapter.units[position];
                        double discount = item.discount;
                        double factor = item.factor;
                        // The factor tag is set before the zero checks, so it is updated even when
                        // no price is written.
                        rowAdapter.quantityEdit.setTag(factor);
                        if (factor != 0.0 && discount != 0.0) {
                            if (AppOptions.isPartCurrency) {
                                UnitPriceAdapter pricing = rowAdapter.unitAdapter;
                                discount = AppContext.convertCurrency(pricing.currencyGuid, discount, pricing.currencyRate);
                            }
                            // The unit value is divided by getTotalValue before convertPrice: a
                            // value of 30 and a total of 6 give 5.
                            double unitValue = discount / rowAdapter.getTotalValue();
                            double convertedPrice = AppContext.convertPrice(rowAdapter.getTitle(), unitValue);
                            rowAdapter.priceEdit.setText(rowAdapter.formatPrice(convertedPrice));
                        }
                    }
                }
                break;
            case 11:
                FinalAccountsReport report2 = (FinalAccountsReport) target;
                if (report2.priceSpinner.getIndex() == 0) {
                    report2.pricePolicySpinner.setEnabled(true);
                    report2.titleText.setEnabled(true);
                    report2.pricePolicySpinner.label.setTextColor(Color.BLACK);
                } else {
                    report2.pricePolicySpinner.setEnabled(false);
                    report2.titleText.setEnabled(false);
                    report2.pricePolicySpinner.label.setTextColor(0xFFA0A0A0);
                }
                break;
            case 12:
                MaterialsAdapter adapter2 = (MaterialsAdapter) target;
                try {
                    UnitPriceAdapter holder = adapter2.editor;
                    if (holder != null) {
                        // Reads the line at selectedPosition, so that position must be a valid
                        // index into items.
                        BalanceLine item = adapter2.items[adapter2.selectedPosition];
                        double amount = item.qty;
                        int unitIndex = item.unitId;
                        // For the same unit, the stored quantity is shown as is. Otherwise it is
                        // rescaled by the ratio of the two unit prices: a quantity of 2 at an old
                        // price of 12 and a new price of 1 shows 24.
                        if (unitIndex == position) {
                            adapter2.barcodeEdit.setText(AppStorage.formatWithQtyDecimals(amount, false));
                        } else {
                            double converted = holder.getPrice(unitIndex) * amount / adapter2.editor.getPrice(position);
                            adapter2.barcodeEdit.setText(AppStorage.formatWithQtyDecimals(converted, false));
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc461", e);
                }
                break;
            case 13:
                MaterialsInventoryReport report3 = (MaterialsInventoryReport) target;
                int defaultIndex = MaterialsInventoryReport.DEFAULT_INDEX;
                try {
                    if (report3.priceSpinner.getIndex() == 0) {
                        report3.pricePolicySpinner.setEnabled(true);
                        report3.infoText.setEnabled(true);
                        report3.pricePolicySpinner.label.setTextColor(Color.BLACK);
                    } else {
                        report3.pricePolicySpinner.setEnabled(false);
                        report3.infoText.setEnabled(false);
                        report3.pricePolicySpinner.label.setTextColor(0xFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
                break;
            case 14:
                MaterialsProfitsReport report4 = (MaterialsProfitsReport) target;
                int defaultIndex2 = MaterialsProfitsReport.DEFAULT_INDEX;
                try {
                    if (report4.priceSpinner.getIndex() == 0) {
                        report4.pricePolicySpinner.setEnabled(true);
                        report4.totalView.setEnabled(true);
                        report4.pricePolicySpinner.label.setTextColor(Color.BLACK);
                    } else {
                        report4.pricePolicySpinner.setEnabled(false);
                        report4.totalView.setEnabled(false);
                        report4.pricePolicySpinner.label.setTextColor(0xFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
                break;
            case 15:
                MovementsSummaryReport report5 = (MovementsSummaryReport) target;
                int defaultIndex3 = MovementsSummaryReport.DEFAULT_INDEX;
                try {
                    if (report5.priceSpinner.getIndex() == 0) {
                        report5.pricePolicySpinner.setEnabled(true);
                        report5.infoText.setEnabled(true);
                        report5.pricePolicySpinner.label.setTextColor(Color.BLACK);
                    } else {
                        report5.pricePolicySpinner.setEnabled(false);
                        report5.infoText.setEnabled(false);
                        report5.pricePolicySpinner.label.setTextColor(0xFFA0A0A0);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc460", e);
                }
                break;
            default:
                // Any mode without its own case, negative ones included, handles the offer type
                // spinner.
                OffersMaterials materials = (OffersMaterials) target;
                try {
                    int index = materials.offerTypeSpinner.getIndex();
                    // Quantity is editable only for offer type 0 and discount only for type 1; any
                    // other type disables both.
                    materials.qtyEdit.setEnabled(index == 0);
                    materials.discountEdit.setEnabled(index != 1 ? false : enabled);
                    if (index == 0) {
                        materials.findViewById(R.id.costOfMaterialDivider).setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE hides the divider but keeps its layout space.
                        materials.findViewById(R.id.costOfMaterialDivider).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc781", e);
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView<?> parent) {
        // No mode reacts to an empty selection; the previous values stay in place.
        int mode = this.mode;
    }
}
