/*
 * Gives a web page methods to call: start a chat, share, or open a user's profile. message first
 * reads two permission entries from AccountUtils. A non-empty value blocks the chat and is shown
 * as a dialog on the UI thread; otherwise ChatActivity opens with a Contact.
 */
package com.android.marrym.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.marrym.activity.ChatActivity;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.entity.Contact;

/**
 * js事件绑定. setJavaScriptEnabled(true). addJavascriptInterface(new
 * AndroidJSObject(this), "android")<br>
 * JS : javascript:测试方法(参数列表)
 */
public class AndroidJSObject {
	private Context context;
	private Dialog mPermissionDialog;

	/**
	 * The context must be an Activity, because showDialog casts it in order to reach the UI thread
	 * and check isFinishing.
	 */
	public AndroidJSObject(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void message(String id, String nickName) {
		// F00006 is checked before F00008. Whichever non-empty value comes first is the text of
		// the dialog.
		String noChat = AccountUtils.getPermissionValue("F00006");
        String noTalk = AccountUtils.getPermissionValue("F00008");
        if(!TextUtils.isEmpty(noChat)){
        	showDialog(noChat);
        }else if(!TextUtils.isEmpty(noTalk)){
            showDialog(noTalk);
        }else{
        	Contact contact = new Contact();
        	contact.hxid = id;
        	contact.nickname = nickName;
        	Intent intent = new Intent(context, ChatActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("contact", contact);
        	intent.putExtras(bundle);
        	context.startActivity(intent);
        }

	}

	@JavascriptInterface
	public void share(String type, String shareContent, String shareTitle,
			String shareUrl, String shareImageUrl) {
        // Passes all five page arguments straight to UShareUtil, unchanged.
        UShareUtil.share(context, type, shareContent, shareTitle, shareUrl,
		 shareImageUrl);
	}

	@JavascriptInterface
	public void viewDetail(String id) {
		Intent intent = new Intent(context, LookUserDetailActivity.class);
		Bundle bundle = new Bundle();
		// A non-numeric id makes Integer.parseInt throw NumberFormatException, and no activity is
		// started.
		bundle.putInt("uid", Integer.parseInt(id));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	// The page calls in on its bridge thread; the dialog is made and shown on the UI thread.
	private void showDialog(final String value){
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built the first time it is needed, using that call's text, and the
				// same instance is reused afterwards.
				if (mPermissionDialog == null) {
					mPermissionDialog = MarryUtils.createPermissionDialog(context, value);
				}
				// Skipped while the activity is finishing, and while the dialog is already
				// showing, so repeated calls never stack dialogs.
				if (!((Activity) context).isFinishing() && !mPermissionDialog.isShowing()) {
					mPermissionDialog.show();
				}
			}
		});
	}

}
