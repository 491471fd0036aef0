/*
 * Lists the journal lines that post against one account on a date or from it onward: an
 * opening-balance row, the other-account lines of each matching posted entry, and rows the caller
 * passes in. It also writes changes back as entry bonds. The constructor fills rows and sets mode
 * to the row count. getView draws each row and attaches click listeners to editable ones.
 * postEntries walks the rows: those whose code appears in cachedNames are deleted or recycled.
 * Active or service rows are written out as two balanced lines.
 */
package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public final class MovementListAdapter extends AccountEditAdapter
{
	@Override
	public final void refresh()
	{
		// Only redraws from rows; nothing is reread from the database.
		notifyDataSetChanged();
	}

	@Override
	public final void reloadData()
	{
		fund.refresh();
	}

	@Override
	public final int getCount()
	{
		// mode is the row count set by the constructor.
		return mode;
	}

	private static String quoteText(String value)
	{
		// Doubles single quotes so values fit inside '...' SQL literals; null passes through, and
		// concatenating it yields the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	public final int findIndex(String v)
	{
		// selectedIndex is the last used index of cachedNames, inclusive; at -1 the loop never
		// runs and every lookup returns -1.
		for (int i = 0; i <= selectedIndex; i++)
		{
			if (cachedNames[i].equals(v))
				return i;
		}
		return -1;
	}

	/** The fund screens' name for postEntries. */
	public final void saveItems(String title, String desc) throws Exception
	{
		postEntries(title, desc);
	}

	public final void postEntries(String title, String desc) throws Exception
	{
		// In read-only mode nothing is written.
		if (AppOptions.readOnlyMode)
		{
			return;
		}
		// This settings item's guid is stored as the currency of every written line, with currency
		// value 1.
		String PatterGUID = AppContext.settingsHolder.findDefaultItem().guid;
		String Code = title;
		String Desc = desc;
		for (int i = 0; i < mode; i++)
		{
			// A row whose code is listed in cachedNames removes its whole bond: it is deleted
			// outright when fund.deleteFinal is set, otherwise moved to the recycle bin.
			if (findIndex(rows[i].code) != -1)
			{
				String StrGUID = rows[i].guid;
				if (fund.deleteFinal)
				{
					AppStorage.deleteEntryBond(StrGUID);
				}
				else
				{
					AppStorage.recycleEntryBond(StrGUID);
				}
			}
			else
			{
				// Only rows added by the caller (active) or service rows are written; loaded rows
				// are left unchanged.
				if (rows[i].isActive || rows[i].isService)
				{
					String StrGuid = rows[i].guid;
					// Active rows get a new bond header under a fresh guid; service rows keep
					// their existing bond guid for the items.
					if (rows[i].isActive)
					{
						StrGuid = ArbSQLGlobal.newGuid();
						AppStorage.saveEntryBond(1, StrGuid,
								Code, Desc, "", PatterGUID, 1, 0, true,
								AppContext.currentUserGuid, "00000000-0000-0000-0000-000000000000",
								"00000000-0000-0000-0000-000000000000");
					}
					String PayGUID = accountGuid;
					// RecGUID becomes the cost center of the account-side line unless readOnly is
					// set.
					String RecGUID = AccountUtils.getForcedCostCenter(PayGUID);
					ArrayList<EntryData> entryList = new ArrayList<>();
					EntryData PosData = new EntryData();
					PosData.guid = ArbSQLGlobal.newGuid();
					// Two mirrored lines keep the bond balanced. E.g. price 100 and cost 0 give
					// the other account debit 100 and this account credit 100.
					PosData.accountGuid = rows[i].barcode;
					PosData.contraAccGuid = PayGUID;
					PosData.debit = rows[i].price;
					PosData.credit = rows[i].cost;
					PosData.currencyGuid = PatterGUID;
					PosData.currencyVal = 1;
					// The title and description passed in are stored in the date and dateTime
					// fields.
					PosData.date = Code;
					PosData.dateTime = Desc;
					PosData.notes = rows[i].note;
					PosData.costGuid = rows[i].taxGuid;
					entryList.add(PosData);
					PosData = new EntryData();
					PosData.guid = ArbSQLGlobal.newGuid();
					PosData.accountGuid = PayGUID;
					PosData.contraAccGuid = rows[i].barcode;
					PosData.debit = rows[i].cost;
					PosData.credit = rows[i].price;
					PosData.currencyGuid = PatterGUID;
					PosData.currencyVal = 1;
					PosData.date = Code;
					PosData.dateTime = Desc;
					PosData.notes = rows[i].note;
					// When readOnly, the account-side line reuses the row's own cost center.
					if (readOnly)
					{
						PosData.costGuid = rows[i].taxGuid;
					}
					else
					{
						PosData.costGuid = RecGUID;
					}
					entryList.add(PosData);
					AppStorage.saveEntryBondItems(fund, StrGuid, entryList,
							false, true, 1);
				}
			}
		}
	}

	@Override
	public final Object getItem(int position)
	{
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	public final MovementFund fund;
	// background of the selected row
	public int highlightColor;

	/**
	 * The account whose movement is listed; it is excluded from the other-side queries and used as
	 * the contra account when posting.
	 */
	public final String accountGuid;

	@Override
	public final View getView(final int position, View view, ViewGroup parent)
	{
		LayoutInflater mInflater = fund.getLayoutInflater();
		RowHolder holder;
		// A view is inflated only once, and its holder is kept in the tag; recycled views reuse
		// the holder.
		if (view == null)
		{
			holder = new RowHolder();
			view = mInflater.inflate(R.layout.movement_item_line, null);

			AppContext.applyStyle(holder.numberText = (TextView) view.findViewById(R.id.id_code));
			AppContext.applyStyle(holder.nameText = (TextView) view.findViewById(R.id.id_name));
			AppContext.applyStyle(holder.serverText = (TextView) view.findViewById(R.id.id_server));
			AppContext.applyStyle(
					holder.databaseText = (TextView) view.findViewById(R.id.id_database));
			AppContext.applyStyle(holder.usernameText = (TextView) view
					.findViewById(R.id.id_user_name));
			AppContext.applyStyle(
					holder.typeText = (TextView) view.findViewById(R.id.id_appname));

			holder.statusIcon = (ImageView) view.findViewById(R.id.id_status_icon);
			holder.rowLayout = (LinearLayout) view.findViewById(R.id.id_row_layout);
			holder.statusIcon.setVisibility(View.VISIBLE);
			// Set only at inflation, so every view in this adapter shares the same setting.
			if (!showCurrency)
			{
				view.findViewById(R.id.id_server_label)
						.setVisibility(View.GONE);
			}
			ReportHelpers.setViewVisibilities(view, R.id.movement_row_extra1, View.GONE, R.id.movement_row_extra2, View.GONE);
			view.findViewById(R.id.movement_row_code).setVisibility(View.GONE);
			view.setTag(holder);

		}
		else
		{
			holder = (RowHolder) view.getTag();

		}
		if (rows[position] != null)
		{
			// decimals holds the 1-based row number set by the constructor.
			holder.numberText.setText(Integer.toString(rows[position].decimals));
			holder.nameText.setText(rows[position].getDisplayName());
			// price and cost hold the line's debit and credit.
			holder.serverText.setText(formatPrice(rows[position].price));
			holder.databaseText.setText(formatPrice(rows[position].cost));

			holder.usernameText.setText(rows[position].taxName);

			holder.typeText.setText(rows[position].note);

			// Only editable rows get action-26 listeners; the position tag tells the listener
			// which row was clicked.
			if (rows[position].isVisible)
			{
				holder.rowLayout.setTag(position);

				holder.rowLayout.setOnClickListener(
						new ClickActionListener(this, 26));

				holder.statusIcon.setTag(position);
				holder.statusIcon.setOnClickListener(
						new ClickActionListener(this, 26));
				holder.statusIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.statusIcon.setVisibility(View.GONE);
				// The listener is cleared because a recycled view may still carry one from an
				// editable row.
				holder.rowLayout.setOnClickListener(null);

			}
		}
		else
		{
			// Empty rows are blanked but remain clickable.
			holder.numberText.setText("");
			holder.nameText.setText("");
			holder.serverText.setText("");
			holder.databaseText.setText("");
			holder.usernameText.setText("");
			holder.typeText.setText("");
			holder.rowLayout.setTag(position);

			holder.rowLayout.setOnClickListener(
					new ClickActionListener(this, 26));

			holder.statusIcon.setTag(position);
			holder.statusIcon.setOnClickListener(
					new ClickActionListener(this, 26));
		}

		// Background priority: red for rows queued for deletion, then the highlight for
		// previousPosition, then alternating secondIndex (even positions) and firstIndex (odd
		// positions).
		if (findIndex(rows[position].code) != -1)
		{
			holder.setRowBackground(0xFFFF0000);

		}
		else
		{
			if (previousPosition == position)
			{
				holder.setRowBackground(highlightColor);
			}
			else if (position % 2 == 0)
			{
				holder.setRowBackground(secondIndex);
			}
			else
			{
				holder.setRowBackground(firstIndex);
			}
		}

		// Non-editable rows are drawn with grey text.
		if (!rows[position].isVisible)
		{
			holder.setRowTextColor(0xFF736C68);

		}
		else
		{
			holder.setRowTextColor(0xFF000000);
		}

		return view;
	}

	public MovementListAdapter(MovementFund fundVar, ListView listViewVar,
							   ItemData[] tableValue, int tableValueCount,
							   String accountGuidVar, String DateVar, boolean mainEntry,
							   boolean previousEntry, boolean showCurrencyVar, boolean readOnlyVar)
	{
		// A main entry starts with no highlighted row and an empty deletion list; otherwise the
		// inherited values are kept.
		if (mainEntry)
		{
			previousPosition = -1;
			selectedIndex = -1;
		}
		showCurrency = showCurrencyVar;
		readOnly = readOnlyVar;
		accountGuid = accountGuidVar;
		listView = listViewVar;
		fund = fundVar;
		context = fundVar;
		try
		{
			firstIndex = fundVar.getResources().getColor(R.color.colorAccLight);
			highlightColor = fundVar.getResources().getColor(
					R.color.colorPrevious);

			// Capacity is fixed at 5000 rows and 5000 bonds.
			rows = new ItemData[5000];
			int lastUnknown = -1;
			String SqlStr = "";
			ArbDbCursor c = null;
			ItemInfo packs[] = new ItemInfo[5000];
			try
			{
				// Finds each posted, non-recycled bond with a line on this account, with Num
				// counting those lines. previousEntry takes dates from DateVar on; otherwise only
				// that date matches. Bonds are ordered by number.
				SqlStr = " select EntryBonds.GUID, EntryBonds.Number, count(*) as Num from EntryBonds "
						+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
						+ " where AccountGUID = '"
						+ quoteText(accountGuidVar)
						+ "' and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) "
						+ " ";
				if (previousEntry)
				{
					SqlStr += " and EntryBonds.Date >= '" + quoteText(DateVar) + "'";
				}
				else
				{
					SqlStr += " and EntryBonds.Date = '" + quoteText(DateVar) + "'";
				}
				SqlStr += " group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ";
				c = AppContext.getDatabase().rawQuery(SqlStr);

				c.moveToFirst();
				int i = -1;
				while (!c.isAfterLast())
				{
					i++;
					// Per bond: text is the bond guid, width the lines on this account, and height
					// the lines on other accounts.
					packs[i] = new ItemInfo();
					packs[i].text = "";
					packs[i].width = 0;
					packs[i].height = 0;

					packs[i].text = c.getGuid("GUID");

					packs[i].width = c.getInt("Num");

					SqlStr = " AccountGUID <> '" + quoteText(accountGuid)
							+ "' and ParentGUID = '" + quoteText(packs[i].text) + "' ";
					packs[i].height = AppContext.getDatabase().getCount(
							"EntryBondsItems", SqlStr);

					c.moveToNext();
				}
				// A null entry ends packs for the loop below; with no bonds, i stays -1 and
				// packs[0] is null.
				packs[i + 1] = null;
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			// opening balance of the account before the given date
			try
			{
				// The balance before DateVar is debit minus credit. A positive result becomes
				// DebitAmount; a negative one becomes CreditAmount with the sign flipped, e.g.
				// -250 gives credit 250, stored in price.
				SqlStr = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds "
						+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
						+ " where AccountGUID = '"
						+ quoteText(accountGuidVar)
						+ "' "
						+ " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) "
						+ " and EntryBonds.Date < '" + quoteText(DateVar) + "' ";
				c = AppContext.getDatabase().rawQuery(SqlStr);
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					double DiffAmount = c.getDouble("Amount");

					double DebitAmount = 0;
					double CreditAmount = 0;
					if (DiffAmount >= 0)
					{
						DebitAmount = DiffAmount;
					}
					else
					{
						CreditAmount = DiffAmount * -1;
					}
					rows[0] = new ItemData();
					rows[0].decimals = 1;
					rows[0].guid = "00000000-0000-0000-0000-000000000000";
					rows[0].code = "00000000-0000-0000-0000-000000000000";
					rows[0].barcode = "00000000-0000-0000-0000-000000000000";
					rows[0].itemName = AppContext.translate(R.string.Acc681);
					rows[0].price = CreditAmount;
					rows[0].cost = DebitAmount;
					rows[0].isVisible = false;
					// The opening row takes index 0 and is not editable; loaded lines then start
					// at index 1. Without it they start at 0.
					lastUnknown = 0;
				}
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}

			for (int x = 0; packs[x] != null; x++)
			{
				try
				{
					// Loads each bond's lines on other accounts, with account code and name and an
					// optional cost center; the left join yields empty cost text when there is
					// none.
					SqlStr = " select EntryBondsItems.GUID as GUID, Accounts.GUID as AccGUID, Accounts.Code, Accounts."
							+ AppContext.getNameColumn()
							+ " as Name, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes as Notes "
							+ " , EntryBondsItems.CostGUID , Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost."
							+ AppContext.getNameColumn()
							+ ", '') as CostName "
							+ " from EntryBondsItems "
							+ " inner join Accounts on Accounts.GUID = AccountGUID "
							+ " left join Cost on Cost.GUID = EntryBondsItems.CostGUID "
							+ " where AccountGUID <> '"
							+ quoteText(accountGuidVar)
							+ "' and EntryBondsItems.ParentGUID = '"
							+ quoteText(packs[x].text) + "' ";
					c = AppContext.getDatabase().rawQuery(SqlStr);

					c.moveToFirst();
					// Inner Loop
					while (!c.isAfterLast())
					{
						lastUnknown++;
						rows[lastUnknown] = new ItemData();
						rows[lastUnknown].decimals = lastUnknown + 1;
						// guid is the bond, code the line, barcode the other account, and
						// taxGuid/taxName its cost center.
						rows[lastUnknown].guid = packs[x].text;
						rows[lastUnknown].code = c.getGuid("GUID");
						rows[lastUnknown].barcode = c.getGuid("AccGUID");
						rows[lastUnknown].itemCode = c.getStr("Code");
						rows[lastUnknown].itemName = c.getStr("Name");
						rows[lastUnknown].price = c.getDouble("Debit");
						rows[lastUnknown].cost = c.getDouble("Credit");
						rows[lastUnknown].note = c.getStr("Notes");
						c.getStr("CostCode");
						rows[lastUnknown].taxGuid = c.getGuid("CostGUID");
						rows[lastUnknown].taxName = c.getStr("CostName");
						// entries created from bills or POS bonds cannot be edited here
						SqlStr = "EntryGUID = '" + quoteText(rows[lastUnknown].guid)
								+ "'";
						// Lines of bonds linked to bills skip the remaining checks and stay
						// locked.
						int cBills = AppContext.getDatabase().getCount("Bills", SqlStr);
						if (cBills > 0)
						{
							rows[lastUnknown].isVisible = false;
							c.moveToNext();
							continue;
						}
						SqlStr = "ExportGUID = '" + quoteText(rows[lastUnknown].guid)
								+ "'";
						cBills = AppContext.getDatabase().getCount("PosBonds", SqlStr);
						if (cBills > 0)
						{
							rows[lastUnknown].isVisible = false;

						}
						else
						{
							// Editable only when the bond has exactly one line on this account and
							// one on another. E.g. width 1 and height 2 renames the row and locks
							// it.
							if (packs[x].width != 1
									|| packs[x].width != packs[x].height)
							{
								rows[lastUnknown].itemName = AppContext.translate(R.string.Acc592);
								rows[lastUnknown].isVisible = false;

							}
						}
						c.moveToNext();
					}
				}
				finally
				{
					if (c != null)
					{
						c.close();
					}
				}
			}
			// Caller rows are appended as the same objects, renumbered, and marked active so
			// postEntries creates new bonds for them.
			for (int i = 0; i < tableValueCount; i++)
			{
				lastUnknown++;
				rows[lastUnknown] = tableValue[i];
				rows[lastUnknown].decimals = lastUnknown + 1;
				rows[lastUnknown].isActive = true;
			}
			// mode becomes the total row count including the opening row and caller rows.
			mode = lastUnknown + 1;
			// the fund screen reads the row count as count
			count = mode;

		}
		catch (Exception ex)
		{
			// A failure is only logged; mode keeps whatever value it had.
			ArbGlobal.addError("Acc609", ex);
		}
		// The row click dispatcher is attached even if loading failed.
		listViewVar.setOnItemClickListener(new ListRowClickDispatcher(this, 12));
	}
}
