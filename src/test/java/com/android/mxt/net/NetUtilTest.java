/*
 * Runs NetUtil requests of each kind against an MxtServer in the same process and checks which
 * Callback method is reached and with what. The server is started once for the whole class. Before
 * every test, setUp puts its port into the "mxt.api" system property and then calls NetUtil.init
 * again with the Robolectric application. send turns the asynchronous call into a blocking one:
 * the callbacks fill an Outcome, and the test thread polls it while idling the main looper.
 * assertRefused treats a refusal as an onOther call carrying CODE_REFUSED and no data.
 */
package com.android.mxt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.net.api.ActivateRequest;
import app.net.api.ActivateResponse;
import app.net.api.AddComplaintRequest;
import app.net.api.AliOrderResponse;
import app.net.api.AliPayCheckRequest;
import app.net.api.ComplaintListRequest;
import app.net.api.ComplaintListResponse;
import app.net.api.CreateAliOrderRequest;
import app.net.api.CreateWxOrderRequest;
import app.net.api.FindVipLicenseRequest;
import app.net.api.LicenseResponse;
import app.net.api.LoginCodeRequest;
import app.net.api.LoginCodeResponse;
import app.net.api.ObjectResponse;
import app.net.api.PayOrderResponse;
import app.net.api.VipDetailRequest;
import app.net.api.VipDetailResponse;
import app.net.api.VipLicenseResponse;
import app.net.api.VipPlanRequest;
import app.net.api.VipPlanResponse;
import app.net.api.WxOrderResponse;
import app.net.api.WxPayCheckRequest;
import app.util.CryptoUtils;

import com.android.mxt.beans.Kv;
import com.android.mxt.so.SystemNative;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.HashMap;

import stubs.server.MxtServer;

