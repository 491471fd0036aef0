package acc.db.accapp;

/**
 * One permission row of the users card (UserPowerAdapter): the permission key with its number,
 * title and description, and the five rights stored in UserPower (1 allowed, 0 refused).
 */
public final class CardItem {
    public String keyName = "";
    public int number;
    public String title = "";
    public String description = "";
    public int viewPower;
    public int addPower;
    public int modifiedPower;
    public int deletePower;
    public int browsePower;
}
