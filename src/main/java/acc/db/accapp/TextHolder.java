package acc.db.accapp;

public final class TextHolder
{
    public String text;
    public String label;
    public boolean flag;
}
