/*
 * Copies the latitude and longitude of a received location into the latitude and longitude fields
 * of the CardCustomers dialog it was built with, using setDouble2 for each.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public final class CustomerLocationCallback implements LocationCallback{

    public final CardCustomers customers ;
    public CustomerLocationCallback(CardCustomers customers)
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
