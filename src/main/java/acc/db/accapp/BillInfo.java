package acc.db.accapp;

import java.io.Serializable;

/**
 * The rows one home-screen panel shows (PartViewAdder): parallel titles and values (String[]),
 * their widths (int[]), and how many rows there are.
 */
public final class BillInfo {
    public Serializable titles;
    public Serializable values;
    public Serializable widths;
    public int count;
}
