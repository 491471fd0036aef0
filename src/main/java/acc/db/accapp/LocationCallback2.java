package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public final class LocationCallback2 implements LocationCallback{

    public final CardCustomers customers ;
    public LocationCallback2(CardCustomers customers)
    {
        this.customers = customers ;
    }
    @Override
    public final void onLocation(ArbClass.ArbTLocation loc)
    {
        CardCustomers dialog = customers;
        dialog.latitude.setDouble2(loc.lat);
        dialog.longitude.setDouble2(loc.lon);
    }
}
