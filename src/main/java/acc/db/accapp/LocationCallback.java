/*
 * Callback that hands a single ArbClass.ArbTLocation to its implementer.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public interface LocationCallback {
    void onLocation(ArbClass.ArbTLocation location);
}
