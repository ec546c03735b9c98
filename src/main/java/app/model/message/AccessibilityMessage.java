/*
 * Carries one accessibility event as a plain mutable holder, pairing an OttoAccessibilityEnum type
 * with optional text.
 */
package app.model.message;

import com.android.mxt.otto.OttoAccessibilityEnum;

/**
 * Accessibility
 */
public class AccessibilityMessage {
    public OttoAccessibilityEnum type;

    //传递过来的文字
    public String text;

    /**
     * Leaves both type and text null until they are assigned.
     */
    public AccessibilityMessage() {
    }

    public AccessibilityMessage(OttoAccessibilityEnum type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public OttoAccessibilityEnum getType() {
        return type;
    }
}
