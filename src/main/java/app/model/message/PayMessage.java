/*
 * Carries a payment event: an OttoPayEnum type plus either a text or a numeric status.
 */
package app.model.message;

import com.android.mxt.otto.OttoPayEnum;

public class PayMessage {
    public OttoPayEnum type;

    //传递过来的文字
    public String text;
    //传递过来的状态码
    public int status;

    public PayMessage() {
    }

    /**
     * Each two-argument constructor sets only one payload, so the other stays null (text) or 0
     * (status).
     */
    public PayMessage(OttoPayEnum type, String text) {
        this.type = type;
        this.text = text;
    }

    public PayMessage(OttoPayEnum type, int status) {
        this.type = type;
        this.status = status;
    }

    public String getText() {
        return this.text;
    }

    public OttoPayEnum getType() {
        return type;
    }
}
