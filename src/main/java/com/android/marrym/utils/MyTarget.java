/*
 * Acts as a Picasso target that turns each loaded bitmap into a square and places it in the given
 * ImageView. The square is cut from the horizontal middle of wide images and from the top of tall
 * ones, then scaled up when its side is under the requested width.
 */
package com.android.marrym.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MyTarget implements Target {
    private ImageView mIvPhoto;
    private int width;
    private int height;

    public MyTarget(ImageView mIvPhoto, int width, int height) {
        this.mIvPhoto = mIvPhoto;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null) {
            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int newWidth;
                //此处这样设置是为了在调用图片的时候，不用在管服务器返回的宽高，直接在MyTarget这边将图片切成正方形传递给ImageView
                //当然传过来的图片如果不够的话，会先放大成你指定的大小再切割
                // The square side is the shorter edge. For example, an 800x600 bitmap gives 600.
                if (w > h) {
                    newWidth = h;
                } else {
                    newWidth = w;
                }
                if (newWidth < width) {//如果图片截取后小于传过来的宽高，就放大方便前面调用的时候不模糊

                    // Scaling is applied inside createBitmap, so the result side is newWidth times
                    // scale, equal to width; e.g. a 400x300 bitmap with width 600 gives newWidth
                    // 300, scale 2.0, x offset 50 and a 600x600 output.
                    float scale = (float) width / newWidth; //算出放大倍数

                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale); //建立矩阵
                    //截取
                    int x = 0;

                    if (w > h) {
                        x = (w - h) / 2;
                    }

                    Bitmap updateBitmap = Bitmap.createBitmap(bitmap, x, 0, newWidth, newWidth, matrix, true);
                    mIvPhoto.setImageBitmap(updateBitmap);
                } else { //如果比传过来的宽高要大，就直接截取大小
                    // Without scaling the crop keeps its own size, e.g. a 1000x800 bitmap with
                    // width 500 yields an 800x800 square starting at x 100.
                    int x = 0;

                    if (w > h) {
                        x = (w - h) / 2;
                    }
                    Bitmap updateBitmap = Bitmap.createBitmap(bitmap, x, 0, newWidth, newWidth);
                    mIvPhoto.setImageBitmap(updateBitmap);

                }
            } catch (OutOfMemoryError oom) {
                // On out-of-memory the source bitmap is recycled and the ImageView is left
                // unchanged.
                if (bitmap != null && !bitmap.isRecycled()) {

                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
