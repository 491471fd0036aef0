/*
 * Enumerates three sizes, declared in the order Small, Medium, Large.
 */
package acc.db.accapp;

public enum Size
{
    Small,
    Medium,
    Large
}
