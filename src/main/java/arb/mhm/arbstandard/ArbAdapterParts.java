/*
 * Backs a ListView of named parts, filled either from the lines of a raw text resource (setSearch,
 * through Execute or Old) or from the "fav" database table (LoadFav). Both loaders write into the
 * shared fixed-size Row array and set RowCount, which getCount and getView read. When IsFav is
 * set, each row shows a star whose click toggles a row in the fav table through Con; Con must be
 * assigned before any favourite lookup or toggle. After LoadFav runs, isLoadFav makes later
 * toggles use each row's stored identity instead of the adapter's File.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbAdapterParts extends BaseAdapter {
	/**
	 * Num is the row's position as it was numbered when loaded, and it is saved as Pos in fav;
	 * Guid, FileID and PartID are filled only by LoadFav.
	 */
	public static class TRow
	{
		public String Url = "";
		public String Guid = ""; //GUID
		public int ImageID = 0;
		public String Type = ""; //в FAV храним Type
		public int FileID = 0;
		public int PartID = 0;
		public boolean IsPeculiar = false;
		public boolean IsFav = false;
		public int Num;
		public String Name;
		public TRow(Context ctx, int num, String name)
		{
			Num = num;
			Name = name;
		}
	}
	/**
	 * Capacity is fixed at 1000 rows; a longer load throws inside the loader's catch before
	 * RowCount is updated.
	 */
	public TRow [] Row = new TRow [1000];
	public int RowCount = 0;
	public boolean IsRight = true;
	public int DefImageID = 0;
	public int DefColorText = 0;
	public int DefColorSelect = 0xFFE00210;
	private int File;
	public ArbDbSQL Con;
	public ListView list = null;
	/**
	 * -1 means no row is highlighted; setPosition sets it, and getView draws that row in
	 * DefColorSelect.
	 */
	public int SelectRow = -1;
	public int DefSizeText = 0;
	public int DefColorPeculiar = 0;
	public int BoxID = 0;
	public int PartID = 0;
	private ArbCompatActivity main;
	public boolean IsFav = false;
	private String ImageName = "";
	public String PartFav = "";
	public String TypeFav = "";
	/**
	 * Only LoadFav sets this to true, and nothing shown sets it back.
	 */
	private boolean isLoadFav = false;

	/**
	 * View holder kept in each row view's tag, so recycled rows skip findViewById.
	 */
	public class WordView {
		ImageView imageView;
		TextView textName;
		ImageView imageFav;
	}

	// Doubles single quotes so the value is safe inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A failed count is reported as not favourite, so a toggle that follows will try to insert.
	 */
	private boolean isFAV (String GUID) {
		int K = 0;
		try {
			K = Con.getCount("fav", "GUID = '" + escapeSql(GUID) + "'");
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
			return false;
		}
		return K > 0;
	}

	/**
	 * Reads the row position that getView stored in the star's tag.
	 */
	public class fav_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int Num = (int) v.getTag();
				setFAV(Num);
			}catch (Exception e) {
				ArbGlobal.addError("ArbStandard001", e);
			}
		}
	}

	/**
	 * Toggles one favourite: it deletes the fav row if the GUID exists and inserts one otherwise.
	 * For a file-based row the GUID is "File_Num", so File 5 and position 3 give "5_3", and the
	 * name is prefixed with PartFav. For a loaded favourite it copies the row's GUID, FileID and
	 * PartID into the adapter's File and PartID fields, which later loads and inserts then use.
	 */
	private void setFAV(int Num)
	{
		try {
			String GUID = Integer.toString(File) + "_" + Integer.toString(Num); // Guid - File_Num
			String Url = Row[Num].Url;
			String Name = Row[Num].Name;
			String Type = Row[Num].Type;
			if (isLoadFav) {
				GUID = Row[Num].Guid;
				File = Row[Num].FileID;
				PartID = Row[Num].PartID;
			}
			else
			if (!PartFav.equals("")) {
				Name = PartFav + " - " + Name;
			}
			int n = Num;
			if (isFAV(GUID)) {
				String SQL = " delete from fav where GUID = '" + escapeSql(GUID) + "'";
				Con.execSQL(SQL);
				Row[n].IsFav = false;
			} else {
				String SQL = " insert into fav (GUID, Name, File, Type, Part, Pos, Url) values ('" + escapeSql(GUID) + "', '" + escapeSql(Name) + "', " + Integer.toString(File) + ", '" + escapeSql(Type) + "', " + Integer.toString(PartID) + ", " + Integer.toString(Row[n].Num) + ", '" + escapeSql(Url) + "')";
				Con.execSQL(SQL);
				Row[n].IsFav = true;
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
		}
	}

	/**
	 * Copies the display settings and resource id into the adapter, then reloads every line
	 * through Execute.
	 */
	public void Old(ArbCompatActivity main, int File, int DefImageID, int DefColorText, int DefColorPeculiar, int DefSizeText, int BoxID, String Search, boolean IsRight) {
		try {
			this.IsRight = IsRight;
			this.DefImageID = DefImageID;
			this.DefColorText = DefColorText;
			this.DefColorPeculiar = DefColorPeculiar;
			this.DefSizeText = DefSizeText;
			this.BoxID = BoxID;
			this.File = File;
			Execute();
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
		}
	}

	/**
	 * Reloads the whole resource with an empty filter, defaulting ImageName first.
	 */
	public void Execute() {
		try {
			if (ImageName.equals(""))
				ImageName = "part_";
			String Search = "";
			setSearch(Search);
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
		}
	}

	/**
	 * Loads all favourites ordered by Name. If the query fails partway, a toast is shown and
	 * RowCount still counts the rows read so far.
	 */
	public void LoadFav() {
		try {
			isLoadFav = true;
			if (ImageName.equals(""))
				ImageName = "part_";
			int Cur = -1;
			try {
				ArbDbCursor c = Con.rawQuery("select * from fav order by Name");
				try {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						String Name = c.getStr("Name");

						Row[Cur + 1] = new TRow(main, c.getInt("Pos"), Name);
						Cur++;

						Row[Cur].Guid = c.getStr("GUID");
						Row[Cur].FileID = c.getInt("File");
						Row[Cur].PartID = c.getInt("Part");
						Row[Cur].Url = c.getStr("Url");
						Row[Cur].Type = c.getStr("Type");
						Row[Cur].IsFav = true;
						Row[Cur].ImageID = ArbFile.getDrawableID(main, Row[Cur].Type);
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				Toast.makeText(main, " Error011: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				ArbGlobal.addError("ArbStandard001", e);
			}
			RowCount = Cur + 1;
			notifyDataSetChanged();
		}catch (Exception e) {
			ArbGlobal.addMes("ArbStandard001");
		}
	}

	/**
	 * File is the raw resource id that setSearch opens.
	 */
	public ArbAdapterParts(ArbCompatActivity main, int File) {
		this.main = main;
		this.File = File;
	}

	@Override
	public int getCount() {
		return RowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * BoxID 0 selects the built-in layout; a custom layout needs textName and imageView, plus
	 * imageFav when IsFav. Because the peculiar colour is applied after the selection colour, it
	 * wins on a highlighted peculiar row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			final WordView holder;
			LayoutInflater inflater = main.getLayoutInflater();
			if (convertView == null) {
				rowView = null;
				holder = new WordView();
				if (BoxID == 0) {
					rowView = inflater.inflate(R.layout.arb_box_parts, null);
				}else{
					rowView = inflater.inflate(BoxID, null);
				}
				holder.textName = (TextView) rowView.findViewById(R.id.textName);
				if (IsRight)
					holder.textName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				else
					holder.textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.imageView = (ImageView)rowView.findViewById(R.id.imageView);
				if (IsFav) {
					holder.imageFav = (ImageView) rowView.findViewById(R.id.imageFav);
					holder.imageFav.setVisibility(View.VISIBLE);
				}
				rowView.setTag(holder);
			} else
			{
				rowView = convertView;
				holder = (WordView)rowView.getTag();
			}
			// Slots past the loaded rows or never filled keep the recycled view as it was.
			if (Row[position] == null)
				return rowView;
			holder.textName.setText(Row[position].Name);
			int Img;
			if (Row[position].ImageID != 0) {
				Img = Row[position].ImageID;
				holder.imageView.setImageResource(Img);
			} else
			{
				holder.imageView.setImageResource(DefImageID);
			}
			if (position == SelectRow) {
				holder.textName.setTextColor(DefColorSelect);
			} else {
				holder.textName.setTextColor(DefColorText);
			}
			if (DefSizeText != 0)
				holder.textName.setTextSize(DefSizeText);
			if (Row[position].IsPeculiar)
				holder.textName.setTextColor(DefColorPeculiar);
			if (IsFav) {
				if (Row[position].IsFav) {
					holder.imageFav.setImageResource(R.drawable.arb_fav_enable);
				} else {
					holder.imageFav.setImageResource(R.drawable.arb_fav_false);
				}
				// A new listener is attached on every bind; the tag carries the current position,
				// so recycled views toggle the right row.
				holder.imageFav.setTag(position);
				holder.imageFav.setOnClickListener(new fav_click());
			}
			return rowView;
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
			return rowView;
		}
	}

	/**
	 * Selects the first row whose name contains Name as a case-sensitive substring; an empty Name
	 * matches the first non-null row. With no match, it clears the highlight and shows "Not
	 * Found".
	 */
	public void setPosition(String Name)
	{
		try {
			if (list == null)
				return;
			int n;
			for (n = 0; n < RowCount; n++) {
				if (Row[n] == null)
					continue;
				if (Row[n].Name.indexOf(Name) >= 0) {
					SelectRow = n;
					notifyDataSetChanged();
					list.setSelection(n);
					return;
				}
			}
			SelectRow = -1;
			notifyDataSetChanged();
			Toast.makeText(main, "Not Found", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
		}
	}

	public void setSearch(String S) {
		try {
			InputStream is = main.getResources().openRawResource(this.File);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try {
			String line;
			int Cur = -1;
			boolean FirstRow = true;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.equals(""))
					continue;
				if (FirstRow) {
					FirstRow = false;
					// The first non-empty line loses its first character before filtering and
					// display.
					line = line.substring(1, line.length());
				}
				if (!S.equals(""))
					if (line.indexOf(S) < 0)
						continue;
				Cur++;
				String Name = line;
				Row[Cur] = new TRow(main, Cur, Name);
				String Pos = Integer.toString(Cur);
				String Type = TypeFav;
				Row[Cur].Type = Type;
				Row[Cur].ImageID = ArbFile.getDrawableID(main, Type);
				if (IsFav) {
					// Uses the same "File_Num" GUID format that setFAV writes, so the star state
					// matches stored favourites.
					Pos = Integer.toString(File) + "_" + Integer.toString(Cur);
					Row[Cur].IsFav = isFAV(Pos);
				}
			}
			RowCount = Cur + 1;
			notifyDataSetChanged();
			} finally {
				reader.close();
				is.close();
			}
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard001", e);
		}
	}
}
