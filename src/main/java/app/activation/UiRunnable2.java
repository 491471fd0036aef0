package app.activation;

/**
 * One row of the activates table as ActivationActivity.loadActivation reads it: the activation
 * ID and dates, the device, the application and its key, the country and agent, and whether the
 * activation is blocked.
 */
public final class UiRunnable2 {
    public int id;
    public String date = "";
    public String imei = "";
    public String bills = "";
    public String key = "";
    public String country = "";
    public String countryRegister = "";
    public String agent = "";
    public String appId = "";
    public String appName = "";
    public String address = "";
    public int dailyTotal;
    public boolean isBlock;
    public boolean isWindows;
    public boolean isFull;
}
