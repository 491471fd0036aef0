/*
 * List adapter over the units of one material. The constructor reads the material row with one
 * query and takes the five unit prices either from the column family named by priceFieldName or
 * from purchase and sale history. It then packs the named units into a compact array. getView
 * shows each unit name and marks the default unit in blue, and getPrice, getFactor and getUnitName
 * look units up by the same compact position. The material's currency guid and rate are kept in
 * fields.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class UnitPriceAdapter extends BaseAdapter {
    /**
     * The zero GUID and a rate of 1.0 remain when the material guid is zero or no row is found.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public double currencyRate = 1.0D;
    public ScreenBaseActivity host;
    /**
     * Compact unit array. Slot 0 always holds the base unit, and later slots hold only units that
     * have a name, in their original order. In each ItemSettings, code is the unit name, type is
     * the original unit slot 0 to 4, factor is the unit factor, discount is the unit price and
     * description is the barcode.
     */
    public ItemSettings[] units;
    public int itemCount = 0;
    /**
     * Position of the default unit. It comes from DefUnit in the row and is reset to 0 when it is
     * not below the unit count.
     */
    public int defaultIndex = 0;

    public UnitPriceAdapter(ScreenBaseActivity host, String materialGuid, String priceFieldName, String ownerGuid) {
        try {
            this.host = host;
            // A zero material guid leaves units null and the count at 0.
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.itemCount = 0;
            } else {
                // A priceFieldName of "0" selects zeros for Price1 to Price5. Any other value
                // names a column family, so P reads P, P2, P3, P4 and P5. Both the name and the
                // material guid are joined into the SQL text as given.
                String sqlText = priceFieldName.equals("0") ? " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit,  0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 " : " select Consumer as ConsumerHold, Consumer2 as Consumer2Hold, Consumer3 as Consumer3Hold, Consumer4 as Consumer4Hold, Consumer5 as Consumer5Hold, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit, " + priceFieldName + " as Price1, " + priceFieldName + "2 as Price2, " + priceFieldName + "3 as Price3, " + priceFieldName + "4 as Price4, " + priceFieldName + "5 as Price5 ";
                sqlText += " , Barcode, Barcode2, Barcode3, Barcode4, Barcode5, CurrencyGUID, CurrencyVal from Materials ";
                sqlText += " where GUID = '" + materialGuid + "' ";
                int unitCount = 0;
                String unity5;
                double factor5;
                String barcode;
                String unitName;
                String unit2;
                String unit3;
                String unit4;
                String unit5;
                String barcode2;
                String barcode3;
                String barcode4;
                String barcode5;
                double price1;
                double price2;
                double price3;
                double price4;
                double price5;
                double factor2;
                double factor3;
                double factor4;
                ArbDbCursor cur = null;
                try {
                    cur = AppContext.getDatabase().rawQuery(sqlText);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        this.defaultIndex = cur.getInt("DefUnit");
                        unitName = cur.getStr("Unity");
                        unit2 = cur.getStr("Unit2");
                        unit3 = cur.getStr("Unit3");
                        unit4 = cur.getStr("Unit4");
                        unit5 = cur.getStr("Unit5");
                        factor2 = cur.getDouble("Unit2Fact");
                        factor3 = cur.getDouble("Unit3Fact");
                        factor4 = cur.getDouble("Unit4Fact");
                        factor5 = cur.getDouble("Unit5Fact");
                        price1 = cur.getDouble("Price1");
                        price2 = cur.getDouble("Price2");
                        price3 = cur.getDouble("Price3");
                        price4 = cur.getDouble("Price4");
                        price5 = cur.getDouble("Price5");
                        barcode = cur.getStr("Barcode");
                        barcode2 = cur.getStr("Barcode2");
                        barcode3 = cur.getStr("Barcode3");
                        barcode4 = cur.getStr("Barcode4");
                        barcode5 = cur.getStr("Barcode5");
                        unity5 = cur.getGuid("CurrencyGUID");
                        this.currencyGuid = unity5;
                        this.currencyRate = cur.getDouble("CurrencyVal");
                        double cost;
                        // LAST, in any letter case, replaces the prices with the last purchase
                        // cost scaled by each unit factor. A cost of 2.5 with Unit2Fact 12 gives
                        // price2 30, while price1 stays the cost itself.
                        if (priceFieldName.toUpperCase().equals("LAST")) {
                            cost = MaterialQueries.getLastPurchaseCost(materialGuid, "", false, true);
                            ArbGlobal.addMes("LAST" + Double.toString(cost));
                            price1 = cost;
                            price2 = cost * factor2;
                            price3 = cost * factor3;
                            price4 = cost * factor4;
                            price5 = cost * factor5;
                        }
                        // LASTCUSTOM with an owner guid other than the zero GUID takes the owner's
                        // last sale price for each unit slot 0 to 4. A slot whose price comes back
                        // 0 falls back to the matching Consumer column, so a price2 of 0 becomes
                        // Consumer2.
                        if (priceFieldName.toUpperCase().equals("LASTCUSTOM") &&
                                !ownerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            cost = MaterialQueries.getLastSalePrice(0, materialGuid, ownerGuid);
                            price1 = cost;
                            cost = MaterialQueries.getLastSalePrice(1, materialGuid, ownerGuid);
                            price2 = cost;
                            cost = MaterialQueries.getLastSalePrice(2, materialGuid, ownerGuid);
                            price3 = cost;
                            cost = MaterialQueries.getLastSalePrice(3, materialGuid, ownerGuid);
                            price4 = cost;
                            cost = MaterialQueries.getLastSalePrice(4, materialGuid, ownerGuid);
                            price5 = cost;
                            ArbGlobal.addMes("LastCustom" + Double.toString(price1));
                            if (price1 == 0.0D) {
                                price1 = cur.getDouble("ConsumerHold");
                            }
                            if (price2 == 0.0D) {
                                price2 = cur.getDouble("Consumer2Hold");
                            }
                            if (price3 == 0.0D) {
                                price3 = cur.getDouble("Consumer3Hold");
                            }
                            if (price4 == 0.0D) {
                                price4 = cur.getDouble("Consumer4Hold");
                            }
                            if (price5 == 0.0D) {
                                price5 = cur.getDouble("Consumer5Hold");
                            }
                        }
                        // The count is 1 for the base unit plus one for each named extra unit, so
                        // naming only units 2 and 4 gives 3.
                        int uc = 1;
                        if (!unit2.equals("")) {
                            uc = 2;
                        }
                        if (!unit3.equals("")) {
                            uc++;
                        }
                        if (!unit4.equals("")) {
                            uc++;
                        }
                        if (!unit5.equals("")) {
                            uc++;
                        }
                        unitCount = uc;
                    } else {
                        // Without a row every name is empty and unitCount stays 0.
                        unitName = "";
                        unit2 = "";
                        unit3 = "";
                        unit4 = "";
                        unit5 = "";
                        barcode = "";
                        barcode2 = "";
                        barcode3 = "";
                        barcode4 = "";
                        barcode5 = "";
                        factor2 = factor3 = factor4 = factor5 = 0.0D;
                        price1 = price2 = price3 = price4 = price5 = 0.0D;
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
                // DefUnit is checked against the compact count, so a default that points past the
                // named units falls back to the base unit.
                if (this.defaultIndex >= unitCount) {
                    this.defaultIndex = 0;
                }
                this.units = new ItemSettings[unitCount];
                ItemSettings setting;
                int index = 0;
                if (!unitName.equals("")) {
                    setting = new ItemSettings();
                    this.units[0] = setting;
                    setting.code = unitName;
                    setting.type = 0;
                    setting.factor = 1.0D;
                    setting.discount = price1;
                    setting.description = barcode;
                } else {
                    setting = new ItemSettings();
                    this.units[0] = setting;
                    // A nameless base unit gets the translated quantity text only when other units
                    // exist, so a material with a single unnamed unit shows an empty label.
                    setting.code = unitCount > 1 ? AppContext.translate(R.string.quantity) : "";
                    this.units[0].type = 0;
                    this.units[0].factor = 1.0D;
                    this.units[0].discount = price1;
                    this.units[0].description = barcode;
                }
                if (!unit2.equals("")) {
                    // index advances only for named units. With units 2 and 4 named, unit 4 lands
                    // at index 2 while its type stays 3.
                    index = 1;
                    setting = new ItemSettings();
                    this.units[index] = setting;
                    setting.code = unit2;
                    setting.type = 1;
                    setting.factor = factor2;
                    setting.discount = price2;
                    setting.description = barcode2;
                }
                if (!unit3.equals("")) {
                    index += 1;
                    setting = new ItemSettings();
                    this.units[index] = setting;
                    setting.code = unit3;
                    setting.type = 2;
                    setting.factor = factor3;
                    setting.discount = price3;
                    setting.description = barcode3;
                }
                if (!unit4.equals("")) {
                    index += 1;
                    setting = new ItemSettings();
                    this.units[index] = setting;
                    setting.code = unit4;
                    setting.type = 3;
                    setting.factor = factor4;
                    setting.discount = price4;
                    setting.description = barcode4;
                }
                if (!unit5.equals("")) {
                    index += 1;
                    setting = new ItemSettings();
                    this.units[index] = setting;
                    setting.code = unit5;
                    setting.type = 4;
                    setting.factor = factor5;
                    setting.discount = price5;
                    setting.description = barcode5;
                }
                // itemCount is the last filled position plus one, which equals unitCount because
                // both use the same name checks.
                this.itemCount = index + 1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc494", e);
        }
    }

    /**
     * Returns 0 when no units were built and 1 for a position past the end. A negative p makes the
     * array access throw; the error is logged as Acc031 and 1 is returned.
     */
    public final double getPrice(int p) {
        try {
            ItemSettings[] rows = this.units;
            if (rows == null) return 0;
            if (p < rows.length) {
                return rows[p].factor;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc031", e);
        }

        return 1;
    }

    /** The factor of unit p (getPrice returns the unit factor). */
    public final double getFactor(int p) {
        return getPrice(p);
    }

    /**
     * Follows the same lookup rules for the unit name. It returns empty text when no units were
     * built or p is out of range, and a negative p is logged as Acc032.
     */
    public final String getUnitName(int p) {
        try {
            ItemSettings[] rows = this.units;
            if (rows == null) return "";
            if (p < rows.length) {
                return rows[p].code;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc032", e);
        }

        return "";
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    /**
     * Items and ids are the positions themselves, and unit data is reached through the lookup
     * methods by the same position.
     */
    @Override
    public final Object getItem(int pos) {
        return pos;
    }

    @Override
    public final long getItemId(int pos) {
        return pos;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater mInflater = this.host.getLayoutInflater();
            TextViewHolder holder;
            // Row views are reused through a TextViewHolder kept in the view tag, and the row
            // style is applied only when a view is first inflated.
            if (convertView == null) {
                holder = new TextViewHolder();
                convertView = mInflater.inflate(R.layout.list_unit, null);
                holder.view = (TextView) convertView.findViewById(R.id.list_unit_text);
                AppContext.applyRowStyle(holder.view);
                convertView.setTag(holder);
            } else {
                holder = (TextViewHolder) convertView.getTag();
            }

            // Positions past the array and empty slots show blank text.
            if (this.units.length > position) {
                ItemSettings setting = this.units[position];
                if (setting != null) {
                    holder.view.setText(setting.code);
                } else {
                    holder.view.setText("");
                }
            } else {
                holder.view.setText("");
            }

            // The default unit's row is blue and every other row black. The color is set on every
            // call so reused views do not keep an old color.
            if (this.defaultIndex == position) {
                holder.view.setTextColor(Color.BLUE);
            } else {
                holder.view.setTextColor(Color.BLACK);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc936", e, "position: " + Integer.toString(position));
        }

        return convertView;
    }
}
