/*
 * Pairs an OttoEnum type with a text value in a mutable holder.
 */
package app.model.message;

import com.android.mxt.otto.OttoEnum;

public class OttoEnumMessage {
    public OttoEnum type;

    public String text;

    /**
     * Leaves both fields null until they are assigned.
     */
    public OttoEnumMessage(){
    }

    public OttoEnumMessage(OttoEnum type, String text){
        this.type = type;
        this.text = text;
    }

    public OttoEnum getType(){
        return this.type;
    }

}
