/*
 * Builds an inventory balance list for one group, store, unit and date, and drives its ListView.
 * The constructor runs one query, either a positional stored-procedure call when MSSQL sync is on
 * or an inline aggregate over posted bills otherwise, and copies each result row into items; count
 * and items are fixed from then on. getView renders items with colors that depend on quantities
 * and on the current selection. findMaterial searches items from the strictest match to the
 * loosest; it and selectRow store the choice in selectedPosition and repaint through
 * refreshOnUiThread. If the query fails, count may stay 0 or items may be only partly filled, and
 * getView shows blank rows for unfilled slots.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialsAdapter extends BaseAdapter
{
	public LocalizedDialog dialog;
	public ArbDBEditText qtyEdit;
	public ArbDBEditText noteEdit;
	public ArbDBEditText barcodeEdit;
	public Spinner unitSpinner;
	public UnitPriceAdapter editor;
	public InventoryEditListener editListener;

	public ListMaterials activity;

	public BalanceLine items[];
	public ListView listView;

	/**
	 * Number of rows the query reported; getCount returns it and every search loop uses it as its
	 * bound.
	 */
	public int count = 0;
	public int selectedColor = Color.WHITE;
	public int alternateColor = 0;
	/**
	 * -1 means no row is selected; getView compares each position against this value to pick the
	 * highlight color.
	 */
	public int selectedPosition;

	public MaterialsAdapter(ListMaterials sender, ListView list, String Group,
							String Stor, int unit, String date)
		{
		// gt1 holds the SQL text last built, so the error log at the end shows whichever statement
		// was running when the failure happened.
		String gt1 = "";
		try
		{
			selectedPosition = -1;
			listView = list;
			activity = sender;
			selectedColor = AppContext.getSelectedRowColor();
			alternateColor = AppContext.getAlternateRowColor();
			if (AppOptions.isMssqlSyncEnabled())
			{
				// Arguments are positional, so the order of the appends below must match the
				// procedure's parameter list; adding or removing one line shifts every later
				// parameter.
				gt1 = " exec proWarehouseSettlement ";
				gt1 += SqlQuoting.quoteText(date);
				gt1 += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
				gt1 += ", " + SqlQuoting.quotedGuid(Stor);
				// --- Unit ---
				gt1 += ", " + Integer.toString(unit);
				// --- isActiveProfile ---
				gt1 += ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile());
				// --- isShowManualInventory ---
				gt1 += ", " + SqlQuoting.boolToFlag(SettingsActivity.isShowManualInventory);
				gt1 += ", " + Integer.toString(-1);
				gt1 += ", " + Double.toString(0.0);
				gt1 += ", " + Integer.toString(1);
				// --- isIncludePosInventory ---
				gt1 += ", " + SqlQuoting.boolToFlag(SettingsActivity.isIncludePosInventory);
				gt1 += ", " + Integer.toString(0);
				gt1 += ", " + Integer.toString(0);
				gt1 += ", " + Integer.toString(0);
				// --- Guid:Bills.PatternsIn ---
				gt1 += ", " + SqlQuoting.quotedGuid(SettingsActivity.patternsStoreIn);
				// --- Guid:Bills.PatternsOut ---
				gt1 += ", " + SqlQuoting.quotedGuid(SettingsActivity.patternsStoreOut);
				// --- inventoryPeriod ---
				gt1 += ", " + Integer.toString(SettingsActivity.inventoryPeriod);
				// --- groupGuid ---
				gt1 += ", " + SqlQuoting.quotedGuid(Group);
				// --- isInvisibleInventory ---
				gt1 += ", " + SqlQuoting.boolToFlag(SettingsActivity.isInvisibleInventory);
				// --- isEmptyMaterialsInventory ---
				gt1 += ", " + SqlQuoting.boolToFlag(SettingsActivity.isEmptyMaterialsInventory);
				gt1 += ", " + SqlQuoting.quoteSqlText("");
				gt1 += ", " + SqlQuoting.quoteSqlText("");
				gt1 += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
			} else
			{
				String VarUnity = "";
				// Unit 0 uses the Materials.DefUnit column so each material is reported in its own
				// default unit; any other unit becomes the literal unit−1, so unit 3 gives "2" and
				// selects Unit3Fact, Unit3 and Barcode3.
				if (unit == 0)
				{
					VarUnity = "Materials.DefUnit";
				} else
				{
					VarUnity = Integer.toString(unit - 1);
				}
				// --- select data ---------------------------------------------
				gt1 += " select ";
				gt1 = " select ";
				gt1 += " Groups.GUID as GroupGUID, Groups." + AppContext.getNameColumn() + " as GroupName, ";
				gt1 += " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + AppContext.getNameColumn() + " as MaterialName, ";
				// Quantity is the sum of (Qty + BonusQty), made negative for patterns whose
				// IsInput is 0, divided by the chosen unit factor; for example 24 pieces received
				// with Unit2Fact 12 and unit 2 gives 2.0.
				gt1 += " sum( " + "(BillItems.Qty + BillItems.BonusQty) * " + " Case " + "BillsPatterns.IsInput " + "   When 0 then -1 " + "   else 1 " + " end " + " / " + "Case " + VarUnity + "   When 1 then Materials.Unit2Fact " + "   When 2 then Materials.Unit3Fact " + "   When 3 then Materials.Unit4Fact " + "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end " + ") as Qty," + "Case " + VarUnity + "   When 1 then Materials.Unit2 " + "   When 2 then Materials.Unit3 " + "   When 3 then Materials.Unit4 " + "   When 4 then Materials.Unit5 " + "   else Materials.Unity " + " end as Unity ";
				gt1 += ",Case " + VarUnity + "   When 1 then Materials.Unit2Fact " + "   When 2 then Materials.Unit3Fact " + "   When 3 then Materials.Unit4Fact " + "   When 4 then Materials.Unit5Fact " + "   else 1 " + " end as UnitFact ";
				gt1 += ",Case " + VarUnity + "   When 1 then Materials.Barcode2 " + "   When 2 then Materials.Barcode3 " + "   When 3 then Materials.Barcode4 " + "   When 4 then Materials.Barcode5 " + "   else Materials.Barcode " + " end as Barcode ";
				gt1 += " , Coalesce(Stores.GUID, '" + "00000000-0000-0000-0000-000000000000" + "') as StoreGUID ";
				gt1 += " , Coalesce(Stores." + AppContext.getNameColumn() + ", '') as StoreName ";
				gt1 += " , " + VarUnity + " as UnityID ";
				gt1 += " from BillItems " + " inner join Bills on Bills.Guid = BillItems.ParentGUID " + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " + " inner join Materials on Materials.Guid = BillItems.MaterialGUID " + " inner join Groups on Groups.Guid = Materials.GroupGUID " + " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
				// Only posted, visible, non-recycled bills up to and including the given date
				// count, and only materials whose Type is 0.
				gt1 += " where (Bills.Date <= " + sqlLiteral(date) + ") ";
				gt1 += " and (Materials.Type = 0) ";
				gt1 += " and (Materials.IsView = 1 and Bills.IsRecycleBin = 0) ";
				gt1 += " and (Bills.IsPosted = 1) ";
				// The group and store filters are added only when the argument differs from the
				// fixed zero GUID string; otherwise the query is not narrowed on that column.
				if (!Group.equals("00000000-0000-0000-0000-000000000000"))
					gt1 += " and (Materials.GroupGUID in (" + AppState.getGroupGuids(
							Group) + ")) ";
				if (!Stor.equals("00000000-0000-0000-0000-000000000000"))
					gt1 += " and (BillItems.StoreGUID in (" + AppState.getStoreGuids(Stor,
																		   true) + ")) ";
				// Grouping includes BillItems.StoreGUID, so a material held in two stores produces
				// two rows, one per store.
				gt1 += " group by Materials.Guid, Materials.Code, BillItems.StoreGUID, Materials." + AppContext.getNameColumn();
				gt1 += " , Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5 ";
				gt1 += " , Groups.GUID, Groups." + AppContext.getNameColumn();
				gt1 += " , Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Stores.GUID, Stores." + AppContext.getNameColumn();
				gt1 += " order by Materials.Code ";
			}
			ArbDbCursor cur1 = null;
			try
			{
				cur1 = AppContext.getDatabase()
													  .rawQuery(gt1);
				count = cur1.getCountRow();
				// The array is sized from the reported row count before the cursor is walked;
				// slots left unfilled by an abort stay null.
				items = new BalanceLine[count];
				cur1.moveToFirst();
				// row starts at -1 and is incremented before use, so the first cursor row lands at
				// index 0.
				int row = -1;
				while (!cur1.isAfterLast())
				{
					row++;
					items[row] = new BalanceLine();
					// row numbers shown in the list start at 1
					items[row].rowNumber = row + 1;
					items[row].materialGuid = cur1.getGuid("MaterialGUID");
					items[row].materialCode = cur1.getStr("MaterialCode");
					items[row].materialName = cur1.getStr("MaterialName");
					cur1.getGuid("GroupGUID");
					items[row].groupName = cur1.getStr("GroupName");
					items[row].qty = cur1.getDouble("Qty");
					items[row].unitName = cur1.getStr("Unity");
					items[row].storeGuid = cur1.getGuid("StoreGUID");
					items[row].storeName = cur1.getStr("StoreName");
					items[row].unitFact = cur1.getDouble("UnitFact");
					items[row].unitId = cur1.getInt("UnityID");
					items[row].barcode = cur1.getStr("Barcode");
					if (SettingsActivity.isShowManualInventory)
					{
						// In MSSQL mode the procedure already returns QtyManual; locally, a
						// separate query per row sums InventoryStore for that material and store,
						// with 0.0 as the default.
						if (AppOptions.isMssqlSyncEnabled())
						{
							items[row].manualQty = cur1.getDouble("QtyManual");
						} else
						{
							gt1 = " select sum(Qty) as Qty from InventoryStore " +
										  " where MaterialGUID = " + sqlLiteral(items[row].materialGuid) + " and (StoreGUID = " + sqlLiteral(items[row].storeGuid) + ")";
							items[row].manualQty = AppContext.getDatabase()
																 .getDoubleSQL(gt1, "Qty", 0.0);
						}
					}
					if (SettingsActivity.isIncludePosInventory)
					{
						if (AppOptions.isMssqlSyncEnabled())
						{
							items[row].posQty = cur1.getDouble("QtyPos");
						} else
						{
							// Sums unexported, non-recycled POS items for this material, made
							// negative where TypeMerge is 0; the store is the editing user's store
							// unless that is 0x0, in which case the POS pattern's store is used.
							gt1 = " select " + "  sum( " + "   (PosItems.Qty + PosItems.BonusQty) * " + "   Case PosPatterns.TypeMerge " + "     When 0 then -1 " + "     else 1 " + "   end) as Qty " + " from PosItems " + " inner join Pos on Pos.Guid = PosItems.ParentGUID " + " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " + " inner join Users on Users.GUID = Pos.EditorGUID " + " where (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) and " + "PosItems.MaterialGUID = " + sqlLiteral(items[row].materialGuid) + " " +
										  " and " + "    (" + "       case Users.StoreGUID " + "        when 0x0 then PosPatterns.StoreGUID " + "        else Users.StoreGUID " + "      end = " + sqlLiteral(items[row].storeGuid) + " " + "   ) " +
										  "";
							items[row].posQty = AppContext.getDatabase()
																 .getDoubleSQL(gt1, "Qty", 0.0);
						}
						// POS quantity is folded into qty, so the shown balance includes it; qty
						// 10 and posQty −3 give 7.
						items[row].qty += items[row].posQty;
					}
					cur1.moveToNext();
				}
				ArbGlobal.addMes("rowCount: " + Integer.toString(count));
			} finally
			{
				// The cursor is closed even when reading a row throws, before the outer catch logs
				// the error.
				if (cur1 != null)
				{
					cur1.close();
				}
			}
			// The click listener is installed only after the query and row loop succeed, because
			// an exception skips straight to the catch.
			list.setOnItemClickListener(new ListRowClickDispatcher(this, 10));
		} catch (Exception e)
		{
			ArbGlobal.addError("Acc1166", e, gt1);
		}
		}

	/**
	 * Wraps the value in single quotes and doubles each embedded quote, so O'Neil becomes
	 * 'O''Neil'; a null value becomes the text null inside the quotes.
	 */
	private static String sqlLiteral(Object value)
		{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
		}

	@Override
	public int getCount()
		{
		return count;
		}

	@Override
	public long getItemId(int position)
		{
		return position;
		}

	@Override
	public Object getItem(int position)
		{
		// Returns the index itself, not the BalanceLine stored there.
		return position;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parentVg)
		{
		final BalanceLine[] list = this.items;
		MaterialBalanceRowViews holder = null;
		View row = convertView;
		try
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			// Views are inflated and looked up only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (row == null)
			{
				holder = new MaterialBalanceRowViews();
				row = inflater.inflate(R.layout.list_bill_item, null);
				holder.rowText = row.findViewById(R.id.row);
				AppContext.applyTextStyle(holder.rowText);
				holder.materialText = row.findViewById(R.id.material);
				AppContext.applyTextStyle(holder.materialText);
				holder.groupText = row.findViewById(R.id.group);
				AppContext.applyTextStyle(holder.groupText);
				holder.posQtyText = row.findViewById(R.id.posQty);
				AppContext.applyTextStyle(holder.posQtyText);
				holder.qtyText = row.findViewById(R.id.qty);
				AppContext.applyTextStyle(holder.qtyText);
				holder.manualQtyText = row.findViewById(R.id.manualQty);
				AppContext.applyTextStyle(holder.manualQtyText);
				holder.unitText = row.findViewById(R.id.unit);
				AppContext.applyTextStyle(holder.unitText);
				holder.storeText = row.findViewById(R.id.store);
				AppContext.applyTextStyle(holder.storeText);
				LinearLayout l1 = row.findViewById(R.id.layout1);
				LinearLayout l2 = row.findViewById(R.id.layout2);
				LinearLayout l3 = row.findViewById(R.id.layout3);
				holder.posLayout = row.findViewById(R.id.layoutPos);
				holder.manualLayout = row.findViewById(R.id.layoutManual);
				LinearLayout l6 = row.findViewById(R.id.layoutEditor);
				LinearLayout l7 = row.findViewById(R.id.layoutStore);
				// POS and manual columns are hidden when the row is first inflated, so rows built
				// earlier keep the visibility the settings had at that time.
				if (!SettingsActivity.isIncludePosInventory)
					holder.posLayout.setVisibility(View.GONE);
				if (!SettingsActivity.isShowManualInventory)
					holder.manualLayout.setVisibility(View.GONE);
				row.setTag(holder);
			} else
			{
				holder = (MaterialBalanceRowViews) row.getTag();
			}
			BalanceLine item = list[position];
			// A null slot can occur when loading stopped partway; such rows are cleared to blanks
			// with default colors.
			if (item != null)
			{
				holder.rowText.setText(Integer.toString(item.rowNumber));
				if (AppOptions.isShowCode)
					holder.materialText.setText(list[position].materialCode + "- " + list[position].materialName);
				else
					holder.materialText.setText(list[position].materialName);
				holder.groupText.setText(list[position].groupName);
				holder.qtyText.setText(AppStorage.formatWithQtyDecimals(list[position].qty, false));
				holder.posQtyText.setText(AppStorage.formatWithQtyDecimals(list[position].posQty, false));
				holder.manualQtyText.setText(AppStorage.formatWithQtyDecimals(list[position].manualQty, false));
				holder.unitText.setText(list[position].unitName);
				holder.storeText.setText(list[position].storeName);
				if (SettingsActivity.isShowManualInventory)
				{
					// With manual inventory shown, the text color follows qty − manualQty: qty 5
					// against manual 8 gives −3 and blue, a positive difference gives red, and
					// zero gives black.
					if (list[position].qty - list[position].manualQty < 0)
						holder.setTextColor(Color.BLUE);
					else if (list[position].qty - list[position].manualQty > 0)
						holder.setTextColor(Color.RED);
					else
						holder.setTextColor(Color.BLACK);
				} else
				{
					// Without manual inventory, zero stock uses the fixed color constant, positive
					// stock black and negative stock red.
					if (list[position].qty == 0.0)
						holder.setTextColor(0xFF009640);
					else if (list[position].qty > 0.0)
						holder.setTextColor(Color.BLACK);
					else
						holder.setTextColor(Color.RED);
				}
				// The selection color overrides the stripes; otherwise even positions are white
				// and odd ones use alternateColor.
				if (selectedPosition == position)
				{
					holder.setRowColor(selectedColor);
				} else
				{
					if (position % 2 == 0)
						holder.setRowColor(Color.WHITE);
					else
						holder.setRowColor(alternateColor);
				}
			} else
			{
				holder.rowText.setText("");
				holder.materialText.setText("");
				holder.groupText.setText("");
				holder.qtyText.setText("");
				holder.posQtyText.setText("");
				holder.manualQtyText.setText("");
				holder.unitText.setText("");
				holder.storeText.setText("");
				holder.setTextColor(Color.BLACK);
				holder.setRowColor(Color.WHITE);
			}
		} catch (Exception e)
		{
			ArbGlobal.addError("Acc977", e);
		}
		return row;
		}

	public final void selectRow(int position)
		{
		try
		{
			// selectedPosition is set before the refresh is posted, so the repaint highlights the
			// new row; setSelection then scrolls the list to it.
			selectedPosition = position;
			refreshOnUiThread();
			listView.setSelection(position);
		} catch (Exception e)
		{
			ArbGlobal.addError("Acc706", e);
		}
		}

	public final boolean findMaterial(String val)
		{
		try
		{
			// Six passes run from the strictest match to the loosest: exact barcode, exact code,
			// code substring, exact name, name substring, then a case-insensitive name substring.
			// The first hit is selected and the method returns at once; with val "12", a barcode
			// of "12" wins over a code "A120".
			for (int i = 0; i < count; i++)
			{
				if (items[i].barcode.equals(val))
				{
					selectRow(i);
					return true;
				}
			}
			for (int i = 0; i < count; i++)
			{
				if (items[i].materialCode.equals(val))
				{
					selectRow(i);
					return true;
				}
			}
			for (int i = 0; i < count; i++)
			{
				String str = items[i].materialCode;
				if (str.contains(val))
				{
					selectRow(i);
					return true;
				}
			}
			for (int i = 0; i < count; i++)
			{
				String str = items[i].materialName;
				if (str.equals(val))
				{
					selectRow(i);
					return true;
				}
			}
			for (int i = 0; i < count; i++)
			{
				String str = items[i].materialName;
				if (str.contains(val))
				{
					selectRow(i);
					return true;
				}
			}
			for (int i = 0; i < count; i++)
			{
				String str = items[i].materialName.toUpperCase();
				String str1 = val.toUpperCase();
				if (str.contains(str1))
				{
					selectRow(i);
					return true;
				}
			}
			// When nothing matches, the selection is cleared and repainted before false is
			// returned.
			selectedPosition = -1;
			refreshOnUiThread();
		} catch (Exception e)
		{
			ArbGlobal.addError("Acc705", e);
			// Any exception, such as a null barcode or name on an item, ends the search with false
			// and leaves the selection as it was.
			return false;
		}
		return false;
		}

	public final void refreshOnUiThread()
		{
		try
		{
			// The repaint is posted through runOnUiThread, so selectRow and findMaterial may be
			// called from a thread other than the UI thread.
			activity.runOnUiThread(new UiUpdateTask3(this, 16));
		} catch (Exception e)
		{
			ArbGlobal.addError("Acc1231", e);
		}
		}
	}
