/*
 * Supplies image data to ArbSQLServer by passing each requested image GUID, with the owning
 * PosServerScreen, to PosServerScreen.encodeImageBase64 and returning its string.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLServer;

public final class ImageLoaderListener implements ArbSQLServer.OnGetImage
{
    public final PosServerScreen owner ;

    public ImageLoaderListener(PosServerScreen owner)
    {
        this.owner = owner ;

    }
    @Override
    public final String onGetImage(String imageGuid)
    {
        return PosServerScreen.encodeImageBase64(owner, imageGuid);

    }
}
