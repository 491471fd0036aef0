/*
 * Keeps the quantity, price and total fields of a MaterialRowAdapter consistent while the user
 * types. Forms 0 and 1 recompute total as quantity times price. Any other form works back from the
 * total to either price or quantity. Every branch skips work while the adapter is loading. The
 * isUpdating flag stops the setText calls made here from setting off this calculation again
 * through the fields' watchers. Only afterTextChanged acts.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class ConversionWatcher implements TextWatcher {
    /**
     * 0 and 1 recompute the total; any other value derives price or quantity from the total.
     */
    public final int form;
    public final MaterialRowAdapter fields;


    public ConversionWatcher(MaterialRowAdapter fields, int form) {
        this.form = form;
        this.fields = fields;
    }


    @Override
    public void beforeTextChanged(CharSequence c, int start, int before, int count) {
        switch (form) {
            case 0: {
                break;
            }


            case 1: {
                break;
            }


            case 2: {
                break;
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence c, int start, int cout, int after) {
        switch (form) {
            case 0: {
                break;
            }


            case 1: {
                break;
            }


            case 2: {
                break;
            }
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        switch (form) {
            case 0: {
                MaterialRowAdapter f = fields;

                // No recalculation while loading, so filling the fields from stored data is not
                // overwritten.
                if (!f.loading) {
                    if (!f.isUpdating) {
                        // Set before setText because writing totalEdit can fire watchers that
                        // would otherwise recalculate again. Example: quantity 3 and price 2.5
                        // give total 7.5.
                        f.isUpdating = true;

                        double ratio = f.quantityEdit.getDouble();
                        double price = f.priceEdit.getDouble();
                        double total = ratio * price;

                        f.totalEdit.setText(f.formatPriceNone(total));
                        f.isUpdating = false;
                    }
                }

                break;
            }


            // Same calculation as form 0.
            case 1: {
                MaterialRowAdapter f = fields;

                if (!f.loading) {
                    if (!f.isUpdating) {
                        f.isUpdating = true;

                        double ratio = f.quantityEdit.getDouble();
                        double price = f.priceEdit.getDouble();
                        double total = ratio * price;

                        f.totalEdit.setText(f.formatPriceNone(total));
                        f.isUpdating = false;
                    }
                }

                break;
            }


            default: {
                MaterialRowAdapter f = fields;

                if (!f.loading) {
                    if (!f.isUpdating) {
                        f.isUpdating = true;

                        // allowPriceEdit chooses whether the total is divided by quantity or
                        // by price.
                        if (f.allowPriceEdit) {
                            double ratio = f.quantityEdit.getDouble();
                            double total = f.totalEdit.getDouble();

                            // A zero quantity leaves the price unchanged and avoids an infinite or
                            // NaN result. Example: total 10 and quantity 4 give price 2.5.
                            if (ratio != 0) {
                                double price = total / ratio;
                                f.priceEdit.setText(f.formatPriceNone(price));
                            }
                        } else {
                            double price = f.priceEdit.getDouble();
                            double total = f.totalEdit.getDouble();

                            // A zero price leaves the quantity unchanged. Example: total 10 and
                            // price 2.5 give quantity 4, formatted with the same price formatter.
                            if (price != 0) {
                                double qty = total / price;
                                f.quantityEdit.setText(f.formatPriceNone(qty));
                            }
                        }

                        f.isUpdating = false;
                    }
                }

                break;
            }
        }
    }
}
