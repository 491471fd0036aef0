/*
 * Answers the SQL server layer's image requests by passing the host screen and the path to
 * PosServerScreen.encodeImageBase64 and returning its string.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLServer;

public final class ImageUrlResolver implements ArbSQLServer.OnGetImage {
    public final PosServerScreen host;
    public ImageUrlResolver(PosServerScreen host) {
        this.host = host;
    }

    @Override
    public final String onGetImage(String path) {
        return PosServerScreen.encodeImageBase64(this.host, path);
    }
}
