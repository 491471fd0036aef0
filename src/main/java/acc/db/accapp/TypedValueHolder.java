/*
 * Holds a kind code and three serializable values. Mode 1 starts all three as empty strings, while
 * any other mode leaves them null; kind starts at 0 either way.
 */
package acc.db.accapp;

import java.io.Serializable;

public final class TypedValueHolder {

    public int kind;
    public Serializable first;
    public Serializable second;
    public Serializable third;

    public TypedValueHolder(int mode){

        switch (mode){
            case 1: {

                this.kind = 0;
                this.first = "";
                this.second = "";
                this.third = "";

                break;
            }
            default: {

                this.kind = 0;

                break;
            }
        }

    }

}
