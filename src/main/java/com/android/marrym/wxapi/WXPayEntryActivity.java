/*
 * Handles WeChat SDK results delivered to the payment callback activity. The IWXAPI built in
 * onCreate parses each incoming intent, whether it arrives through onCreate or onNewIntent, and
 * calls onResp, which branches on the error code. handleLogin relays authorization successes
 * carrying the login or bind state as a broadcast limited to this package, holding the
 * authorization code.
 */
package com.android.marrym.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.utils.CommonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Callback target for payment results. It dismisses the progress dialog and finishes on every
 * result.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Log tag used only for the error-code line in onResp.
	 */
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this result, not the one that
		// first started the activity.
		setIntent(intent);
    	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Every result closes the paying dialog, whatever its code.
		CommonUtils.dismissProgressDialog(this);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
		    handleSuccess(resp);
			break;
	    case BaseResp.ErrCode.ERR_USER_CANCEL:
	        CommonUtils.dismissProgressDialog(this);
            // A cancel carries the same code for payment and authorization, so the response type
            // selects the message.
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
        CommonUtils.dismissProgressDialog(this);
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            CommonUtils.dismissProgressDialog(this);
        } else {
            // Non-payment successes are taken to be authorization responses, and only those may
            // reach this cast. Only the two state strings below lead to a broadcast.
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            String code = sendResp.code;
            String state = sendResp.state;
            if("wechat_android_marrym_login".equals(state)) {
                handleLogin(code);
            } else if("wechat_android_marrym_bind".equals(state)){
                handleLogin(code);
            }
        }
    }
    private void handleLogin(String code) {
        // Receivers must register for this exact action string and read the code from the "code"
        // extra.
        Intent intent = new Intent("com.android.marrym.ACTION_AUTH_COMPLETE");
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
