/*
 * Lists name and address pairs read from a raw text resource and opens the chosen address in a
 * browser. The constructor parses each line as "Name;Url;" into the static Row array, sets
 * RowCount and hooks the ListView click listener. getView then shows both fields from that same
 * array.
 */
package arb.mhm.arbstandard;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbAdapterReference extends BaseAdapter {
	public class TRow
	{
		public String Url = "";
		public String Name = "";
	}
	/**
	 * Static, so every instance shares these 100 slots; building a new adapter overwrites entries
	 * that an older adapter's click listener still reads.
	 */
	public static TRow [] Row = new TRow [100];
	public int RowCount = 0;
	private ArbCompatActivity main = null;

	public class WordView {
		TextView textName;
		TextView textUrl;
	}

	/**
	 * Lets the anonymous click listener reach main through the enclosing instance.
	 */
	public static ArbCompatActivity getActivity(ArbAdapterReference adapter) {
		return adapter.main;
	}

	/**
	 * Each kept line needs at least two semicolons: "Docs;host/path;" gives Name "Docs" and Url
	 * "host/path". A line without them throws, which skips the rest, leaving main null, RowCount 0
	 * and no click listener set.
	 */
	public ArbAdapterReference(ArbCompatActivity main, final ListView list, int File) {
		InputStream is = null;
		try {
		is = main.getResources().openRawResource(File);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		int Cur = -1;
			String PackageName = main.getPackageName();
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.equals(""))
				continue;
			// Lines containing this app's package name are left out of the list.
			if (line.indexOf(PackageName) >= 0)
				continue;
			Cur++;
			if (Cur == 0)
				line = line.substring(0, line.length());
				int n;
				Row[Cur] = new TRow();
				n = line.indexOf(";");
				Row[Cur].Name = line.substring(0, n);
				line = line.substring(n+1, line.length());
				n = line.indexOf(";");
				Row[Cur].Url = line.substring(0, n);
		}
		this.main = main;
		RowCount = Cur + 1;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View itemInLayout, int position, long id) {
				try {
					String Url = "http://" + Row[position].Url;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
					getActivity(ArbAdapterReference.this).startActivity(browserIntent);
				}catch (Exception e) {
					ArbGlobal.addError("ArbStandard002", e);
				}
			}
	    });
		reader.close();
		is.close();
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard002", e);
		}finally {
			// Closes the stream again when parsing failed before the normal close calls.
			try {
				if (is != null)
					is.close();
			}catch (Exception e) {
			}
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			final WordView holder;
			LayoutInflater inflater = main.getLayoutInflater();
			if (convertView == null) {
				rowView = null;
				holder = new WordView();
				rowView = inflater.inflate(R.layout.arb_box_reference, null);
				holder.textName = (TextView) rowView.findViewById(R.id.textName);
				holder.textUrl = (TextView) rowView.findViewById(R.id.textUrl);
				rowView.setTag(holder);
			} else
			{
				rowView = convertView;
				holder = (WordView)rowView.getTag();
			}
			// Positions with no parsed row keep the recycled view unchanged.
			if (Row[position] == null)
				return rowView;
			holder.textName.setText(Row[position].Name);
			holder.textUrl.setText(Row[position].Url);
			return rowView;
		}catch (Exception e) {
			ArbGlobal.addError("ArbStandard002", e);
			return rowView;
		}
	}
}
