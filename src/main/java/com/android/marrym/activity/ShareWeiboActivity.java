/*
 * Shares a link card to Sina Weibo and closes once the Weibo client answers or the user comes back
 * without an answer. onCreate calls initData, which creates the share API with an app key, reads
 * the share text, title and URL from the intent extras, and registers the app. It then calls share
 * to send one multi-part message. The client's result arrives through onNewIntent, which hands it
 * to handleWeiboResponse so that onResponse is called. isShareDone and hasResumed let onResume
 * tell the first resume after onCreate from a later return.
 */
package com.android.marrym.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.android.marrym.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class ShareWeiboActivity extends Activity implements IWeiboHandler.Response {

    /** 微博分享接口实例 */
    public static IWeiboShareAPI  mWeiboShareAPI = null;
    private boolean isShareDone;
    // Set by the first onResume, the one that follows onCreate.
    private boolean hasResumed;
    private Bundle savedInstanceState = null;
    private String shareUrl,shareTitle,shareContent,shareImageUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so initData can tell a fresh start from a recreation.
        this.savedInstanceState = savedInstanceState; 
        initData();
    }

    private void initData(){
        //创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
        if(getIntent() == null){
        	finish();
        }
        
        shareContent = getIntent().getStringExtra("shareContent");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareImageUrl = getIntent().getStringExtra("shareImageUrl");
        
        // 注册到新浪微博
        mWeiboShareAPI.registerApp();

        //当 Activity 被重新初始化时，
        //需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
        share();
    }
    
    private void share(){
    	// The message has three parts, a web card, a text part and an image, and both pictures
    	// come from the same bundled drawable.
    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
        WebpageObject webpageObject = new WebpageObject();
        // A fresh GUID identifies the web object on each share.
        webpageObject.identify = Utility.generateGUID();
        // The web card shows shareTitle as its title and shareContent as its description. The text
        // part repeats shareContent.
        webpageObject.title = shareTitle;
        webpageObject.description = shareContent;
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.marrym);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        webpageObject.setThumbImage(bitmap);
        // Tapping the card opens shareUrl.
        webpageObject.actionUrl = shareUrl;
        webpageObject.defaultText = "哈哈哈";
        weiboMessage.mediaObject = webpageObject;
        
        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        weiboMessage.textObject = textObject;
        
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The result does not come from this call; it comes back later through onNewIntent.
        mWeiboShareAPI.sendRequest(this, request);
    }
    
    /**
     * @see {@link Activity#onNewIntent}
     * 微博客户端回调接收请求
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果，收到后关闭当前页面。
     * 
     * @param baseResponse 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
    	
    	// Any response closes the page, whatever result it reports; the flag marks the share as
    	// answered so onResume does not treat the page as abandoned.
    	isShareDone = true;//标识分享完毕
    	finish();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// onResume also runs right after onCreate, while the share is being handed over; only a
    	// later return to this page before onResponse closes it.
    	if(!isShareDone && hasResumed){//尚未收到分享回调时关闭当前页面
    		finish();
    	}
    	// Set after the check, so the first resume always passes through without closing the page.
    	hasResumed = true;
    }

}
