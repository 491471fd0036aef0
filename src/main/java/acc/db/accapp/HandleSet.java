package acc.db.accapp;

/**
 * Holds ten RowViewHolder references in numbered public fields, with no behaviour of its own.
 */
public final class HandleSet {
	public RowViewHolder slot1;
	public RowViewHolder slot2;
	public RowViewHolder slot3;
	public RowViewHolder slot4;
	public RowViewHolder slot5;
	public RowViewHolder slot6;

	public RowViewHolder slot7;
	public RowViewHolder slot8;
	public RowViewHolder slot9;

	public RowViewHolder slot10;
}
