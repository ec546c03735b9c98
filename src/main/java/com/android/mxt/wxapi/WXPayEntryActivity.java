/*
 * Receives WeChat SDK callbacks. It creates an IWXAPI with the app id from SystemNative and hands
 * the launching intent, and any later intent, to handleIntent, which reports back through onReq or
 * onResp. Pay responses are turned into PayMessage events on the app's event bus, and then the
 * activity finishes.
 */
package com.android.mxt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.model.message.PayMessage;

import com.android.mxt.App;
import com.android.mxt.otto.OttoPayEnum;
import com.android.mxt.so.SystemNative;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, SystemNative.getWxAppId(this));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one before the SDK processes
        // it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture)
    {
    }

    @Override
    public void onReq(BaseReq req)
    {
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Only pay responses are handled; for any other type, finish is not called here.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            // errCode 0 is posted as success with extData, -2 as cancel, and any other code as
            // failure, with the code attached to both cancel and failure.
            if (resp.errCode == 0)
            {
                PayResp payResp = (PayResp) resp;

                App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_WX_SUCCESS, payResp.extData));  // 微信支付成功
            } else if (resp.errCode == -2)
            {
                App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_WX_CANCEL, resp.errCode)); // 微信支付取消
            } else
            {
                App.getEventBus().post(new PayMessage(OttoPayEnum.PAY_WX_FAIL, resp.errCode)); // 微信支付失败
            }

            // Closes the activity once a pay result has been posted.
            finish();
        }
    }
}