/**
 * NetUtil against the server stand-in started in-process. A plain Application keeps App's other
 * start-up work out; NetUtil.init is called as App.onCreate calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetUtilTest {

    /**
     * Shared by every test in the class. It is created with port 0, and the port actually used is
     * read back with getPort.
     */
    private static MxtServer server;

    /** What reached the Callback: "success", "other" or "error", and the response or exception. */
    static class Outcome {
        /**
         * Stays null until a callback fires, and send's polling loop stops on that.
         */
        String kind;
        Object value;
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MxtServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // This is reset before each test because serverDownReachesOnError points the property at
        // port 1, which must not carry into the next test.
        System.setProperty("mxt.api", "http://127.0.0.1:" + server.getPort());
        NetUtil.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Blocks for up to 500 rounds of 10 ms, about 5 s, until one callback has recorded. On
     * timeout, kind is still null, so the caller's assertEquals on kind fails.
     */
    private static <T extends BaseResponse> Outcome send(BaseRequest request, Class<T> responseClass) throws InterruptedException {
        final Outcome outcome = new Outcome();
        NetUtil.sendAsyncRequest(request, responseClass, new Callback<T>() {
            @Override
            public void onSuccess(BaseRequest request, T res) {
                set("success", res);
            }

            @Override
            public void onOther(BaseRequest request, T res) {
                set("other", res);
            }

            @Override
            public void OnError(BaseRequest request, Exception e) {
                set("error", e);
            }

            private void set(String kind, Object value) {
                // Every callback must arrive on the main looper's thread. Under Robolectric that
                // is the test thread, so it only runs when the loop below calls idle().
                assertTrue(Looper.getMainLooper().isCurrentThread());
                outcome.kind = kind;
                outcome.value = value;
            }
        });
        // The sleep gives NetUtil's background work time to finish. idle() then runs whatever it
        // posted to the main looper.
        for (int i = 0; i < 500 && outcome.kind == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    /**
     * Arguments alternate key and value, so params("oaidHash", "h1") gives {oaidHash=h1}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static HashMap<String, Object> params(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void assertRefused(Outcome outcome) {
        assertEquals("other", outcome.kind);
        // A refusal is a well-formed response delivered through onOther, not OnError. Its code
        // equals CODE_REFUSED and its data is null.
        assertEquals(MxtServer.CODE_REFUSED, ((BaseResponse) outcome.value).getCode());
        assertNull(((BaseResponse) outcome.value).getData());
    }

    @Test
    public void getAndPostRoundTrip() throws Exception {
        Outcome plans = send(new VipPlanRequest(), VipPlanResponse.class);
        assertEquals("success", plans.kind);
        // The server answers the plan request with exactly three plans.
        assertEquals(3, ((VipPlanResponse) plans.value).getData().size());

        Outcome added = send(new AddComplaintRequest(params("oaidHash", "h1", "dicCode", "FB_BUG",
                "complaintDesc", "it broke", "concatInfo", "me")), ObjectResponse.class);
        assertEquals("success", added.kind);
        // Lists complaints for the same oaidHash as the one just added. This relies on the server
        // keeping the complaint between requests, and only the first entry is checked.
        Outcome list = send(new ComplaintListRequest(params("oaidHash", "h1")), ComplaintListResponse.class);
        assertEquals("success", list.kind);
        assertEquals("it broke", ((ComplaintListResponse) list.value).getData().get(0).getComplaintDesc());
    }

    @Test
    public void ordersAreCreatedButChecksAnswerUnpaid() throws Exception {
        HashMap<String, Object> order = params("oaidHash", "h1", "vipPlanId", 2, "fingerprint", "f");
        Outcome wx = send(new CreateWxOrderRequest(order), WxOrderResponse.class);
        assertEquals("success", wx.kind);
        // The order id from the creation response goes straight into the check request, which must
        // still answer unpaid.
        String wxOrderId = ((WxOrderResponse) wx.value).getData().getOutTradeNo();
        assertRefused(send(new WxPayCheckRequest(params("orderId", wxOrderId, "fingerprint", "f")), VipLicenseResponse.class));

        Outcome ali = send(new CreateAliOrderRequest(order), AliOrderResponse.class);
        assertEquals("success", ali.kind);
        // Keeps only the value after a leading "out_trade_no=" up to the first '&'. For example,
        // "out_trade_no=MXT9&a=b" becomes "MXT9". A string without that prefix is left unchanged.
        String aliOrderId = ((AliOrderResponse) ali.value).getData().replaceAll("^out_trade_no=([^&]*).*", "$1");
        // The same id is sent as both orderId and outTradeNo.
        assertRefused(send(new AliPayCheckRequest(params("orderId", aliOrderId, "outTradeNo", aliOrderId)), LicenseResponse.class));
    }

    @Test
    public void licenceEndpointsRefuse() throws Exception {
        assertRefused(send(new FindVipLicenseRequest(params("orderId", "MXT1", "oaidHash", "h1", "fingerprint", "f")),
                PayOrderResponse.class));
        assertRefused(send(new ActivateRequest(params("fingerprint", "f", "oaidHash", "h1", "activateCode", "ABC")),
                ActivateResponse.class));
        assertRefused(send(new VipDetailRequest(params("oaidHash", "h1", "orderId", "MXT1")), VipDetailResponse.class));
    }

    @Test
    public void loginCodeAnswersThePinOnlyForTheRightForgetCode() throws Exception {
        // The login key as RegisterFragment writes it and ForgetActivity sends it.
        Kv kv = new Kv();
        kv.setKey("my forget code");
        kv.setValue("2580");
        // The Kv is serialised to JSON and its bytes are encrypted with the key from
        // SystemNative.getPublicKey. The server must get "my forget code" back out of it to match
        // against forgetCode.
        String loginKey = CryptoUtils.encrypt(new Gson().toJson(kv).getBytes(),
                SystemNative.getPublicKey(RuntimeEnvironment.getApplication()));

        Outcome right = send(new LoginCodeRequest(params("oaidHash", "h1", "forgetCode", "my forget code",
                "loginKey", loginKey)), LoginCodeResponse.class);
        assertEquals("success", right.kind);
        // With the matching forgetCode, the value stored in the Kv ("2580") comes back as the
        // response data.
        assertEquals("2580", ((LoginCodeResponse) right.value).getData());
        // The loginKey is the same, but the forgetCode differs from the Kv key, so the request is
        // refused.
        assertRefused(send(new LoginCodeRequest(params("oaidHash", "h1", "forgetCode", "wrong",
                "loginKey", loginKey)), LoginCodeResponse.class));
    }

    @Test
    public void serverDownReachesOnError() throws Exception {
        // Nothing is expected to listen on loopback port 1. The property changes after setUp's
        // init, and the test expects this request to follow it and to fail with an IOException
        // through OnError.
        System.setProperty("mxt.api", "http://127.0.0.1:1");
        Outcome outcome = send(new VipPlanRequest(), VipPlanResponse.class);
        assertEquals("error", outcome.kind);
        assertTrue(outcome.value instanceof IOException);
    }
}
