/*
 * Three outcomes of opening the database: recovery, open, or error.
 */
package acc.db.accapp;

public enum DbOpenState
{
    Recovery,
    Open,
    Error;
}
