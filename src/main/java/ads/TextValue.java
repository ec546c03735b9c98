/*
 * Mutable holder for a single string, passed to TextValueCallback listeners.
 */
package ads;

public class TextValue {
    public String value;

    public void setValue(String value) {
        this.value = value;
    }
}
