/*
 * Single-method listener that is handed a TextValue holder.
 */
package ads;

public interface TextValueCallback {
    void onTextValue(TextValue value);
}
