/*
 * Static helpers used across the app. A single shared field holds the loading dialog: a show call
 * replaces it, and the dismiss call closes whichever one was shown last. The file also converts dp
 * to pixels with display metrics cached from the first call, and crops bitmaps to circles. It
 * parses JSON with fastjson, turning parse failures into null, an empty string or an empty list.
 * formatMoney renders amounts with grouping and two decimals.
 */
package com.android.marrym.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.marrym.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 公共工具类.
 */
public class CommonUtils {

	/**
	 * Only one reference is kept. If two dialogs are shown in a row, the first can no longer be
	 * dismissed through this class.
	 */
	private static ProgressDialog mProgressDialog;
    private static DisplayMetrics mDisplayMetrics;
     
    /**
     * 显示加载对话框
     * 
     * @param activity
     */
    public static void showProgressDialog(Activity activity) {
        if (!activity.isFinishing()) {
            // Not indeterminate and not cancelable, so the back key cannot close it.
            mProgressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_tip), false, false);
        }
    }
    
    /**
     * 关闭加载对话框
     * 
     * @param activity
     */
    public static void dismissProgressDialog(Activity activity) {
        // Does nothing if the activity is already finishing or no dialog is showing.
        if (!activity.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * 显示进度对话框，可以自定义提示语句
     *
     * @param activity  上下文
     * @param loadtext  提示语句
     */
    public static void showProgressDialog(Activity activity,String loadtext) {
        if (!activity.isFinishing()) {
            mProgressDialog = ProgressDialog.show(activity, "", loadtext, false, false);
        }
    }

    /**
	 * 检查手机号码是否格式正确
	 * 
	 * @param phoneNum
	 * 
	 * @return
	 */
	public static boolean isPhoneNumRegex(String phoneNum) {
		// 首位为1，第二位为3、4、5、7、8,共11位数字
		String phoneRegex = "[1][34578]\\d{9}";
		// String.matches needs the whole string to fit: a 1, then one of 3, 4, 5, 7 or 8, then
		// nine digits, 11 in all. One fixed number that the pattern rejects is also accepted. A
		// null argument throws NullPointerException.
		return phoneNum.equals("12345678911") || phoneNum.matches(phoneRegex);

	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        if (mDisplayMetrics == null) {
            // Metrics are cached from the first context and reused for every later call.
            mDisplayMetrics = context.getResources().getDisplayMetrics();
        }
        // Adding 0.5 before the cast rounds positive values to nearest. For example, 10 dp at
        // density 1.5 gives 15.5, which becomes 15, and 10.5 dp gives 16.25, which becomes 16.
        return (int) (dpValue * mDisplayMetrics.density + 0.5f);
    }
    
    
	
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text matters here.
        ClipData clip = ClipData.newPlainText(null, content);
        cmb.setPrimaryClip(clip);
	}
	
	public static void startSystemPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
	}
	
	/**
     * 创建圆形头像
     * @param source  大图
     * @param min  裁剪的正方形边长，即小圆的直径
     * @return
     */
    public static Bitmap createCircleBitmap(Bitmap source, int min) {
        final Paint paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        // The square target is ARGB_8888, so the pixels outside the circle stay transparent.
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        /**
         * 首先绘制圆形
         */
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        /**
         * 使用SRC_IN
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        /**
         * 绘制图片
         */
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect dist = new Rect(0, 0, min, min);
        // The whole source is scaled into the min-by-min square without cropping, so a non-square
        // source is stretched.
        canvas.drawBitmap(source, src, dist, paint);
        return target;
    }
    
    public static void installApk(Context context,String filePath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        try{
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){}
    }
	
    public static String getAppName(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays an empty string if the package lookup fails.
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // 获取应用信息
            ApplicationInfo applicationInfo = info.applicationInfo;
            name = (String)manager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }
    
    public static int getVersionCode(Context context, String pkgName) {  
        // Returns -1 if the package is not found or any other exception occurs.
        int versionCode = -1;  
        try {  
 			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,  
                    PackageManager.GET_CONFIGURATIONS);  
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;  
    }  
	
	/**
	 * 判断是否插入sd卡
	 * 
	 * @return
	 */
	public static boolean existSDCard(){
		// Only MEDIA_MOUNTED counts as present, so read-only media gives false.
		return android.os.Environment.getExternalStorageState().equals(
		android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 将json转换成java对象，解析失败时返回null
	 * @param json
	 * @param clz
	 * @return
	 */
	public static <T> T parseToObjectBean(String json, Class<T> clz) throws JSONException {
		T t = null;
        try{
            // Any parse failure is caught and null is returned, so the declared JSONException is
            // never thrown from here.
            t = JSON.parseObject(json, clz);
        }catch (Exception e){

        }
		return t;
	}
	
	/**
	 * 获取Json中某一Key的值
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getKeyResult(String json, String key){
		String resultKey = "";
		try {
			// Returns an empty string when parsing fails or the input is null. If the JSON parses
			// but the key is missing, getString returns null instead.
			JSONObject objJson = JSON.parseObject(json);
			resultKey = objJson.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return resultKey;
	}
	
	public static <T> List<T> parseToObjectList(String json, Class<T> clz) throws JSONException {
		List<T> object = null;
        try{
            // Each element is converted back to a string and parsed again into clz. Any failure,
            // including null input, throws away partial results and returns an empty list, never
            // null.
            JSONArray jsonArray = JSON.parseArray(json);
            Iterator<Object> it = jsonArray.iterator();
            object = new ArrayList<T>();
            while (it.hasNext()) {
            	Object obj = it.next();
            	object.add(JSON.parseObject(obj.toString(), clz));
            }
       }catch (Exception e){
    	   object = new ArrayList<T>();
       }
		return object;
	}
	//将金钱格式化显示
	public static String formatMoney(boolean isNoUnit,double money){
		String value = String.valueOf(money);
		// String.valueOf never gives null or an empty string, so in practice only zero or negative
		// amounts take this branch and become 0.00.
		if (value == null || value.length() < 1 || money <= 0) {
			return !isNoUnit ? "¥0.00" : "0.00";
		}
		DecimalFormat formater = new DecimalFormat("###,###,###.##");
		// applyPattern replaces the pattern given to the constructor. Two decimals are always
		// printed, with the default half-even rounding. For example, 1234.5 becomes 1,234.50, or
		// ¥1,234.50 with the unit.
		formater.applyPattern("###,###,##0.00");
		value = formater.format(money);
		if (value.indexOf(".") == -1) {
			if (!isNoUnit) {
				value = "¥" + value + ".00";
			}else {
				value = value + ".00";
			}
		}else{
			if (!isNoUnit) {
				value = "¥" + value;
			}
		}
		return value;
	}
}
