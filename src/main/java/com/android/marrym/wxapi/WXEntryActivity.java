/*
 * Takes WeChat SDK callbacks and turns each result into a toast or an in-app broadcast. Both
 * lifecycle entry points pass their intent to the IWXAPI, which calls onResp. onResp sends success
 * to handleSuccess, shows a toast on user cancel, then finishes. Login and bind authorizations
 * both reach handleLogin, which broadcasts the code.
 */
package com.android.marrym.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.utils.ConstDefine;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery, since a reused instance
		// receives new results here rather than in onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    System.out.println("===WXEntryActivity回调到微信支付界面===");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
		    handleSuccess(resp);
			break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
	        // The same cancel code covers payment and authorization, so the request type picks the
	        // toast.
	        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
	            Toast.makeText(this, R.string.wx_pay_fail_tip, Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(this, R.string.user_cancel_authorization_tip, Toast.LENGTH_SHORT).show();
	        }
	        break;
		default:
			break;
		}
		finish();
	}
	private void handleSuccess(BaseResp resp) {
	    if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handlePay();
        } else {
            // Any successful response that is not a payment is cast to SendAuth.Resp, so only
            // authorization responses may reach here. A state matching neither constant sends
            // nothing.
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            String code = sendResp.code;
            String state = sendResp.state;
            if(ConstDefine.WX_LOGIN_STATE.equals(state)) {
                handleLogin(code);
            } else if(ConstDefine.WX_BIND_STATE.equals(state)){
                handleLogin(code);
            }
        }
	}

    private void handlePay() {
    }
	
	private void handleLogin(String code) {
	    Intent intent = new Intent(ConstDefine.ACTION_WX_AUTH_COMPLETE);
        // setPackage limits delivery to receivers in this app, and the code travels under the
        // extra key "code".
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        intent.putExtras(bundle);
        sendBroadcast(intent);
	}
}
