/*
 * Receives the intent WeChat starts it with, either on first creation or again through
 * onNewIntent, and hands it to IWXAPI.handleIntent, which calls back onResp. A pay response goes
 * to report, which sets the result and finishes. An intent that could not be handled also ends in
 * report, with ERR_COMM.
 */
package com.norrofen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：把微信交给它的支付结果（errCode：0 成功，-1 失败，-2 取消）
 * 以 resultCode 200、extra "code" 返回给调用方，自己不发起支付。
 * 没有拿到微信的支付结果时按失败(-1)返回。支付是否到账由调用方向服务端查询。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        boolean handled;
        try {
            handled = api.handleIntent(intent, this);
        } catch (Exception e) {
            handled = false;
        }
        if (!handled) {
            report(BaseResp.ErrCode.ERR_COMM);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            report(resp.errCode);
        } else {
            // Non-pay responses finish without setResult, so the caller sees RESULT_CANCELED.
            finish();
        }
    }

    private void report(int code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(200, data);
        finish();
    }
}
