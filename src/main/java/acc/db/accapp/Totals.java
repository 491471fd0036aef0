/*
 * Holds low and high doubles, both zero; the int argument is ignored.
 */
package acc.db.accapp;

public final class Totals
{

    public double low = 0;
    public double high = 0;

    public Totals()
    {

    }

    public Totals(int ignored)
    {

    }

}
