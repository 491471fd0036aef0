/*
 * Computes material costs and prices, checks bill lines against stock and price limits, and keeps
 * stock quantities in step with saved bills. getCostByMethod picks one of several SQL costing
 * routines from a method number: highest purchase price, quantity-weighted average, running
 * average, last purchase, bill-ratio, or a stored price level. Several of these fall back to
 * getLastPurchaseCost when they have nothing to work with. validateStockLevels walks a cursor of
 * bill lines, collects warning text per category, throws for the blocking categories and shows
 * dialogs for the rest. adjustStockFromBill reads a bill's item rows and hands each to
 * updateStockQty or updatePosQty; all three write only when SQL sync is supported on an SQLite2
 * database.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Declared abstract with only static members, so callers use it without creating instances; all
 * database access goes through AppContext.getDatabase().
 */
public abstract class MaterialQueries
{
	//-----------------------------------------------------------------------------------
		public static int mapPriceLevel(int priceIndex)
		{
				// تحويل قيمة سعر المجموعة إلى قيمة حقيقية خاصة بالمجموعة= تحيؤل الارقام الي قيمته الحقيقيه
				int priceValue = 9;
				// Maps indexes 0 to 13 to fixed values, and any other index keeps the default 9.
				// Indexes 0 and 4 both give 8, and indexes 5 and 6 both give 13, so two inputs can
				// share one output. For example, index 9 gives 3 and index 13 gives 7.
				if(priceIndex == 0)
				{
						priceValue = 8;
				}
				else if(priceIndex == 1)
				{
						priceValue = 9;
				}
				else if(priceIndex == 2)
				{
						priceValue = 10;
				}
				else if(priceIndex == 3)
				{
						priceValue = 11;
				}
				else if(priceIndex == 4)
				{
						priceValue = 8;
				}
				else if(priceIndex == 5)
				{
						priceValue = 13;
				}
				else if(priceIndex == 6)
				{
						priceValue = 13;
				}
				else if(priceIndex == 7)
				{
						priceValue = 1;
				}
				else if(priceIndex == 8)
				{
						priceValue = 2;
				}
				else if(priceIndex == 9)
				{
						priceValue = 3;
				}
				else if(priceIndex == 10)
				{
						priceValue = 4;
				}
				else if(priceIndex == 11)
				{
						priceValue = 5;
				}
				else if(priceIndex == 12)
				{
						priceValue = 6;
				}
				else if(priceIndex == 13)
				{
						priceValue = 7;
				}
				return priceValue;
		}
	//-------------------------------------------------------------------------------------------------------------
		public static void validateStockLevels(ScreenBaseActivity appScreen, ArbDbCursor dbCursor) throws Exception {
				// Records each material GUID the first time it is seen, so a material that appears
				// on several cursor rows is checked once. Only its first row's values are used.
				// The contains call scans the list on every row.
				ArrayList<String> processedGuids = new ArrayList<String>();
				// Each category builds up its own message text. An empty string after the loop
				// means nothing in that category fired, and the checks after the loop rely on
				// that.
				String belowCostMessages = "";
				String alertPriceMessages = "";
				String alertPurchaseMessages = "";
				String negativeStockMessages = "";
				String negativeStockProhibitedMessages = "";
				String minLimitMessages = "";
				String maxLimitMessages = "";
				String orderLimitMessages = "";
				// Read once before the loop. When this option is set, negative balances no longer
				// collect into the list that throws, though the warning category below can still
				// report them.
				boolean allowNegativeStock = AppStorage.isViewIdState("allow_sale_none_material");

				// The cursor is rewound first, so callers may pass it at any position. It is left
				// after the last row when the method returns.
				dbCursor.moveToFirst();
				while(!dbCursor.isAfterLast()) {
						String materialGuid = dbCursor.getGuid("MatGUID");
						if(!processedGuids.contains(materialGuid)) {
								processedGuids.add(materialGuid);

								String materialName = dbCursor.getStr("MatName");
								double stockBalance = dbCursor.getDouble("MatBalance");
								double stockQty = dbCursor.getDouble("MatQty");
								int materialType = dbCursor.getInt("MatType");
								double minStockLevel = dbCursor.getDouble("MinLimit");
								double maxStockLevel = dbCursor.getDouble("MaxLimit");
								double reorderPoint = dbCursor.getDouble("OrderLimit");
								boolean isInputOperation = dbCursor.getBool("IsInput");
								double sellingPrice = dbCursor.getDouble("MatPrice");
								double costPrice = dbCursor.getDouble("AlertPrice");
								double cutOffCostPrice = dbCursor.getDouble("BanPrice");
								double maxPurchasePrice = dbCursor.getDouble("AlertPurchase");

								// Only rows with MatType 0 are checked. Rows of any other type
								// skip every check here, including the price checks.
								if(materialType == 0) {
										// This check and the minimum and maximum checks apply only
										// to non-input lines, while the order-limit check applies
										// only to input lines.
										if(!isInputOperation && AppOptions.isMatWarehouseWarning) {
												// A balance counts as negative only if it is below
												// zero and AppContext.isZero does not treat it as
												// zero, so tiny rounding residues do not produce an
												// entry.
												if(stockBalance < 0 && !AppContext.isZero(stockBalance)) {
														// Adds an entry with the material name and its
														// balance, formatted with the quantity decimals, to
														// this category's text.
														negativeStockProhibitedMessages = SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(negativeStockProhibitedMessages, "\n", materialName), "\n") +
																appScreen.getLang(R.string.balance) + ": " + AppStorage.formatWithQtyDecimals(stockBalance, false);
												}
										}

										if(!isInputOperation && AppOptions.isMatMinimumWarning) {
												// A minimum of 0 turns the check off. With a minimum
												// of 10 and a balance of 4, an entry shows balance 4
												// and the minimum 10.
												if(stockBalance < minStockLevel && minStockLevel != 0) {
														minLimitMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(minLimitMessages, "\n", materialName), "\n") +
																		appScreen.getLang(R.string.balance) + ": " + AppStorage.formatWithQtyDecimals(stockBalance, false),
																"\n") + appScreen.getLang(R.string.the_least) + ": " + AppStorage.formatWithQtyDecimals(minStockLevel, false);
												}
										}

										if(!isInputOperation && AppOptions.isMatMaximumWarning) {
												// The test compares MatQty with the maximum, but the
												// message shows MatBalance next to the maximum. A
												// maximum of 0 or less turns the check off.
												if(stockQty > maxStockLevel && maxStockLevel > 0) {
														maxLimitMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(maxLimitMessages, "\n", materialName), "\n") +
																		appScreen.getLang(R.string.balance) + ": " + AppStorage.formatWithQtyDecimals(stockBalance, false),
																"\n") + appScreen.getLang(R.string.quantity_desired) + ": " + AppStorage.formatWithQtyDecimals(maxStockLevel, false);
												}
										}

										if(isInputOperation && AppOptions.isMatOrderWarning) {
												// Fires only when MatQty is positive and strictly
												// below a positive reorder point. For example, qty 3
												// against a point of 5 fires, while qty 0 or qty 5
												// does not.
												if(stockQty > 0 && stockQty < reorderPoint && reorderPoint > 0) {
														orderLimitMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(orderLimitMessages, "\n", materialName), "\n") +
																		appScreen.getLang(R.string.balance) + ": " + AppStorage.formatWithQtyDecimals(stockBalance, false),
																"\n") + appScreen.getLang(R.string.quantity_desired) + ": " + AppStorage.formatWithQtyDecimals(reorderPoint, false);
												}
										}

										// Uses the same negative-balance test as the warning
										// above, but it is controlled by the
										// allow_sale_none_material option and feeds the list that
										// throws after the loop.
										if(!isInputOperation && !allowNegativeStock) {
												if(stockBalance < 0 && !AppContext.isZero(stockBalance)) {
														negativeStockMessages = SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(negativeStockMessages, "\n", materialName), "\n") +
																appScreen.getLang(R.string.balance) + ": " + AppStorage.formatWithQtyDecimals(stockBalance, false);
												}
										}

										// The three price checks run for input and output lines
										// alike, and a stored limit of 0 turns each one off. With
										// AlertPrice 50 and a line price of 45, an entry lists
										// both amounts formatted as money.
										if(costPrice != 0 && sellingPrice < costPrice) {
												alertPriceMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(alertPriceMessages, "\n", materialName), "\n") +
																appScreen.getLang(R.string.alert_price) + ": " + AppStorage.formatAmount(costPrice, false),
														"\n") + appScreen.getLang(R.string.price2) + ": " + AppStorage.formatAmount(sellingPrice, false);
										}

										// The BanPrice limit feeds a blocking list. A price below
										// it ends the whole call with an exception rather than a
										// dialog.
										if(cutOffCostPrice != 0 && sellingPrice < cutOffCostPrice) {
												belowCostMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(belowCostMessages, "\n", materialName), "\n") +
																appScreen.getLang(R.string.forbidden_discount_curve) + ": " + AppStorage.formatAmount(cutOffCostPrice, false),
														"\n") + appScreen.getLang(R.string.price2) + ": " + AppStorage.formatAmount(sellingPrice, false);
										}

										// This check flags prices above AlertPurchase, while the
										// two checks above flag prices below their limits.
										if(maxPurchasePrice != 0 && sellingPrice > maxPurchasePrice) {
												alertPurchaseMessages = SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.concatStrings(alertPurchaseMessages, "\n", materialName), "\n") +
																appScreen.getLang(R.string.maximum_pur_price) + ": " + AppStorage.formatAmount(maxPurchasePrice, false),
														"\n") + appScreen.getLang(R.string.price2) + ": " + AppStorage.formatAmount(sellingPrice, false);
										}
								}
						}
						// Advances on every row, including rows skipped as duplicates or as
						// non-zero types; otherwise the loop would never end.
						dbCursor.moveToNext();
				}

				// Blocking categories are handled first. A negative-stock hit throws before any
				// dialog is shown, and a below-ban-price hit throws next, so when both exist only
				// the negative-stock text reaches the caller.
				if(!negativeStockMessages.equals("")) {
						throw new Exception(SqlHelpers.concatStrings(AppContext.translate("The amount of material in the warehouses has become negative"), "\n", negativeStockMessages));
				}

				if(!belowCostMessages.equals("")) {
						throw new Exception(SqlHelpers.concatStrings(AppContext.translate("You do not have the power to sell at less than the cost price"), "\n", belowCostMessages));
				}

				// The remaining categories only inform the user. Each non-empty category opens its
				// own dialog in this order, and both price-alert kinds share one title.
				if(!alertPriceMessages.equals("")) {
						appScreen.showMesDialog(R.string.title_price_alerts, alertPriceMessages);
				}

				if(!alertPurchaseMessages.equals("")) {
						appScreen.showMesDialog(R.string.title_price_alerts, alertPurchaseMessages);
				}

				if(!negativeStockProhibitedMessages.equals("")) {
						appScreen.showMesDialog(R.string.stock_qty_not_enter_if_zero, negativeStockProhibitedMessages);
				}

				if(!minLimitMessages.equals("")) {
						appScreen.showMesDialog(R.string.low_limit_stock_material, minLimitMessages);
				}

				if(!maxLimitMessages.equals("")) {
						appScreen.showMesDialog(R.string.min_limit_stock_material, maxLimitMessages);
				}

				if(!orderLimitMessages.equals("")) {
						appScreen.showMesDialog(R.string.low_limit_order_material, orderLimitMessages);
				}
		}
	//-----------------------------------------------------------------------------------
		public static void insertMaterial(String guid, String name) throws SQLException {
				// A guid made of all zeros is replaced by a newly generated one before the row is
				// written.
				if(guid.equals("00000000-0000-0000-0000-000000000000")) {
						guid = ArbSQLGlobal.newGuid();
				}

				// Takes a group GUID from Groups with the condition IsView = 1 and generates the
				// new material's code within that group.
				String groupGuid = AppContext.getDatabase().getValueGuid("Groups", "GUID", "IsView = 1");
				String code = BondCodes.generateCodeFromDb("Materials", groupGuid, "", true);
				// The next number is the current highest Number plus one. For example, a highest
				// of 41 gives 42.
				int number = AppContext.getDatabase().getValueMax("Materials", "Number", "") + 1;

				String sql = " insert into Materials  (Number, Code, Name, LatinName, GroupGUID, PartGUID, Type, "
						+ "CurrencyGUID, CurrencyVal, Notes, IsView, ModifiedDate, UserGUID, Guid) "
						+ "values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				ArbDbStatement insertStatement = AppContext.getDatabase().compileStatement(sql);
				// Parameters bind in the column order of the insert. The name fills both Name and
				// LatinName, PartGUID gets the all-zero GUID, Type is 0, and the currency comes
				// from the settings holder's default item with value 1. Notes are empty, the row
				// is visible, and it is stamped with the current time and user.
				insertStatement.bindInt(1, number);
				insertStatement.bindStr(2, code);
				insertStatement.bindStr(3, name);
				insertStatement.bindStr(4, name);
				insertStatement.bindGuid(5, groupGuid);
				insertStatement.bindGuid(6, "00000000-0000-0000-0000-000000000000");
				insertStatement.bindInt(7, 0);
				insertStatement.bindGuid(8, AppContext.settingsHolder.findDefaultItem().guid);
				insertStatement.bindDouble(9, 1);
				insertStatement.bindStr(10, "");
				insertStatement.bindBool(11, true);
				insertStatement.bindDateTime(12, AppContext.getDateTimeNow());
				insertStatement.bindGuid(13, AppContext.currentUserGuid);
				insertStatement.bindGuid(14, guid);
				insertStatement.executeInsert();
		}
	//-----------------------------------------------------------------------------------
		public static void adjustStockFromBill(String itemsTableName, String parentGuid, String storeGuid, boolean reverseOperation, boolean isPOS) throws Exception
		{
				// Does nothing unless SQL sync is supported and the database is SQLite2.
				// updateStockQty and updatePosQty repeat the same guard.
				if(!AppOptions.isSqlSyncSupported() || AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
						return;
				}
				else {
						String sqlQuery;
						// Non-POS item tables carry a store per line, so StoreGUID is selected.
						// For POS bills, every line uses the storeGuid argument instead.
						if(!isPOS) {
								sqlQuery = " select MaterialGUID, Qty, BonusQty " +" ,StoreGUID " +" from " + itemsTableName + " where ParentGUID = '" + parentGuid + "' ";
						}
						else {
								sqlQuery = " select MaterialGUID, Qty, BonusQty " + " from " + itemsTableName + " where ParentGUID = '" + parentGuid + "' ";
						}

						ArbDbCursor cursor = null;
						try
						{
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								while(!cursor.isAfterLast())
								{
										String materialGuid = cursor.getGuid("MaterialGUID");
										double quantity = cursor.getDouble("Qty");
										double bonusQuantity = cursor.getDouble("BonusQty");

										// Reversing negates both quantities, so applying a bill
										// once normally and once reversed cancels its effect. For
										// example, Qty 5 is applied as -5.
										if(reverseOperation) {
												quantity *= -1;
												bonusQuantity *= -1;
										}

										if(!isPOS) {
												// For regular bills only Qty moves stock. BonusQty
												// is passed as 0, so updateStockQty leaves the Last
												// price columns alone on this path.
												updateStockQty(materialGuid, cursor.getGuid("StoreGUID"), quantity, 0);
										}
										else
										{
												// POS lines pass the bonus separately, and
												// updatePosQty adds it to the quantity.
												updatePosQty(materialGuid, storeGuid, quantity, bonusQuantity);
										}
										cursor.moveToNext();
								}
						}
						finally
						{
								// Closes the cursor even when an update throws; the exception
								// still reaches the caller.
								if(cursor != null)
								{
										cursor.close();
								}
						}
				}
		}
	//-----------------------------------------------------------------------------------
		public static DialogTexts findBarcodeInfo(String targetBarcode)
		{
				// Starts empty, and the caller always receives a non-null object. Fields stay
				// empty when no barcode row matches.
				DialogTexts barcodeData = new DialogTexts();
				try
				{
						// BarcodeMat.DefUnit selects which of the material's five barcode columns
						// to return. 0 gives Barcode and 4 gives Barcode5, while a null or any
						// other value gives an empty string. The looked-up barcode has its quotes
						// doubled before it is embedded.
						String queryStatement = "select " +
								"  case Coalesce(BarcodeMat.DefUnit, -1) " +
								"   when 0 then Materials.Barcode " +
								"   when 1 then Materials.Barcode2 " +
								"   when 2 then Materials.Barcode3 " +
								"   when 3 then Materials.Barcode4 " +
								"   when 4 then Materials.Barcode5 " +
								"   else '' " +
								"  end as Barcode " +
								", BarcodeMat.Size" +
								", BarcodeMat.Color" +
								"  from BarcodeMat " +
								"  inner join Materials on Materials.GUID = BarcodeMat.MaterialGUID " +
								" where BarcodeMat.Barcode = '" + quoteSqlText(targetBarcode) + "'";

						ArbDbCursor dbCursor = null;
						try{
								dbCursor = AppContext.getDatabase().rawQuery(queryStatement);
								dbCursor.moveToFirst();
								// Only the first matching row is used.
								if(!dbCursor.isAfterLast()) {
										barcodeData.title = dbCursor.getStr("Barcode");
										// Size and Color are copied only when the cursor reports
										// the field, so a result set without them leaves subtitle
										// and hint at their defaults.
										if(dbCursor.isFieldFound("Size")) {
												barcodeData.subtitle = dbCursor.getStr("Size");
										}

										if(dbCursor.isFieldFound("Color")) {
												barcodeData.hint = dbCursor.getStr("Color");
										}
								}
						}
						catch(Exception qryException) {
								// A query error is logged and whatever was already filled is
								// returned. The outer catch handles errors raised while building
								// the object or query and returns a fresh empty result.
								ArbGlobal.addError("DB287", qryException);
						}
						finally {
								if(dbCursor != null) {
										dbCursor.close();
								}
						}
						return barcodeData;
				}
				catch(Exception outerEx) {
						ArbGlobal.addError("DB278", outerEx);
						return new DialogTexts();
				}
		}
	//-----------------------------------------------------------------------------------
		private static String quoteSqlText(String value)
		{
				// Doubles every single quote so the value stays one SQL string literal; for
				// example it's becomes it''s. A null input returns null.
				return (value == null) ? null : value.replace("'", "''");
		}
	//-----------------------------------------------------------------------------------
		public static double calcPriceDiscount(ScreenBaseActivity appScreen, double baseValue, double discountRate)
		{
				// A negative rate is made positive and selects mode 0 in applyDiscount, while a
				// zero or positive rate selects mode 1. For example, -10 calls mode 0 with 10.
				boolean isPositive;
				if(discountRate < 0) {
						discountRate *= -1;
						isPositive = false;
				}
				else {
						isPositive = true;
				}

				return applyDiscount(appScreen, baseValue, discountRate, isPositive ? 1 : 0);
		}
	//-----------------------------------------------------------------------------------
		public static double applyDiscount(ScreenBaseActivity appScreen, double baseValue, double discountRate, int exporterMode) {
				// A zero rate returns 0 at once in both modes, before any rounding.
				if(discountRate == 0) {
						return 0;
				}

				double result1;
				// Mode 0 treats the base as already including the rate and returns the included
				// part as a negative amount. For example, base 110 at 10 gives 110 - 110 / 1.1 =
				// 10, returned as -10. Mode 1 is a plain percentage: base 200 at 15 gives 30.
				if(exporterMode == 0) {
						result1 = (baseValue - (baseValue / ((discountRate / 100) + 1))) * -1;
				}
				else {
						result1 = (baseValue * discountRate) / 100;
				}

				// Without a screen, the result is rounded to AppOptions.decimalPlaces. With a
				// screen, the screen's fixPrice decides the final value.
				if(appScreen == null) {
						return ValueConverter.formatDecimal(result1, AppOptions.decimalPlaces);
				}
				else {
						return appScreen.fixPrice(result1);
				}
		}
	//-----------------------------------------------------------------------------------
		public static double getCostByMethod(String materialGuid, int costMethod, boolean inputCost, boolean isEdit, String minDate, String maxDate)
		{
				double result1;
				try
				{
						// Methods 0 and 4 take the highest purchase price, 1 the quantity-weighted
						// average, and 3 the bill-ratio cost. Methods 5 and 6 take the running
						// average, and 7 to 13 read stored price levels 1 to 7 in the first unit.
						// Method 2 and any unlisted number take the last purchase cost. Every
						// branch returns, so result1 is set only by the catch.
						if(costMethod == 0) {
								return getMaxPurchaseCost( materialGuid,  minDate,  maxDate,  inputCost,  isEdit);
						}
						else {
								if(costMethod == 1) {
										return getAverageCostByQty(materialGuid, minDate, maxDate, inputCost, isEdit);
								}
								else {
										if(costMethod == 2) {
												return getLastPurchaseCost( materialGuid,  maxDate, inputCost, isEdit);
										}
										else {
												if(costMethod == 3) {
														return getCostByBillRatio(materialGuid, maxDate, inputCost, isEdit);
												}
												else {
														if(costMethod == 4) {
																return getMaxPurchaseCost(materialGuid, minDate, maxDate, inputCost, isEdit);
														}
														else {
																if(costMethod == 5) {
																		return getAverageCost(materialGuid, minDate, maxDate, inputCost, isEdit);
																}
																else {
																		if(costMethod == 6) {
																				return getAverageCost(materialGuid, minDate, maxDate, inputCost, isEdit);
																		}
																		else {
																				if(costMethod == 7) {
																						return getUnitPrice(1, 0, materialGuid);
																				}
																				else {
																						if(costMethod == 8) {
																								return getUnitPrice(2, 0, materialGuid);
																						}
																						else {
																								if(costMethod == 9) {
																										return getUnitPrice(3, 0, materialGuid);
																								}
																								else {
																										if(costMethod == 10) {
																												return getUnitPrice(4, 0, materialGuid);
																										}
																										else {
																												if(costMethod == 11) {
																														return getUnitPrice(5, 0, materialGuid);
																												}
																												else {
																														if(costMethod == 12) {
																																return getUnitPrice(6, 0, materialGuid);
																														}
																														else {
																																if(costMethod == 13) {
																																		return getUnitPrice(7, 0, materialGuid);
																																}
																																else {
																																		return getLastPurchaseCost(materialGuid, maxDate, inputCost, isEdit);
																																}
																														}
																												}
																										}
																								}
																						}
																				}
																		}
																}
														}
												}
										}
								}
						}
				}
				catch (Exception ex)
				{
						// Most routines catch their own errors. getUnitPrice, however, reads
						// StoragePaths.priceLevels outside its try, so an error there ends here
						// and yields 0.
						ArbGlobal.addError("DB288", ex);
						result1 = 0;
				}
				return result1;
		}
	//-----------------------------------------------------------------------------------
		public static double getAverageCost(String materialGuid, String minDate, String maxDate, boolean inputCost, boolean isEdit) {
				double result1 = 0;

				try {
						// Price is brought to the base unit by dividing by the factor for Unity 1
						// to 4, using 1 when that factor is 0. Qty is divided by the guarded
						// factor and then multiplied by the raw one. It therefore comes back as
						// entered for a nonzero factor and becomes 0 when the factor is 0. Rows
						// are ordered by date and number because the running average depends on
						// order.
						String sqlQuery = " select  (BillItems.Price)           /   case BillItems.Unity " +
								"     when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +
								"     when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " +
								"     when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " +
								"     when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " +
								" else 1 " +
								" end as Price " +
								" , " +
								" case BillItems.Unity " +
								"     when 1 then (BillItems.Qty) / case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end " +
								"     when 2 then (BillItems.Qty) / case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end " +
								"     when 3 then (BillItems.Qty) / case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end " +
								"     when 4 then (BillItems.Qty) / case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end " +
								" else (BillItems.Qty) " +
								" end " +
								" * " +
								" case BillItems.Unity " +
								"     when 1 then Materials.Unit2Fact " +
								"     when 2 then Materials.Unit3Fact " +
								"     when 3 then Materials.Unit4Fact " +
								"     when 4 then Materials.Unit5Fact " +
								" else 1 " +
								" end as Qty " +
								"     , BillItems.Extra " +
								"     , BillItems.Disc " +
								"     , BillItems.VAT " +
								"     , (Bills.Total) as TotalBill " +
								"     , (Bills.Disc) as TotalDisc " +
								"     , (Bills.Extra) as TotalExtra " +
								"     , IsInput " +
								"     , BillType " +
								"     , IsAffectCostPrice " +
								"     from Bills " +
								"     inner join BillItems on BillItems.ParentGUID = Bills.GUID " +
								"     inner join Materials on BillItems.MaterialGUID = Materials.GUID " +
								"     INNER JOIN BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID " +
								"     where (Bills.Date >= '" + minDate + "' and Bills.Date <= '" + maxDate + "') " +
								"     and (MaterialGUID = '" + materialGuid + "') " +
								"     and (Bills.IsPosted = 1) " +
								"     and (Bills.IsRecycleBin = 0) " +
								"     order by Bills.Date, Bills.Number ";

						ArbDbCursor cursor = null;
						// totalPrice holds the running average cost per unit, and qtyBal holds the
						// running quantity balance. Both start at 0 and are carried across rows.
						double totalPrice = 0;
						double qtyBal = 0;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								while(!cursor.isAfterLast()) {
										int billType = cursor.getInt("BillType");
										double billPrice = cursor.getDouble("Price");
										double billQty = cursor.getDouble("Qty");
										double billExtra = cursor.getDouble("Extra");
										double billDisc = cursor.getDouble("Disc");
										double vatValue = cursor.getDouble("VAT");
										boolean isInput = cursor.getBool("IsInput");
										double totalBill = cursor.getDouble("TotalBill");
										double totalExtra = cursor.getDouble("TotalExtra");
										double totalDisc = cursor.getDouble("TotalDisc");
										boolean isAffectCostPrice = cursor.getBool("IsAffectCostPrice");

										// unit price = price + extra - discount, plus this item's share of the bill extra and discount
										if(billType == 0 || billType == 4 || billType == 2) {
												if(billQty != 0) {
														double currentPrice = billPrice;
														if(billExtra != 0) {
																// Line extra and discount are spread per unit. For
																// example, price 10, qty 4, extra 2 and discount 1
																// give 10 + 0.5 - 0.25 = 10.25.
																currentPrice = billPrice + (billExtra / billQty);
														}
														else {
																currentPrice = billPrice;
														}
														if(billDisc != 0) {
																currentPrice = currentPrice - (billDisc / billQty);
														}
														// Per-unit VAT is added only for a non-input cost in
														// edit mode, when both the VAT and the price so far
														// are positive.
														if(!inputCost && vatValue > 0 && currentPrice > 0 && isEdit) {
																currentPrice = currentPrice + (vatValue / billQty);
														}
														if(totalExtra != 0 && totalBill != 0) {
																// Adds this line's share of the bill-level extra,
																// weighted by price times qty over the bill total
																// and divided back per unit. For example, price 10,
																// qty 4, bill total 200 and bill extra 20 add 1. The
																// share uses the raw price, not the adjusted one.
																currentPrice = currentPrice + ((billPrice * billQty * totalExtra) / totalBill) / billQty;
														}
														if(totalDisc != 0 && totalBill != 0) {
																currentPrice = currentPrice - ((billPrice * billQty * totalDisc) / totalBill) / billQty;
														}
														// إذا الفاتورة حتأثر في التكلفة
														if(isAffectCostPrice) {
																// Blends the new purchase into the running average
																// by quantity. For example, a balance of 10 at 8
																// plus 5 bought at 11 gives (55 + 80) / 15 = 9.
																if(billType == 0 || billType == 4) {
																		if(billQty != 0) {
																				//كانت الكمية المتبقه اكبر من صفر
																				if(qtyBal > 0) {
																						//ج المتوسط=مجموع ((الكمية المشتراه بسعرها + الكمية الموجوده *المتوسط ) /على كل الكمية ))
																						totalPrice = ((currentPrice * billQty) + (qtyBal * totalPrice)) / (billQty + qtyBal);
																				}
																				else {
																						// With no positive balance on hand, the average
																						// restarts at this line's price instead of blending.
																						totalPrice = currentPrice;
																				}
																		}
																}
																else if(billType == 2 && qtyBal > 0) {
																		// Removes type 2 quantity at its own price. For
																		// example, a balance of 10 at 9 minus 4 at 6 gives
																		// (90 - 24) / 6 = 11. When the remaining quantity
																		// would be exactly zero, the average is left
																		// unchanged rather than dividing by zero.
																		double qtyTest = qtyBal - billQty;
																		if(qtyTest != 0) {
																				totalPrice = (((totalPrice * qtyBal) - (currentPrice * billQty)) / qtyTest);
																		}
																}
														}
												}
										}

										//لزيادة الكمية المتبقية إذا كان النوع مشتريات أو مردود مبيعات
										if(isInput) {
												// The balance moves for every row, including rows
												// skipped by the pricing checks: up for input bills
												// and down for all others.
												qtyBal = qtyBal + billQty;
										}
										else {
												qtyBal = qtyBal - billQty;
										}
										cursor.moveToNext();
								}
								// A zero average, for example when no pricing row affected cost,
								// falls back to getLastPurchaseCost with the same maxDate.
								result1 = totalPrice;
								// fall back to the last purchase cost when no average was computed
								if(result1 == 0) {
										result1 = getLastPurchaseCost(materialGuid, maxDate,  inputCost, isEdit);
								}
						}
						finally {
								// Close errors are ignored, so they cannot replace the computed
								// result.
								if(cursor != null) {
										try {
												cursor.close();
										}
										catch (Exception e) {
										}
								}
						}
				}
				catch (Exception ex) {
						// Logs under DB287 and returns 0. Errors inside the fallback call are
						// handled by that method itself.
						ArbGlobal.addError("DB287", ex);
						result1 = 0;
				}
				return result1;
		}
	//-----------------------------------------------------------------------------------
		// حساب التكلفة حسب اخر شراء
		public static double getLastPurchaseCost(String materialGuid, String maxDate, boolean inputCost, boolean isEdit) {
				// Returns the per-base-unit amount of the newest posted input line that affects
				// cost. When no such line exists, it reads the material's stored Last value.
				double result1 = 0;
				try {
						ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
						double billVatValue = 0;
						// MSSQL limits the result with TOP 1 at the start, while other engines get
						// LIMIT 1 appended after the ORDER BY.
						String sqlQuery = (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ?  " select  top 1 " : " select " ;
						// VAT is returned per unit, and Amount is the price per base unit plus
						// (extra - discount) per unit. The Qty <> 0 filter keeps both divisions by
						// Qty defined.
						sqlQuery += " (BillItems.VAT / BillItems.Qty) as VAT," +

								" BillItems.Price /" +
								"  Case BillItems.Unity " +
								"   When 1 then Materials.Unit2Fact " +
								"   When 2 then Materials.Unit3Fact " +
								"   When 3 then Materials.Unit4Fact " +
								"   When 4 then Materials.Unit5Fact " +
								"   else 1" +
								"  end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty)" +
								"  as Amount" +
								"  from BillItems" +
								"  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
								"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
								"  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
								"  where (BillItems.MaterialGUID = '" + materialGuid + "')" +
								"  and (BillItems.Qty <> 0)" +
								"  and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)" +
								"  and (Bills.IsPosted = 1)" +
								"  and (Bills.IsRecycleBin = 0) ";
						// An empty maxDate adds no upper date bound, so the newest purchase
						// overall is used.
						if(!maxDate.equals(""))
						{
								sqlQuery += " and (Bills.Date <= '" + maxDate + "') ";
						}
						// The newest bill wins, with bill number breaking ties within a date.
						sqlQuery += " order by Bills.Date DESC, Bills.Number DESC ";
						if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
								sqlQuery += " LIMIT 1 ";
						}

						ArbDbCursor cursor = null;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								if(!cursor.isAfterLast()) {
										result1 = cursor.getDouble("Amount");
										// For a non-input cost, edit mode adds positive per-unit
										// VAT, and non-edit mode adds only negative VAT. For
										// example, Amount 20 with VAT 3 in edit mode gives 23.
										if(!inputCost)
										{
												billVatValue = cursor.getDouble("VAT");
												if(result1 > 0 && billVatValue > 0 && isEdit)
												{
														result1 += billVatValue;
												}

												if(result1 > 0 && billVatValue < 0 && !isEdit)
												{
														result1 += billVatValue;
												}
										}
								}
								else {
										//إذا كان لسه ماحركتش
										result1 = AppContext.getDatabase().getValueDouble("Materials", "Last", "GUID = '" + materialGuid + "'", 0);
								}
						}
						finally {
								// Closes the cursor whichever branch ran. Any error is logged
								// under DB284 and returns 0.
								if(cursor != null) {
										cursor.close();
								}
						}
				}
				catch (Exception ex) {
						ArbGlobal.addError("DB284", ex);
						result1 = 0;
				}
				return result1;
		}
	//-----------------------------------------------------------------------------------
		public static double getCostByBillRatio(String materialGuid, String maxDate, boolean inputCost, boolean isEdit) {
				double result1 = 0;

				try {
						ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
						double billVatValue = 0;
						// Uses the same newest-purchase query as getLastPurchaseCost, but also
						// reads the bill's Total and TotalFinal so the amount can be scaled.
						String sqlQuery = (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ? " select  top 1 " : " select " ;
						sqlQuery += " (BillItems.VAT / BillItems.Qty) as VAT, " +

								" BillItems.Price /" +
								"  Case BillItems.Unity " +
								"   When 1 then Materials.Unit2Fact " +
								"   When 2 then Materials.Unit3Fact " +
								"   When 3 then Materials.Unit4Fact " +
								"   When 4 then Materials.Unit5Fact " +
								"   else 1" +
								"  end + ((BillItems.Extra-BillItems.Disc)/BillItems.Qty)" +
								"  as Amount, Bills.Total as BillTotal, Bills.TotalFinal as BillTotalFinal" +
								"  from BillItems" +
								"  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
								"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
								"  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
								"  where BillItems.MaterialGUID = '" + materialGuid + "'" +
								"  and (BillItems.Qty <> 0)" +
								"  and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)" +
								"  and (Bills.IsPosted = 1)" +
								"  and (Bills.IsRecycleBin = 0) ";

						if(!maxDate.equals(""))
						{
								sqlQuery += " and (Bills.Date <= '" + maxDate + "') ";
						}
						sqlQuery += " order by Bills.Date DESC, Bills.Number DESC ";

						if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
								sqlQuery += " LIMIT 1 ";
						}
						ArbDbCursor cursor = null;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								if(!cursor.isAfterLast()) {
										// The same VAT rules as getLastPurchaseCost are applied
										// before the ratio.
										result1 = cursor.getDouble("Amount");
										double billTotal = cursor.getDouble("BillTotal");
										double billTotalFinal = cursor.getDouble("BillTotalFinal");
										if(!inputCost) {
												billVatValue = cursor.getDouble("VAT");
												if(result1 > 0 && billVatValue > 0 && isEdit) {
														result1 += billVatValue;
												}

												if(result1 > 0 && billVatValue < 0 && !isEdit) {
														result1 += billVatValue;
												}
										}
										// Scales the amount by TotalFinal over Total. For example,
										// amount 20 with Total 200 and TotalFinal 180 gives (180 ×
										// 100 / 200 × 20) / 100 = 18. A zero Total leaves the
										// amount unscaled.
										if(billTotal != 0) {
												result1 = (((billTotalFinal * 100) / billTotal * result1) / 100);
										}
								}
								else {
										// With no purchase found, the result is 0. Unlike
										// getLastPurchaseCost, there is no fallback to the stored
										// Last value.
										result1 = 0;
								}
						}
						finally {
								if(cursor != null) {
										cursor.close();
								}
						}
				}
				catch (Exception ex) {
						ArbGlobal.addError("DB280", ex);
						result1 = 0;
				}

				return result1;
		}
	//-----------------------------------------------------------------------------------
		public static double getMaxPurchaseCost(String materialGuid, String minDate, String maxDate, boolean inputCost, boolean isEdit) {
				double result1 = 0;

				try {
						ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
						double billVatValue = 0;
						String sqlQuery = (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ?  " select  top 1 " : " select " ;
						// Amount here is the price per base unit only, with no extra or discount.
						// Ordering by that expression descending makes the first row the highest
						// purchase price in the optional date range.
						sqlQuery += " (BillItems.VAT / BillItems.Qty) as VAT," +
								" (" +
								"  BillItems.Price /" +
								"  Case BillItems.Unity " +
								"   When 1 then Materials.Unit2Fact " +
								"   When 2 then Materials.Unit3Fact " +
								"   When 3 then Materials.Unit4Fact " +
								"   When 4 then Materials.Unit5Fact " +
								"   else 1" +
								"  end " +
								" ) as Amount" +
								"  from BillItems" +
								"  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
								"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
								"  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
								"  where BillItems.MaterialGUID = '" + materialGuid + "'" +
								"  and (BillItems.Qty <> 0)" +
								"  and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)" +
								"  and (Bills.IsPosted = 1)" +
								"  and (Bills.IsRecycleBin = 0) ";
						// minDate and maxDate are each optional; an empty value drops that bound.
						if(!minDate.equals("")) {
								sqlQuery += " and (Bills.Date >= '" + minDate + "') ";
						}
						if(!maxDate.equals("")) {
								sqlQuery += " and (Bills.Date <= '" + maxDate + "') ";
						}
						sqlQuery += " order by " +
								" (" +
								"  BillItems.Price /" +
								"  Case BillItems.Unity " +
								"   When 1 then Materials.Unit2Fact " +
								"   When 2 then Materials.Unit3Fact " +
								"   When 3 then Materials.Unit4Fact " +
								"   When 4 then Materials.Unit5Fact " +
								"   else 1" +
								"  end " +
								" ) DESC ";

						if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
								sqlQuery += " LIMIT 1 ";
						}

						ArbDbCursor cursor = null;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								// No matching purchase leaves the result at 0, with no fallback.
								if(!cursor.isAfterLast()) {
										result1 = cursor.getDouble("Amount");
										if(!inputCost) {
												billVatValue = cursor.getDouble("VAT");
												if(result1 > 0 && billVatValue > 0 && isEdit) {
														result1 += billVatValue;
												}

												if(result1 > 0 && billVatValue < 0 && !isEdit) {
														result1 += billVatValue;
												}
										}
								}
						}
						finally {
								if(cursor != null) {
										cursor.close();
								}
						}
				}
				catch (Exception ex) {
						ArbGlobal.addError("DB285", ex);
						result1 = 0;
				}

				return result1;
		}
	//-----------------------------------------------------------------------------------
		public static double getAverageCostByQty(String materialGuid, String minDate, String maxDate, boolean inputCost, boolean isEdit) {
				double result1 = 0;

				try {
						// A single aggregate row sums VAT, quantity including bonus, and (price ×
						// qty + extra - discount) divided by the unit factor over every matching
						// purchase.
						String sqlQuery = " select " +
								" sum(BillItems.VAT) as VAT," +
								"  sum(BillItems.Qty + BillItems.BonusQty) as Qty," +
								"  sum(" +
								"  (BillItems.Price * BillItems.Qty + BillItems.Extra - BillItems.Disc)" +
								"  /Case BillItems.Unity " +
								"   When 1 then Materials.Unit2Fact " +
								"   When 2 then Materials.Unit3Fact " +
								"   When 3 then Materials.Unit4Fact " +
								"   When 4 then Materials.Unit5Fact " +
								"   else 1" +
								"  end " +
								" ) as Amount" +
								"  from BillItems" +
								"  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
								"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
								"  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
								"  where BillItems.MaterialGUID = '" + materialGuid + "'" +
								"  and (BillItems.Qty <> 0)" +
								"  and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)" +
								"  and (Bills.IsPosted = 1)" +
								"  and (Bills.IsRecycleBin = 0) ";
						if(!minDate.equals("")) {
								sqlQuery += " and (Bills.Date >= '" + minDate + "') ";
						}
						if(!maxDate.equals("")) {
								sqlQuery += " and (Bills.Date <= '" + maxDate + "') ";
						}
						ArbDbCursor cursor = null;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								if(!cursor.isAfterLast()) {
										result1 = cursor.getDouble("Amount");
										// VAT is the summed total, not a per-unit value, and it is
										// added before the division, so it is spread over the
										// whole quantity.
										if(!inputCost) {
												double billVatValue = cursor.getDouble("VAT");
												if(result1 > 0 && billVatValue > 0 && isEdit) {
														result1 += billVatValue;
												}

												if(result1 > 0 && billVatValue < 0 && !isEdit) {
														result1 += billVatValue;
												}
										}
										// Divides the summed amount by the summed quantity. For
										// example, amounts 100 and 60 over quantities 10 and 6
										// plus 4 bonus give 160 / 20 = 8.
										double qtyValue = cursor.getDouble("Qty");
										// no quantity to average over: fall back to the last purchase cost
										if(qtyValue == 0) {
												// A total quantity of zero falls back to the last
												// purchase cost, using only maxDate.
												result1 = getLastPurchaseCost( materialGuid,  maxDate, inputCost, isEdit);
										}
										else  {
												result1 = result1 / qtyValue;
										}
								}
						}
						finally {
								if(cursor != null) {
										cursor.close();
								}
						}
				}
				catch (Exception ex) {
						ArbGlobal.addError("DB286", ex);
						result1 = 0;
				}

				return result1;
		}
	//-----------------------------------------------------------------------------------
		// تحديد السعر من اخر عملية بيع
		public static double getLastSalePrice(int unityIndex, String materialGuid, String customerGuid) {
				double result1 = 0;

				try {
						// Takes the price of the latest posted output line for this unit, from
						// patterns that affect customer price. The price is returned as stored,
						// without conversion to the base unit.
						String sqlQuery = (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) ?  " select  top 1 " : " select " ;
						sqlQuery += "  BillItems.Price as Price from BillItems" +
								"  inner join Bills on Bills.GUID = BillItems.ParentGUID" +
								"  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID" +
								"  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
								"  where BillItems.MaterialGUID = '" + materialGuid + "'" +
								"  and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1)" +
								"  and (Bills.IsPosted = 1)" +
								"  and (Bills.IsRecycleBin = 0)" +
								"  and (BillItems.Unity = " + Integer.toString(unityIndex) + ") ";
						// An all-zero customer GUID adds no customer filter, so the latest sale to
						// any customer is used.
						if(!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
						{
								sqlQuery += " and (Bills.CustGUID = '" + customerGuid + "') ";
						}
						// Bills are ordered by number only, not by date.
						sqlQuery += " order by Bills.Number DESC ";
						if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
								sqlQuery += " LIMIT 1 ";
						}

						// getDoubleSQL is given 0 as its default. Any exception is logged and
						// leaves the result at 0.
						result1 = AppContext.getDatabase().getDoubleSQL(sqlQuery, "Price", 0);
				}
				catch (Exception ex) {
						ArbGlobal.addError("DB279", ex);
				}
				return result1;
		}
	//-----------------------------------------------------------------------------------
		//تحديد الاسعار من الاصناف
		public static double getUnitPrice(int priceLevelIndex, int unityIndex, String materialGuid) {
				double priceValue = 0;
				AccountMainActivity mainActivity = AppContext.mainActivity;
				{
						String nameL = "";
						String sqlQuery = "";

						// The index selects a column-name prefix from StoragePaths.priceLevels. A
						// prefix of "0" selects no columns, and all five prices read as 0.
						nameL = StoragePaths.priceLevels[priceLevelIndex];
						if(nameL.equals("0")) {
								sqlQuery = " select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, " +
										" 0 as Price1, 0 as Price2, 0 as Price3, 0 as Price4, 0 as Price5 ";
						}
						else {
								// Builds the select from the prefix: the bare prefix becomes
								// Price1, and the prefix with 2 to 5 appended becomes Price2 to
								// Price5.
								StringBuilder builder = SqlHelpers.newBuilderFive(" select Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, ",
										nameL, " as Price1, ", nameL, "2 as Price2, ");
								SqlHelpers.appendAll(builder, nameL, "3 as Price3, ", nameL, "4 as Price4, ");
								sqlQuery = SqlHelpers.appendTwo(builder, nameL, "5 as Price5 ");
						}
						sqlQuery += " from Materials ";
						sqlQuery += " where GUID = '" + materialGuid + "' ";

						ArbDbCursor cursor = null;
						try {
								cursor = AppContext.getDatabase().rawQuery(sqlQuery);
								cursor.moveToFirst();
								if(!cursor.isAfterLast()) {
										double priceL1 = cursor.getDouble("Price1");
										double priceL2 = cursor.getDouble("Price2");
										double priceL3 = cursor.getDouble("Price3");
										double priceL4 = cursor.getDouble("Price4");
										double priceL5 = cursor.getDouble("Price5");
										double unit2Fact = cursor.getDouble("Unit2Fact");
										double unit3Fact = cursor.getDouble("Unit3Fact");
										double unit4Fact = cursor.getDouble("Unit4Fact");
										double unit5Fact = cursor.getDouble("Unit5Fact");

										// Logs which price field was chosen.
										ArbGlobal.addMes("priceField: " + nameL);
										// "LAST" takes the last purchase cost and scales it by each unit factor
										if(nameL.toUpperCase().equals("LAST")) {
												priceL1 = getLastPurchaseCost( materialGuid,  "", false, false);
												priceL2 = priceL1 * unit2Fact;
												priceL3 = priceL1 * unit3Fact;
												priceL4 = priceL1 * unit4Fact;
												priceL5 = priceL1 * unit5Fact;
										}
										// Unity 1 to 4 pick Price2 to Price5, and 0 or any other
										// value picks Price1.
										if(unityIndex == 1) {
												priceValue = priceL2;
										}
										else if(unityIndex == 2) {
												priceValue = priceL3;
										}
										else if(unityIndex == 3) {
												priceValue = priceL4;
										}
										else if(unityIndex == 4) {
												priceValue = priceL5;
										}
										else {
												priceValue = priceL1;
										}
								}
						}
						catch(Exception ex) {
								// Query errors are logged and the method returns 0. Close errors
								// are ignored.
								ArbGlobal.addError("DB287", ex);
						}
						finally {
								if (cursor != null) {
										try {
												cursor.close();
										}
										catch (Exception e) {
										}
								}
						}
				}

				return priceValue;
		}
	//-----------------------------------------------------------------------------------
		//اسعار مخصصه لكل فرع
		public static double getBranchPrice(double result, int priceLevelCode,
												int unityIndex, String materialGuid) {
				// The passed-in result is the fallback. It is returned when no branch price row
				// exists or the query fails.
				double result1 = result;
				try
				{
						String sqlQuery = (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) ?  " select  top 1 " : " select " ;
						// The unit index is written into the CASE as a number, so the query picks
						// PriceUnit2 to PriceUnit5 for 1 to 4 and PriceUnit1 otherwise.
						sqlQuery += " case " + Integer.toString(unityIndex) +
								"   When 1 then PriceUnit2 " +
								"   When 2 then PriceUnit3 " +
								"   When 3 then PriceUnit4 " +
								"   When 4 then PriceUnit5 " +
								"   else PriceUnit1" +
								"  end as Price" +
								"  from PriceBranch";
						sqlQuery += "  where PriceBranch.PriceID = " + Integer.toString(priceLevelCode);
						// Prices are looked up for the branch in the current settings, the given
						// price level code and the material.
						sqlQuery += " and PriceBranch.BranchGUID = '" + AppStorage.settings.branchGuid + "'";
						sqlQuery += " and PriceBranch.MaterialGUID = '" + materialGuid + "'";

						if(AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
								sqlQuery += " LIMIT 1 ";
						}

						result1 = AppContext.getDatabase().getDoubleSQL(sqlQuery, "Price", result);
				}
				catch(Exception ex) {
						ArbGlobal.addError("DB278", ex);
				}

				return result1;
		}
	//-----------------------------------------------------------------------------------
		public static void updateStockQty(String materialItemGUID, String storeGuid , double qty, double bonusQty) throws Exception {
				// Returns without writing unless SQL sync is supported on an SQLite2 database.
				// adjustStockFromBill checks the same condition before calling.
				if(!AppOptions.isSqlSyncSupported() || AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
						return;
				}

				// Adds qty to the material's total Qty and restamps ModifiedDate. A negative qty
				// lowers the stock.
				String sqlQuery = " update Materials" +
						" set  Qty = Qty + " + Double.toString(qty) + ", ModifiedDate = '" + AppContext.getDateTimeNow() + "' ";

				// Only a positive bonusQty rewrites Last, and Last2 to Last5 become the unit
				// factor times that value. For example, 4 with Unit2Fact 12 sets Last2 to 48.
				if(bonusQty > 0) {
						sqlQuery += ", Last = " + Double.toString(bonusQty) +
								", Last2 = Unit2Fact * " + Double.toString(bonusQty) +
								", Last3 = Unit3Fact * " + Double.toString(bonusQty) +
								", Last4 = Unit4Fact * " + Double.toString(bonusQty) +
								", Last5 = Unit5Fact * " + Double.toString(bonusQty);
				}

				ArbDbStatement dbStatement;
				sqlQuery = sqlQuery + " where GUID = '" + materialItemGUID + "'";
				// The material total is written before the per-store row, and it is updated even
				// when no store is given.
				AppContext.getDatabase().execSQL(sqlQuery);
				// The per-store row is touched only for a non-zero store GUID. An existing row
				// gets qty added, and otherwise a new row starts at qty.
				if(!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
				{
						String sqlCondition = SqlHelpers.concatFive("MaterialGUID = '", materialItemGUID, "' and StoreGUID = '" , storeGuid, "'") ;
						// Counts rows first so that each material and store pair gets exactly one
						// update or one insert through this path.
						if(AppContext.getDatabase().getCount("StoresInventory", sqlCondition) > 0) {
								String query = " update StoresInventory set  Qty = Qty + ? , ModifiedDate = ? " +
										" where MaterialGUID = ? and StoreGUID = ?  ";
								ArbDbStatement statement = AppContext.getDatabase().compileStatement(query);
								statement.bindDouble(1, qty);
								statement.bindDateTime(2, AppContext.getDateTimeNow());
								statement.bindGuid(3, materialItemGUID);
								statement.bindGuid(4, storeGuid);
								statement.executeUpdate();
						}
						else {
								sqlQuery = " insert into StoresInventory"
										+ "  (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
										" values " +
										" (?, ?, ?, ?, ?) ";
								dbStatement = AppContext.getDatabase().compileStatement(sqlQuery);
								dbStatement.bindGuid(1, ArbSQLGlobal.newGuid());
								dbStatement.bindGuid(2, materialItemGUID);
								dbStatement.bindGuid(3, storeGuid);
								dbStatement.bindDouble(4, qty);
								dbStatement.bindDateTime(5, AppContext.getDateTimeNow());
								dbStatement.executeInsert();
						}
				}
		}
	//-----------------------------------------------------------------------------------
		public static void updatePosQty(String materialGuid, String storeGuid, double qty, double bonusQty) throws Exception
		{
				if(!AppOptions.isSqlSyncSupported() || AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2){
						return;
				}

				// POS stock moves by quantity plus bonus. For example, 3 and 1 add 4 to
				// Materials.QtyPos and to the StoresPos row.
				double totalQuantity = qty + bonusQty;
				String queryStatement = " update Materials set  QtyPos = QtyPos + " + Double.toString(totalQuantity) + ", ModifiedDate = '" + AppContext.getDateTimeNow() + "' " +
						" where GUID = '" + materialGuid + "'";
				AppContext.getDatabase().execSQL(queryStatement);

				// Mirrors updateStockQty for StoresPos. An existing row gets the total added, a
				// missing row is inserted with it, and an all-zero store GUID skips this step.
				if(!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
						String sqlWhere = SqlHelpers.concatFive("MaterialGUID = '", materialGuid, "' and StoreGUID = '", storeGuid, "'");
						if(AppContext.getDatabase().getCount("StoresPos", sqlWhere) > 0) {
								String pqlStmt = " update StoresPos set  Qty = Qty + ? , ModifiedDate = ?" +
										" where MaterialGUID = ? and StoreGUID = ?  ";
								ArbDbStatement dbStmt = AppContext.getDatabase().compileStatement(pqlStmt);
								dbStmt.bindDouble(1, totalQuantity);
								dbStmt.bindDateTime(2, AppContext.getDateTimeNow());
								dbStmt.bindGuid(3, materialGuid);
								dbStmt.bindGuid(4, storeGuid);
								dbStmt.executeUpdate();
						}
						else {
								queryStatement = " insert into StoresPos" +
										"  (GUID, MaterialGUID, StoreGUID, Qty, ModifiedDate) " +
										" values " +
										" (?, ?, ?, ?, ?) ";
								ArbDbStatement dbStmt =
										AppContext.getDatabase().compileStatement(queryStatement);
								dbStmt.bindGuid(1, ArbSQLGlobal.newGuid());
								dbStmt.bindGuid(2, materialGuid);
								dbStmt.bindGuid(3, storeGuid);
								dbStmt.bindDouble(4, totalQuantity);
								dbStmt.bindDateTime(5, AppContext.getDateTimeNow());
								dbStmt.executeInsert();
						}
				}
		}

}
