/*
 * Mutable holder for one cell's position, size, text, font style flags and gravity.
 */
package acc.db.accapp;

public final class CellInfo {

	public int x;
	public int y;
	public String text;
	public int width;
	public int height;
	public boolean bold;
	public boolean italic;
	public int gravity;

}
