/*
 * Receives SDK callbacks from incoming intents and forwards a successful card-package choice to
 * WebViewActivity. It closes itself after every request or response.
 */
package cn.com.selvodex.work.dygapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.selvodex.work.dygapp.activity.WebViewActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调界面：选择发票返回的 cardItemList 交回网页界面（WebViewActivity 在 onResume 中传给 H5）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the one being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, errors and cancellations only close this screen.
        if (resp instanceof ChooseCardFromWXCardPackage.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // With both flags, a WebViewActivity already in the task has the screens above it
            // cleared and gets the list through onNewIntent rather than being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("cardItemList", ((ChooseCardFromWXCardPackage.Resp) resp).cardItemList);
            startActivity(intent);
        }
        finish();
    }
}
