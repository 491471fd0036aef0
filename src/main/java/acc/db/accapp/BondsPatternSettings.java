package acc.db.accapp;

/**
 * Settings of one bond pattern (a BondsPatterns row) for the voucher and journal screens: Bonds
 * and BondsSmart fill it from the pattern row, BondActivity starts it with its defaults, and
 * JournalLineAdapter takes its column flags and row colours from it. A screen without a pattern
 * (EntryBonds) keeps the defaults: both sides, notes and currency shown, colours -1 (none).
 */
public final class BondsPatternSettings {
	public String name = "";
	public String guid = "00000000-0000-0000-0000-000000000000";
	public int patternType = 0;
	public int color1 = -1, color2 = -1;
	public int printerIndex = -1, reportIndex = -1;
	public double currencyRate = 1.0d;

	// BondsPatterns columns (Bonds.onCreate, BondsSmart.onCreate)
	public boolean isFieldDebit = true, isFieldCredit = true, isFieldNotes = true,
		isFieldCurrency = true, isFieldTie, isFieldVatValue, isFieldVatRate, isCalVat,
		isReadOnlyVat, isCostCenter, isCostAccBoth, isForceCostCenter, isShowNumberRegester,
		isMandatoryNumberRegester, isEntryEachItem, isAllowModifiedDate, isAutoPostingAccounts,
		isDeleteFinal, isNotChangeAccount, isShowAccInfo, isShowUserOnlyBonds;
	public String defAccGuid = "00000000-0000-0000-0000-000000000000",
		defAccFaceGuid = "00000000-0000-0000-0000-000000000000",
		defCostGuid = "00000000-0000-0000-0000-000000000000",
		defVatAccGuid = "00000000-0000-0000-0000-000000000000",
		defCurrencyGuid = "00000000-0000-0000-0000-000000000000",
		defaultBranchGuid = "00000000-0000-0000-0000-000000000000";

	// screen options (BondActivity defaults, EntryBonds permissions, JournalLineAdapter columns)
	public boolean showCode = true, enabled = true, readOnly, hideAccount, showDate, showBranch,
		showContraAccount, showPaymentTerms, showCustomer, generateEntry, autoPost, autoPrint,
		printAfterSave, allowEdit, lockDate, lockCurrency, isReceipt, isPayment,
		recycleEnabled = true, reportAllowed, showAll, editAll;
}
