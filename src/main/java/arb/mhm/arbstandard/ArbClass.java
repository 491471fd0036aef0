package arb.mhm.arbstandard;

/**
 * Records shared by the library: a location, a hex text with its byte length, and the fields of
 * a tax invoice QR code.
 */
public class ArbClass {

    public static class ArbTLocation {
        public double lat = 0;
        public double lon = 0;
    }

    public static class THexRes {
        public String text = "";
        public int len = 0;
    }

    /**
     * The records of an invoice QR code (tags 1..10). Each field has its hex record beside it;
     * isEnable is set once a record was read.
     */
    public static class TFullQR {
        public boolean isEnable = false;
        public String companyName = "", companyNameHex = "";
        public String taxNumber = "", taxNumberHex = "";
        public String datetime = "", datetimeHex = "";
        public double totalFinal = 0;
        public String totalFinalHex = "";
        public double totalVat = 0;
        public String totalVatHex = "";
        public String hash = "", hashHex = "";
        public String signature = "", signatureHex = "";
        public String key = "", keyHex = "";
        public String zatca = "", zatcaHex = "";
        public String billGUID = "", billGUIDHex = "";
    }
}
