/*
 * Groups five RowViewHolder references in fixed slots, named first through fifth.
 */
package acc.db.accapp;

public final class HolderSet {
    public RowViewHolder first;
    public RowViewHolder second;
    public RowViewHolder third;
    public RowViewHolder fourth;
    public RowViewHolder fifth;
}
