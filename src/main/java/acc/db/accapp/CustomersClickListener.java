/*
 * Handles clicks on a customer card screen, choosing its action by the mode fixed at construction.
 * Mode 0 clears the stored fingerprint and hides its layout. Mode 1 starts a location request
 * whose result goes to a CustomerLocationCallback. Any other mode opens the saved coordinates in
 * Google Maps. Errors in the last two paths are logged rather than thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class CustomersClickListener implements View.OnClickListener {

    public final int mode;
    public final CardCustomers customers;

    public CustomersClickListener(CardCustomers customers, int mode) {
        this.mode = mode;
        this.customers = customers;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {

            case 0: {

                customers.fingerprint = "";
                customers.fingerprintLayout.setVisibility(View.GONE);

                break;

            }
            case 1: {

                try {

                    LocationRequester locationRequester = new LocationRequester();
                    // The requester gets its callback before requestLocation runs, so the result
                    // has somewhere to go.
                    locationRequester.listener = new CustomerLocationCallback(customers);
                    locationRequester.requestLocation(customers);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc985", ex);
                }

                break;

            }
            default: {

                try {

                    // a location of 0,0 means no location has been stored
                    if (customers.latitude.getDouble() != 0 || customers.longitude.getDouble() != 0) {

                        // Coordinates go in as text: latitude 33.5 and longitude 36.3 give a query
                        // ending in loc:33.5,36.3.
                        String url =
                                "http://maps.google.com/maps?q=loc:" +
                                        customers.latitude.getStr() + "," +
                                        customers.longitude.getStr();

                        ArbInternet.openURL(customers, url);

                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc985", ex);
                }

                break;

            }

        }

    }

}
