package app.core.main.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in of the app's Alipay wrapper (the Alipay SDK is not served): nothing is paid. It takes
 * the order string the server made ("out_trade_no=...&..."), pays nothing and hands the order back
 * unpaid, so the app asks the server, whose check answers that the order is not paid.
 */
public class OrderHelper {

    private static final OrderHelper INSTANCE = new OrderHelper();

    public static OrderHelper getInstance() {
        return INSTANCE;
    }

    public void request(Activity activity, final String orderData, final OrderCallback callback) {
        callback.start();
        final String outTradeNo = Uri.parse("?" + orderData).getQueryParameter("out_trade_no");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete();
                if (TextUtils.isEmpty(outTradeNo)) {
                    callback.onFail("order without out_trade_no");
                } else {
                    // No trade was made, so the order is handed back under its own number, unpaid.
                    callback.onSuccess(outTradeNo, outTradeNo, orderData);
                }
            }
        });
    }

    public interface OrderCallback {
        void start();

        void onComplete();

        void onSuccess(String outTradeNo, String orderId, String orderString);

        void onFail(String errorInfo);
    }
}
