/*
 * Turns a device location into a square search box and opens the customer search limited to that
 * box. The half-width is the distance setting divided by 100000, subtracted from and added to both
 * latitude and longitude. Customers without stored coordinates are excluded.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationFilterListener implements LocationCallback
{
	public final PosTouchBase touchBase;

	public LocationFilterListener(PosTouchBase touchBaseVar)
	{
		touchBase = touchBaseVar;
	}

	@Override public final void onLocation(ArbClass.ArbTLocation location)
	{
	   final PosTouchBase touchBaseTemp = touchBase;
		try
		{
			// The same offset is used on both axes, so the box spans twice this value in each
			// direction around the point.
			final double locDist = SettingsActivity.
					locationSearchDistribution / 100000;
			final double tempLan = location.lat;
			final double tempLon = location.lon;
			final String tempLanStr = Double.toString(tempLan - locDist);
			final String tempLonStr = Double.toString(tempLon - locDist);
			// Bounds are written as quoted literals, so the database compares them against the
			// stored Latitude and Longitude values.
			String filter = " and (Latitude > '" + tempLanStr +
					"' and Longitude > '" +
					tempLonStr + "') ";

			final String tempLanStr2 = Double.toString(tempLan + locDist);
			final String tempLonStr2 = Double.toString(tempLon + locDist);
			filter += " and (Latitude < '" + tempLanStr2 +
					"' and Longitude < '" +
					tempLonStr2 + "') ";

			filter += " and (Latitude <> '' and Longitude <> '') ";
			// The empty first argument opens the search with no typed text, only this filter
			// applied.
			touchBaseTemp.customerEdit.showSearch("", filter, false, false);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc982", ex);
		}
	}
}
