/*
 * Keeps BranchRecord entries in accounts and CurrencyRecord entries in items, both typed
 * Serializable, and finds records by linear scan. A finder returns the first match, or a new empty
 * record on a miss rather than null. findDefaultItem instead falls back to the currency flagged
 * isDefault. Lookups against AppOptions values read them at call time.
 */
package acc.db.accapp;

import java.io.Serializable;

public final class SettingsHolder
{
    /**
     * isOffline: the open database is the offline copy of sync mode; isBackupSetting: the user may
     * change the backup settings.
     */
    public boolean isOffline, isBackupSetting;
    public String uuid;
    public Serializable items;
    public int selectedIndex;
    public Serializable accounts;
    
    public SettingsHolder()
    {
        isOffline = false;
        isBackupSetting = false;
        uuid = "00000000-0000-0000-0000-000000000000";
        items = "00000000-0000-0000-0000-000000000000";
        selectedIndex = 0;
        accounts = "00000000-0000-0000-0000-000000000000";
    }
    
    /**
     * Leaves every field at its Java default: false, null and 0. With accounts null, both account
     * finders return a new BranchRecord.
     */
    public SettingsHolder(final int kind) {}
    
    /**
     * Returns the first record whose guid equals data; a later record with the same guid is never
     * reached.
     */
    public BranchRecord findAccount(final String data)
    {
        final BranchRecord[] accounts = (BranchRecord[]) this.accounts;
        if (accounts == null)
            return new BranchRecord();
        for (int i = 0; i < accounts.length; i++)
            if (accounts[i].guid.equals(data))
                return accounts[i];
        return new BranchRecord();
    }
    
    public BranchRecord findDefaultAccount()
    {
        final BranchRecord[] accounts = (BranchRecord[]) this.accounts;
        if (accounts == null)
            return new BranchRecord();
        for (int i = 0; i < accounts.length; i++)
            if (accounts[i].guid.equals(AppOptions.defaultBranch))
                return accounts[i];
        return new BranchRecord();
    }
    
    /**
     * Returns the first record with isDefault set, or a new CurrencyRecord when none has it.
     */
    public CurrencyRecord findFlaggedItem()
    {
        final CurrencyRecord[] items = (CurrencyRecord[]) this.items;
        for (int i = 0; i < items.length; i++)
            if (items[i].isDefault)
                return items[i];
        return new CurrencyRecord();
    }
    
    /**
     * If no guid equals defaultCurrencyGUID, the isDefault record is returned. Only when that is
     * missing too does the result become a new record.
     */
    public CurrencyRecord findDefaultItem()
    {
        final CurrencyRecord[] items = (CurrencyRecord[]) this.items;
        for (int i = 0; i < items.length; i++)
            if (items[i].guid.equals(AppOptions.defaultCurrencyGUID))
                return items[i];
        // no default currency chosen (SettingSubprograms): the main currency
        return findFlaggedItem();
    }
    
    public CurrencyRecord findItemByName(final String name)
    {
        final CurrencyRecord[] items = (CurrencyRecord[]) this.items;
        for (int i = 0; i < items.length; i++)
            if (items[i].name.equals(name))
                return items[i];
        return new CurrencyRecord();
    }
    
    /**
     * Compares guid, while getCurrency compares code.
     */
    public CurrencyRecord findItemByCode(final String code)
    {
        final CurrencyRecord[] items = (CurrencyRecord[]) this.items;
        for (int i = 0; i < items.length; i++)
            if (items[i].guid.equals(code))
                return items[i];
        return new CurrencyRecord();
    }

    /**
     * The currency whose code (for example "SAR") is given; a new empty record when none has it.
     */
    public CurrencyRecord getCurrency(final String code)
    {
        final CurrencyRecord[] items = (CurrencyRecord[]) this.items;
        for (int i = 0; i < items.length; i++)
            if (items[i].code.equals(code))
                return items[i];
        return new CurrencyRecord();
    }

    /**
     * The second currency that rates are shown in ("currencySecondGUID").
     */
    public CurrencyRecord getRateCurrency()
    {
        // currencySecondGUID is read on each call, so a change in AppOptions shows on the next
        // call; a miss yields a new record.
        return findItemByCode(AppOptions.currencySecondGUID);
    }
}
