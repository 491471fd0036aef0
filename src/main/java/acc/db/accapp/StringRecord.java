/*
 * Four public string fields, each null until set, with no behavior.
 */
package acc.db.accapp;

public final class StringRecord {	
	
    public String first;

    public String second;

    public String third;

    public String fourth;

}
