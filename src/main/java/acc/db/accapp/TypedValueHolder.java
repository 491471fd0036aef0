package acc.db.accapp;

import java.io.Serializable;

public final class TypedValueHolder {

    public int typedValue;
    public Serializable typedFirst;
    public Serializable typedSecond;
    public Serializable typedThird;

    /**
     * Mode 1 sets the three values to empty strings. Any other mode leaves them null, and
     * typedValue is 0 either way.
     */
    public TypedValueHolder(int mode){

        switch (mode){
            case 1: {

                this.typedValue = 0;
                this.typedFirst = "";
                this.typedSecond = "";
                this.typedThird = "";

                break;
            }
            default: {

                this.typedValue = 0;

                break;
            }
        }

    }

}
