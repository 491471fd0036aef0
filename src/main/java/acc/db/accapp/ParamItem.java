package acc.db.accapp;

import java.io.Serializable;

/**
 * Public fields with no defaults; extra and value accept any Serializable.
 */
public final class ParamItem {
    public String key;
    public String name;
    public String description;
    public Serializable extra;
    public Serializable value;
}
