/*
 * Plain holder for an account's name, code, balance, debit and credit.
 */
package acc.db.accapp;

public final class AmountTotals {
	public String name, code;
	public double balance, debit, credit;

}
