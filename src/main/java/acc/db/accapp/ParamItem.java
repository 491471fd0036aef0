package acc.db.accapp;

import java.io.Serializable;

/**
 * Public fields with no defaults; extra and value accept any Serializable. The out/in bill
 * fields carry a store's settlement bills (ListMaterials).
 */
public final class ParamItem {
    public String key;
    public String name;
    public String description;
    public Serializable extra;
    public Serializable value;
    public String outBillGuid;
    public String inBillGuid;
    public Serializable outItems;
    public Serializable inItems;
}
