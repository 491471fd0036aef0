/*
 * Copies a received location's latitude and longitude into the coordinate fields of the
 * CardBranchs screen held by the owning CardClickListener.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public final class LocationUpdater
    implements LocationCallback
{

    public final CardClickListener owner;

    public LocationUpdater(CardClickListener cardclicklistener)
    {
        owner = cardclicklistener;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation arbtlocation)
    {
        CardBranchs branchs = owner.cardBranchs;
        branchs.latitudeEdit.setDouble2(arbtlocation.lat);
        branchs.longitudeEdit.setDouble2(arbtlocation.lon);
    }
}
