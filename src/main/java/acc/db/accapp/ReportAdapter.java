/*
 * Loads a SQL result into a column-major grid of strings, formats each cell by its column's
 * precision code, and serves the rows to a ListView with striped, selected and code-driven
 * colours. After loading, initRows sizes the per-row colour arrays and GuidState entries, and
 * callers fill them through the setRow* methods and setFilterRange. selectMatching moves the
 * selection by text, and removeRow and updateRow act on rows tied to a restore GUID. The open*
 * methods look up a document's pattern, check view permission and start the matching activity.
 * Redraws are posted to the preview's UI thread.
 */
package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

// Таблица, форматированная/с цветом.
public final class ReportAdapter extends BaseAdapter {

	/**
	 * Each setRow* writes one field of rowStates[i]. An index at or past the row count is skipped,
	 * and a negative one throws inside the try and is only logged as Acc043.
	 */
	public final void setRowCode(int i, String guid3) {
		try {
			if (rowStates.length > i)
				rowStates[i].guid3 = guid3;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	public final void setRowName(int i, String guid1) {
		try {
			if (rowStates.length > i)
				rowStates[i].guid1 = guid1;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	public final void setRowValue(int i, String guid12) {
		try {
			if (rowStates.length > i)
				rowStates[i].guid12 = guid12;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	public final void setRowNote(int i, String guid5) {
		try {
			if (rowStates.length > i)
				rowStates[i].guid5 = guid5;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	public final void setRowFlag(int i, int counter) {
		try {
			if (rowStates.length > i)
				rowStates[i].counter = counter;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	public final void setRowLabel(int i, String guid6) {
		try {
			if (rowStates.length > i)
				rowStates[i].guid6 = guid6;
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	/**
	 * Writes guid5 exactly as setRowNote does, so a tag and a note on the same row overwrite each
	 * other.
	 */
	public final void setRowTag(int i, String guid5) {
		setRowNote(i, guid5);
	}

	/**
	 * Both arguments are column indexes into cells and go straight to applyRowColors.
	 */
	public final void setFilterRange(int backRow, int foreRow) {
		applyRowColors(backRow, foreRow);
	}

	// Цвет ячейки фона/текста.
	public static int colorForCode(int code) {
		// Codes 1 to 11 map to fixed ARGB colours. Code 0 and any unknown code return -1, the
		// "no colour" marker used in bgColors and fgColors.
		final int keepOriginal = -1;
		switch (code) {
			case 0:
				return keepOriginal;
			case 1:
				return Color.BLACK;
			case 2:
				return -509696;
			case 3:
				return -3803963;
			case 4:
				return Color.BLUE;
			case 5:
				return -14119615;
			case 6:
				return -16744448;
			case 7:
				return -5767168;
			case 8:
				return -1579547;
			case 9:
				return -983041;
			case 10:
				return -1644826;
			case 11:
				return -6888466;
			default:
				return keepOriginal;
		}
	}

	// экранирование кавычек в значении для SQL.
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays one SQL string literal: ab'c becomes ab''c.
		return value == null ? null : value.replace("'", "''");
	}

	public final void openPosEntry(String entryID) {
		try {
			// If no POS row matches the GUID, nothing opens and no message is shown.
			String sql = " select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID from Pos " +
					" inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
					" where Pos.GUID = '" + escapeSql(entryID) + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = AppContext.getDatabase().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					int type = cursor.getInt("Type");
					String patternID = cursor.getGuid("PatternsGUID");
					// This return still runs the finally block, so the cursor is closed.
					if (!AppStorage.isViewIdState(patternID)) {
						AppContext.showMessage(R.string.error_quick_perm);
						return;
					}
					Context ctxt = preview;
					Intent intent;
					// Pattern type 1 opens PosSales, and every other type opens PosTouchBase.
					if (type == 1) {
						intent = new Intent(ctxt, PosSales.class);
					} else {
						intent = new Intent(ctxt, PosTouchBase.class);
					}
					intent.putExtra("GUID", entryID);
					intent.putExtra("PatternsGUID", patternID);
					ctxt.startActivity(intent);
				}
			}
			finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc721", e);
		}
	}

	public final void openBill(String billID) {
		Context ctxt = preview;
		try {
			String patternID = AppContext.getDatabase().getValueGuid("Bills", "BillsPatternsGUID", "GUID = '" + escapeSql(billID) + "'");
			if (AppStorage.isViewIdState(patternID)) {
				Intent intent = new Intent(ctxt, Bills.class);
				intent.putExtra("GUID", billID);
				intent.putExtra("PatternsGUID", patternID);
				ctxt.startActivity(intent);
			} else {
				AppContext.showMessage(R.string.error_quick_perm);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1101", e);
		}
    }

	public final void openBondEntry(String entryID) {
		try {
			// Coalesce replaces each missing joined value with the zero GUID string or type 0, so
			// getGuid below returns that string instead of null and the equals checks cannot
			// throw.
			String sql = " select Coalesce(BondsPatterns.Type, 0) as Type," +
					" Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID," +
					" Coalesce(Bills.BillsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillsPatternsGUID," +
					" Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID," +
					" Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') as BondsPatternsGUID" +
					" from EntryBonds " +
					" left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
					" left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID " +
					" left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
					" where EntryBonds.GUID = '" + escapeSql(entryID) + "' ";
			// rawQuery runs outside the inner try, so a failed query skips the close and goes
			// straight to the outer catch.
			ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
			try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				String bondID = cursor.getGuid("BondGUID");
				String bondsPatterns = cursor.getGuid("BondsPatternsGUID");
				String billsPatterns = cursor.getGuid("BillsPatternsGUID");
				String billID = cursor.getGuid("BillGUID");
				// A linked bill takes priority: Bills opens even when a bond is also joined. With
				// neither a bill nor a bond, the entry itself opens in EntryBonds.
				boolean isBill = !billID.equals("00000000-0000-0000-0000-000000000000");

				Context ctxt = preview;
				if (isBill) {
					Intent intent = new Intent(ctxt, Bills.class);
					intent.putExtra("GUID", billID);
					intent.putExtra("PatternsGUID", billsPatterns);
					ctxt.startActivity(intent);
				} else {
					if (!bondID.equals("00000000-0000-0000-0000-000000000000")) {
						Intent intent;
						// Because Type is coalesced to 0, a bond whose pattern row is missing also
						// opens BondsSmart; any nonzero type opens Bonds.
						int bondType = cursor.getInt("Type");
						if (bondType == 0) {
							intent = new Intent(ctxt, BondsSmart.class);
						} else {
							intent = new Intent(ctxt, Bonds.class);
						}

						intent.putExtra("GUID", bondID);
						intent.putExtra("PatternsGUID", bondsPatterns);
						ctxt.startActivity(intent);
					} else {
						Intent intent = new Intent(ctxt, EntryBonds.class);
						intent.putExtra("GUID", entryID);
						ctxt.startActivity(intent);
					}
				}
			}
			}
			finally {
				cursor.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1101", e);
		}
    }

	public final void openPosBond(String bondID) {
		Context ctxt = preview;
		try {
			String sql = " select PosBonds.BondsPatternsGUID as PatternsGUID from PosBonds " +
					" where PosBonds.GUID = '" + escapeSql(bondID) + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = AppContext.getDatabase().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					String patternID = cursor.getGuid("PatternsGUID");
					// This is the same permission gate as openPosEntry, but the target is always
					// BondsPos.
					if (AppStorage.isViewIdState(patternID)) {
						Intent intent = new Intent(ctxt, BondsPos.class);
						intent.putExtra("GUID", bondID);
						intent.putExtra("PatternsGUID", patternID);
						ctxt.startActivity(intent);
					} else {
						AppContext.showMessage(R.string.error_quick_perm);
					}
				}
			}
			finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc726", e);
		}
    }

	public final void selectMatching(String search) {
		try {
			// In the first pass, rows are scanned in order and only visible columns are checked.
			// The first row with an exact hit wins.
			for (int row = 0; row < rowCount; row++) {
				for (int col = 0; col < columns.length; col++) {
					if (columns[col].visible) {
						if (cells[col][row] != null && cells[col][row].equals(search)) {
							selectedRow = row;
							try {
								// Each step logs its own error, so a failed post still lets
								// setSelection scroll to the row.
								preview.runOnUiThread(new DispatchRunnable(this, 12));
							} catch (Exception e) {
								ArbGlobal.addError("Acc1227", e);
							}
							try {
								listView.setSelection(row);
							} catch (Exception e) {
								ArbGlobal.addError("Acc704", e);
							}
							return;
						}
					}
				}
			}

			// The substring pass is reached only if no cell matched exactly. For search 12, a cell
			// 12 in row 5 beats 120 in row 2; without any exact 12, row 2 is picked.
			for (int row = 0; row < rowCount; row++) {
				for (int col = 0; col < columns.length; col++) {
					if (columns[col].visible) {
						if (cells[col][row] != null && cells[col][row].indexOf(search) >= 0) {
							selectedRow = row;
							try {
								preview.runOnUiThread(new DispatchRunnable(this, 12));
							} catch (Exception e) {
								ArbGlobal.addError("Acc1227", e);
							}
							try {
								listView.setSelection(row);
							} catch (Exception e) {
								ArbGlobal.addError("Acc704", e);
							}
							return;
						}
					}
				}
			}

			// With no match, the selection is cleared and redrawn, but the list keeps its scroll
			// position.
			selectedRow = -1;
			try {
				preview.runOnUiThread(new DispatchRunnable(this, 12));
			} catch (Exception e) {
				ArbGlobal.addError("Acc1227", e);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc703", e);
		}
    }

	public ReportAdapter(ReportPreview act, ListView ltView, ArbDbSQL db_tbl, SettingsState[] cols,
			String sql) {
		listView = ltView;
		preview = act;
		columns = cols;
		try {
			try {
				preview.runOnUiThread(new ActionRunnable(this, null, 6));
			} catch (Exception e) {
				ArbGlobal.addError("Acc770", e);
			}
			oddRowColor = AppContext.getAlternateRowColor(); // свойства таблицы - цвет нечётной строки.
			selectedRowColor = AppContext.getSelectedRowColor(); // свойства таблицы - цвет выбранной строки.
			ArbDbCursor mCursor = null;
			int row = -1;
			try {
				mCursor = db_tbl.rawQuery(sql);
				int _count = mCursor.getCountRow();
				ArbGlobal.addMes( "Count: " + _count);

				// cells is indexed [column][row] and sized from the cursor's row count. Every slot
				// starts as an empty string.
				cells = new String[cols.length][_count];
				for (int r = 0; r < cells.length; r++)
					for (int c = 0; c < cells[0].length; c++)
						cells[r][c] = "";
				// fills the array from the query.
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					row++;
					for (int col = 0; col < cols.length; col++) {
						cells[col][row] = mCursor.getStr(cols[col].label);
						// precision picks the format. 9 keeps the date part, 8 the time part, 11 a
						// translated day name, 12 a duration, 5 a price (through preview when
						// present) and 4 quantity decimals. Other values keep the raw string.
						if (cols[col].precision == 9) {
							cells[col][row] = AppStorage.truncateDate(cells[col][row]);
						} else if (cols[col].precision == 8) {
							cells[col][row] = AppStorage.getTimePart(cells[col][row]);
						} else if (cols[col].precision == 11) {
							cells[col][row] = AppContext.translate(AppStorage.getDayName(cells[col][row]));
						} else if (cols[col].precision == 12) {
							// The cast truncates, so a stored 0.9 becomes 0 and shows as blank,
							// just like 0.
							int duration = (int)ArbConvert.StrToDouble(cells[col][row]);
							if (0 == duration) {
								cells[col][row] = "";
							} else {
								cells[col][row] = AppStorage.formatDuration(duration);
							}
						} else if (cols[col].precision == 5) {
							double amount = mCursor.getDouble(cols[col].label);
							if (null != preview) {
								cells[col][row] = preview.priceFormat(amount);
							} else {
								cells[col][row] = AppStorage.formatAmount(amount, false);
							}
						} else if (cols[col].precision == 4) {
							double amount = mCursor.getDouble(cols[col].label);
							cells[col][row] = AppStorage.formatWithQtyDecimals(amount, false);
						}

						// The label is matched in any case, such as Amount. With several such
						// columns the last one wins, and the value is set only when the query
						// returns at least one row.
						if (cols[col].label.toUpperCase().equals("AMOUNT")) {
							amountColumn = col;
						}
					}
					mCursor.moveToNext();
				}
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			// row starts at -1 and is incremented before use. After the loop it is the last filled
			// index, so an empty result gives rowCount 0.
			rowCount = row + 1;
			listView.setOnItemClickListener(new ListRowClickDispatcher(this, 16));
			// initRows runs before preview.setFilter receives this adapter. bgColors, fgColors and
			// rowStates therefore already hold rowCount entries when setRow* or setFilterRange are
			// called.
			initRows(rowCount);
			preview.setFilter(this);
		} catch (Exception e) {
			// Any failure, including one in the formatting above, is logged together with the SQL
			// text.
			ArbGlobal.addError("Acc1245", e, sql);
		}
    }

	@Override
	public final int getCount() {
		return rowCount;
	}

	@Override
	public final Object getItem(int position) {
		// An item is just its row index; the row's data lives in cells and rowStates.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * cells.length is the column count and cells[0].length is the row count.
	 */
	public String[][] cells;      // массив значений.

	public final SettingsState[] columns; // свойства таблицы - колонки.

	public int rowCount = 0;

	public final ReportPreview preview; // активность , в которой создается таблица.

	public final ListView listView;	// список для создания - таблицы.

	/**
	 * Both arrays are indexed by row. getView reads fgColors as the row background and bgColors as
	 * the text colour; -1 means the default.
	 */
	public int[] bgColors;         // цвет строки, -1 — по умолчанию.
	public int[] fgColors;         // цвет строки, -1 — по умолчанию.

	public int selectedRow = -1,
			selectedRowColor = -1;	 // свойства таблицы - цвет выбранной строки.

	public int oddRowColor = -1; 			// свойства таблицы - цвет нечётной строки.

	/**
	 * The documents and cards of each row, as the card dialog (ListRowClickDispatcher, kind 16)
	 * offers them: guid1 material, guid2 account, guid3 customer, guid4 entry bond, guid5 POS bill,
	 * guid6 bill, guid7 linked bill, guid8 POS bond, guid9 employee, guid10 attendance record,
	 * guid11 reconciled account, guid12 and guid13 the rows' two confirm actions, counter the
	 * activation id.
	 */
	public GuidState[] rowStates;

	public final int defaultRow = -1;

	public final int defaultColumn = -1;

	/**
	 * A static accessor for scrollTarget, which nothing in this class changes from -1.
	 */
	public static int getScrollTarget(ReportAdapter filter) {
		return filter.scrollTarget;
	}

	public int scrollTarget = -1;
	public int amountColumn = -1;
	public LocalizedDialog dlgRptCard;

	// инициализация массивов строк.
	public final void initRows(int rows) {
		// Replaces all per-row state: colours reset to -1 and each row gets a fresh GuidState, so
		// earlier setRow* values are lost. rows must equal cells[0].length so getView indexes stay
		// in range.
		rowCount = rows;

		bgColors = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			bgColors[i] = -1;
		}

		fgColors = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			fgColors[i] = -1;
		}

		rowStates = new GuidState[rowCount];
		for (int i = 0; i < rowCount; i++) {
			rowStates[i] = new GuidState();
		}
	}

	// A row is offered for restore when guid12 or guid13 holds the GUID of its deleted record.
	private boolean isRestoreRow(int row, String guid) {
		// The comparison ignores case, so a GUID in either case matches either field.
		return guid.equalsIgnoreCase(rowStates[row].guid12) || guid.equalsIgnoreCase(rowStates[row].guid13);
	}

	/**
	 * Takes the rows whose restore GUID is guid out of the grid (after the record left the
	 * recycle bin) and redraws the list.
	 */
	public final void removeRow(String guid) {
		try {
			// Compacts in place and keeps order; kept never passes row, so no unread row is
			// overwritten. For five rows with rows 1 and 3 matching, rows 0, 2 and 4 move to 0, 1
			// and 2, and kept is 3.
			int kept = 0;
			for (int row = 0; row < rowCount; row++) {
				if (isRestoreRow(row, guid))
					continue;
				for (int col = 0; col < cells.length; col++)
					cells[col][kept] = cells[col][row];
				bgColors[kept] = bgColors[row];
				fgColors[kept] = fgColors[row];
				rowStates[kept] = rowStates[row];
				kept++;
			}
			// If nothing was removed, the arrays, the selection and the display are left
			// untouched.
			if (kept == rowCount)
				return;
			for (int col = 0; col < cells.length; col++)
				cells[col] = java.util.Arrays.copyOf(cells[col], kept);
			bgColors = java.util.Arrays.copyOf(bgColors, kept);
			fgColors = java.util.Arrays.copyOf(fgColors, kept);
			rowStates = java.util.Arrays.copyOf(rowStates, kept);
			rowCount = kept;
			// Row indexes shift after compaction, so the old selection is dropped instead of
			// pointing at another row.
			selectedRow = -1;
			preview.runOnUiThread(new DispatchRunnable(this, 12));
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	/**
	 * Shows the rows whose restore GUID is guid as restored: plain text colour and no restore
	 * action any more.
	 */
	public final void updateRow(String guid) {
		try {
			for (int row = 0; row < rowCount; row++) {
				if (!isRestoreRow(row, guid))
					continue;
				// This clears the row's text colour and blanks both restore GUIDs. isRestoreRow
				// then stops matching the row, so a repeat call for the same GUID changes nothing.
				bgColors[row] = -1;
				rowStates[row].guid12 = "00000000-0000-0000-0000-000000000000";
				rowStates[row].guid13 = "00000000-0000-0000-0000-000000000000";
			}
			// The list is redrawn even when no row matched.
			preview.runOnUiThread(new DispatchRunnable(this, 12));
		} catch (Exception e) {
			ArbGlobal.addError("Acc043", e);
		}
	}

	// цвета строк из кодов в колонках.
	public final void applyRowColors(int backRow, int foreRow) {
		try {
			// backRow and foreRow are column indexes, and the loop covers every row. A backRow
			// cell holding 4 gives colorForCode(4), Color.BLUE, in fgColors, which getView paints
			// as that row's background. The foreRow code goes to bgColors, the text colour.
			for (int i = 0; i < cells[0].length; i++) {
				int bgCode = ArbConvert.StrToInt(cells[backRow][i]);
				int fgCode = ArbConvert.StrToInt(cells[foreRow][i]);
				fgColors[i] = colorForCode(bgCode);
				bgColors[i] = colorForCode(fgCode);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc037", e);
		}
    }

	// здесь создается таблица, для заполнения значениями.
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// Views are inflated and their TextViews looked up only when convertView is null. Recycled
		// rows reuse the holder stored in the view's tag.
		RowHolder2 holder;
		try {
			LayoutInflater mInflater = preview.getLayoutInflater();
			if (null == convertView) { // здесь сопоставление колонок с идентификаторами TextView.
				holder = new RowHolder2(this);
				holder.textViews = new TextView[cells.length];

				convertView = mInflater.inflate(R.layout.list_row_report, null);
				for (int i = 0; i < cells.length; i++) {
					// Builds a two-digit id: column 3 gives text03, 9 gives text09 and 10 gives
					// text10. If the layout lacks that id, the column falls back to text00, so
					// several columns can write one TextView.
					String id = "text";
					if (i <= 9) {
						id += "0";
					}
					id += Integer.toString(i);
					int ri = ArbFile.getLayoutID(preview, id);
					if (ri != 0) {
						holder.textViews[i] = (TextView) convertView.findViewById(ri);
					} else {
						int rn = ArbFile.getLayoutID(preview, "text00");
						holder.textViews[i] = (TextView) convertView.findViewById(rn);
					}
				}

				try {
					preview.runOnUiThread(new ActionRunnable(this, convertView, 6));
				} catch (Exception e) {
					ArbGlobal.addError("Acc770", e);
				}

				convertView.setTag(holder); // установить метку в convertView
			} else { // получить индексы в convertView.
				holder = (RowHolder2) convertView.getTag(); // получить метку из convertView
			}

			// Every column is written on each bind, with null shown as empty, so a recycled view
			// never keeps text from its earlier row.
			for (int i = 0; i < cells.length; i++) {// присвоить значения каждому индексу в таблице( по одной ячейки).
				String txt = cells[i][position]; // номер ячейки один из которых присваиваем TextView.
				if (null != txt)
					holder.textViews[i].setText(txt);
				else
					holder.textViews[i].setText("");
			}

			// окраска строки
			if (selectedRow == position) {
				// Background priority is the selected row first, then the fgColors code colour,
				// then stripes. Even positions get -1 and odd ones get oddRowColor, so an
				// uncoloured row 3 gets oddRowColor.
				holder.setRowColor(selectedRowColor, cells.length);
			} else {
				int carryover = fgColors[position];
				if (carryover != -1) {
					holder.setRowColor(carryover, cells.length);
				} else {
					if (position % 2 == 0)
						holder.setRowColor(-1, cells.length);
					else
						holder.setRowColor(oddRowColor, cells.length);
				}
			}

			if (selectedRow == position) {
				// The selected row always gets black text, overriding any code colour in bgColors.
				holder.setTextColor(Color.BLACK, cells.length);
			} else {
				int carryover = bgColors[position];
				if (carryover != -1) {
					holder.setTextColor(carryover, cells.length);
				} else {
					holder.setTextColor(Color.BLACK, cells.length);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc302", e);
		}
		// After a logged error, whatever convertView holds at that point is still returned.
		return convertView;
	}
}
