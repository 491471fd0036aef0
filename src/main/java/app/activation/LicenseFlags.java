package app.activation;

/**
 * The feature bits of an activation key, in the order ActivationUtils.parseFlags reads them from
 * the binary form (bit 1 first) and ActivationActivity.buildFlags writes them. isAppId marks a
 * dated key.
 */
public final class LicenseFlags {
    public boolean isAppId;
    public boolean isMasterMandatory;
    public boolean isCategoriesMandatory;
    public boolean isPrintingMandatory;
    public boolean isTechSupportMandatory;
    public boolean isKitchenPrintMandatory;
    public boolean isExpiredMandatory;
    public boolean isManyInvoicesMandatory;
    public boolean isObsolete;
    public boolean isStocksMandatory;
    public boolean isDistributionsMandatory;
    public boolean isAccountingMandatory;
    public boolean isFullVersionMandatory;
    public boolean isPackagesMandatory;
    public boolean isScheduleRunMandatory;
    public boolean isRestaurantMandatory;
    public boolean isMenuMandatory;
    public boolean isDeliveryMandatory;
    public boolean isScreenMandatory;
    public boolean isOrdersMandatory;
    public boolean isSharedMandatory;
    public boolean isMultiUserMandatory;
    public boolean isNoSyncMandatory;
}
