/*
 * Shares a web link through the Umeng social SDK to QQ, Qzone, WeChat chat or WeChat Moments,
 * after checking that the matching app is installed, and hands Weibo shares to a separate
 * activity. The platform string picks a SHARE_MEDIA value; a missing app shows a toast and skips
 * the share. The three install checks each scan the installed package list for one fixed package
 * name.
 */
package com.android.marrym.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.android.marrym.activity.ShareWeiboActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

/**
 * 用友盟来做分享功能
 */
public class UShareUtil {


    /**
     * The context must be an Activity, because ShareAction is built from it by a cast; the web
     * object with title, thumbnail and description is built before the platform is known, and the
     * Weibo path does not use it.
     */
    public static void share(final Context context, String platform,String shareContent,String shareTitle, String shareUrl, String bitmapUrl){


        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(shareTitle);
        umWeb.setThumb(new UMImage(context,bitmapUrl));
        umWeb.setDescription(shareContent);
        // Defaults to QQ with availability true, so a platform string matching none of the names
        // below still goes to QQ without an install check.
        SHARE_MEDIA platformMedia = SHARE_MEDIA.QQ;
        // Kept as the strings "true" and "false" and tested with equals at the end; any branch
        // that finds the app missing sets "false".
        String available = "true";
        // Platform names are matched ignoring case, so "QQ" and "qq" take the same branch.
        if("qq".equalsIgnoreCase(platform)){
            platformMedia = SHARE_MEDIA.QQ;
            if(!isQQClientAvailable(context)){
                available = "false";
                Toast.makeText(context, "尚未安装qq", Toast.LENGTH_SHORT).show();
            }
        }else if("qzone".equalsIgnoreCase(platform)){
            platformMedia = SHARE_MEDIA.QZONE;
            if(!isQQClientAvailable(context)){
                available = "false";
                Toast.makeText(context, "尚未安装qq", Toast.LENGTH_SHORT).show();
            }
        }else if("friends".equalsIgnoreCase(platform)){
            platformMedia = SHARE_MEDIA.WEIXIN;
            if(!isWeixinAvailable(context)){
                available = "false";
                Toast.makeText(context, "尚未安装微信", Toast.LENGTH_SHORT).show();
            }
        }else if("moments".equalsIgnoreCase(platform)){
            platformMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            if(!isWeixinAvailable(context)){
                available = "false";
                Toast.makeText(context, "尚未安装微信", Toast.LENGTH_SHORT).show();
            }
        }else if("weibo".equalsIgnoreCase(platform)){
            // Weibo leaves through its own activity: the four share values travel as intent extras
            // under the keys shareContent, shareTitle, shareUrl and shareImageUrl, and the early
            // return skips the Umeng share.
            if(!isSinaAvailable(context)){
                available = "false";
                Toast.makeText(context, "尚未安装新浪微博", Toast.LENGTH_SHORT).show();
            }else{
                // 微博分享交给ShareWeiboActivity处理
                Intent intent = new Intent(context,ShareWeiboActivity.class);
                intent.putExtra("shareContent",shareContent);
                intent.putExtra("shareTitle",shareTitle);
                intent.putExtra("shareUrl",shareUrl);
                intent.putExtra("shareImageUrl",bitmapUrl);
                context.startActivity(intent);
                return;
            }
        }
        // The callback reports success, error with the throwable's message, and cancel as long
        // toasts; onStart does nothing.
        if("true".equals(available)){
            new ShareAction((Activity) context).withMedia(umWeb)
                    .setPlatform(platformMedia)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            Toast.makeText(context,"成功了",Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Toast.makeText(context,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            Toast.makeText(context,"取消了",Toast.LENGTH_LONG).show();
                        }
                    }).share();
        }
    }

    /**
     * 判断微信是否可用
     * @param context
     * @return
     */
    public static boolean isWeixinAvailable(Context context) {
        // Returns true at the first installed package whose name equals the WeChat package; a null
        // list or no match gives false. getInstalledPackages with flag 0 requests no extra package
        // details.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断QQ是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // Same scan as isWeixinAvailable, matching the QQ package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 判断新浪是否存在
     *
     * @param context
     * @return
     */
    public static boolean isSinaAvailable(Context context) {
        // Same scan again, matching the Weibo package name.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }
}
