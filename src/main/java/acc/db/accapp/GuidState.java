/*
 * Mutable holder for thirteen GUID strings and a counter. Every GUID starts equal to guid1's
 * initial all-zero string, and the counter starts at 0. The fields are public and unsynchronized.
 */
package acc.db.accapp;

public final class GuidState {

    public String guid1 = "00000000-0000-0000-0000-000000000000";
    public String guid2 = guid1;
    public String guid3 = guid1;
    public String guid4 = guid1;
    public String guid5 = guid1;
    public String guid6 = guid1;
    public String guid7 = guid1;
    public String guid8 = guid1;
    public String guid9 = guid1;
    public String guid10 = guid1;
    public String guid11 = guid1;
    public String guid12 = guid1;
    public String guid13 = guid1;
    public int counter = 0;

}
