/*
 * Binds a list of FollowBean entries to rows of the item_follow layout, recycling row views
 * through a ViewHolder stored in each view's tag. Each getView call fills the holder's text views
 * from the bean and starts a Picasso load of the avatar into the holder's Target, which crops it
 * to a circle before showing it. The list and context fields come from the ListAdapter base class.
 */
package com.android.marrym.meet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.meet.bean.FollowBean;
import com.android.marrym.utils.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class FollowAdapter extends ListAdapter
{

    public FollowAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        // A new row is built and its child views looked up only when there is nothing to recycle;
        // a recycled row reuses the holder set as its tag below, so setTag must run before the
        // view is returned.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = super.getView(position, convertView, parent);

            initView(convertView, holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every list element must be a FollowBean, or this cast throws ClassCastException.
        FollowBean followBean = (FollowBean) list.get(position);
        displayView(followBean, holder);
        return convertView;
    }

    private void displayView(FollowBean followBean, final ViewHolder holder) {
        holder.tv_name.setText(followBean.getNickname()); //名字
        holder.tv_location.setText(followBean.getWorkingcity()); //地点
        holder.tv_height.setText(followBean.getHeight());//身高
        holder.tv_age.setText(followBean.getAge());//年龄
        holder.tv_last_login_time.setText(followBean.getTime());//最后登录时间

        // The avatar goes into a Target so the bitmap can be cropped to a circle before it is
        // shown. On failure nothing is set, and the row keeps whatever image it had. The row's
        // holder keeps its one Target, so the loader can't drop it, and a new load into it
        // cancels the row's earlier one.
        if (holder.avatarTarget == null) {
            holder.avatarTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The 70 dp value is passed through CommonUtils.dip2px with the context, and
                    // the result is the size given to createCircleBitmap before the bitmap
                    // replaces the row's avatar.
                    int width = CommonUtils.dip2px(context, 70.0F);
                    bitmap = CommonUtils.createCircleBitmap(bitmap, width);
                    holder.iv_avatar.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }
            };
        }
        // This runs on every bind, including when a recycled row is rebound to a new position, so
        // the current bean's avatar decides what ends up in iv_avatar.
        Picasso.with(context).load(followBean.getAvatar()).into(holder.avatarTarget);
    }

    private void initView(View convertView, ViewHolder holder) {
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);//名字
        holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);//地点
        holder.tv_height = (TextView) convertView.findViewById(R.id.tv_height);//身高
        holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);//年龄
        holder.tv_last_login_time = (TextView) convertView.findViewById(R.id.tv_last_login_time);//最后登录时间

        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);//头像
        holder.iv_follow = (ImageView) convertView.findViewById(R.id.iv_follow);//关注图标
    }

    @Override
    public int inflate() {
        // The layout resource id handed to the base ListAdapter for this adapter's rows.
        return R.layout.item_follow;
    }

    /**
     * One holder per row view, kept in the view's tag; avatarTarget is created on the first bind
     * and then reused for as long as that row lives.
     */
    class ViewHolder {
        public TextView tv_name;
        public TextView tv_location;
        public TextView tv_height;
        public TextView tv_age;
        public TextView tv_last_login_time;

        public ImageView iv_avatar;
        public ImageView iv_follow;
        public Target avatarTarget;
    }
}
