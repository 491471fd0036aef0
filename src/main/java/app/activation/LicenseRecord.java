package app.activation;

/**
 * A customer's registration as the agent scans it (ActivationActivity) or as
 * ActivationUtils.decryptLicense reads it from an encrypted record: the device, the application
 * and its version, the contact of the customer and the agent.
 */
public final class LicenseRecord {
    public int id;
    public String imei = "";
    public String imei2 = "";
    public String appId = "";
    public String version = "";
    public String name = "";
    public String phone = "";
    public String email = "";
    public int billCount;
    public double extra;
    public String status = "";
    public String platform = "";
    public String username = "";
    public String password = "";
    public String bills = "";
    public String agentGuid = "";
}
