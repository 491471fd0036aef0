package acc.db.accapp;

/**
 * Base of the single-line voucher screen (BondsSmart): a bond screen whose record is one account
 * against one counter account, saved through SaveThread.
 */
public abstract class BasePosActivity extends BondActivity {
}
