/*
 * Binds a feed of posts (Info) into list rows, one row per post. Each row shows the avatar, name,
 * topic tag, like count, text and time, and shows its images either in one of three single-image
 * views or in a grid. Each bind builds a fresh comment/like popup. Like and comment first check a
 * local permission gate, then post a mutual-permission request; its reply either flips the like
 * state locally or opens the input view from the callback. Delete and like replies both arrive at
 * the shared handler. That handler reads tPosition and is_thumbs_up, single fields that hold only
 * the most recent click.
 */
package com.android.marrym.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.entity.Info;
import com.android.marrym.meet.adapter.RecommendPhotoAdapter;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.commen.NoScrollListView;
import com.android.marrym.meet.commen.PhotoViewByViewPagerActivity;
import com.android.marrym.meet.commen.PopupWindowItem;
import com.android.marrym.meet.commen.PopupWindowTitle;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.ListUtils;
import com.android.marrym.utils.MarryUtils;
import com.android.marrym.utils.PicassoCircleTransform;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 */
public class TopicDetailAdapter extends BaseAdapter {
    Context context;
    /**
     * Row index recorded by the latest delete click and read when the delete reply arrives.
     */
    private int tPosition;
    /**
     * Like state of the post, copied at the moment of the like click, before praise flips it on
     * the Info. Both praise and the handler's toast read this copy rather than the Info.
     */
    private String is_thumbs_up;
    /**
     * Created on the first denied like or comment and reused after that. Its message therefore
     * stays whatever the action that created it passed in.
     */
    private Dialog mPermissionDialog;
    private List<Info> list;
    private boolean topic = false;
    /**
     * Supplies the input view opened for comments and is passed back into that view.
     */
    private RefrashListCallBack refrashListCallBack;

    /**
     * Keeps the caller's list by reference. addList and the delete handler change it in place, so
     * it must be mutable, and addList needs it to be non-null.
     */
    public TopicDetailAdapter(Context context, List<Info> list, RefrashListCallBack refrashListCallBack) {
        super();
        this.context = context;
        this.list = list;
        this.refrashListCallBack = refrashListCallBack;
    }

    /**
     * Appends to the current list. A null or empty argument changes nothing and skips the redraw.
     */
    public void addList(List<Info> list) {
        if (list == null || list.isEmpty())
            return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list. null is allowed, since getCount then reports 0.
     */
    public void setList(List<Info> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift once a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout_* attributes from the layout file
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_detail, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.text_tname = (TextView) convertView.findViewById(R.id.text_tname);
            holder.xyq_praise_view = (TextView) convertView.findViewById(R.id.xyq_praise_view);
            holder.t_time = (TextView) convertView.findViewById(R.id.tv_time);
            // 单图显示
            holder.tv_only_one = (SimpleDraweeView) convertView.findViewById(R.id.tv_only_one);
            holder.tv_only_two = (SimpleDraweeView) convertView.findViewById(R.id.tv_only_two);
            holder.tv_only_three = (SimpleDraweeView) convertView.findViewById(R.id.tv_only_three);

            // 多图显示
            holder.sg_gridview = (GridView) convertView.findViewById(R.id.sg_gridview);
            // 评论列表
            holder.xyq_comments_layout = (RelativeLayout) convertView.findViewById(R.id.xyq_comments_layout);
            holder.comments_layout = (ListView) convertView.findViewById(R.id.comments_layout);
            holder.xyq_comments_listView = (NoScrollListView) convertView.findViewById(R.id.xyq_comments_listView);

            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);

            // 评论功能
            holder.popup = (RelativeLayout) convertView.findViewById(R.id.popu);
            // The holder owns this list and shares it with its grid adapter. Later binds clear and
            // refill the same list, so one adapter per row view is enough.
            holder.imgUrls = new ArrayList<String>();
            holder.recommendPhotoAdapter = new RecommendPhotoAdapter(context, holder.imgUrls);
            holder.sg_gridview.setAdapter(holder.recommendPhotoAdapter);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Info info = list.get(position);
        // 头像
        Picasso.with(context).load(info.avatar).transform(new PicassoCircleTransform()).resize(80, 80).into(holder.headImage);
        // 姓名
        holder.tv_name.setText(info.nickname);
        // Wraps the topic name in markers, e.g. "Travel" becomes "# Travel #".
        holder.text_tname.setText("# " + info.t_name + " #");
        // 赞数量
        holder.xyq_praise_view.setText(info.count_thumbs_up);//点赞人数
        // 内容
        holder.content.setText(info.words);//内容
        // 发表时间
        holder.t_time.setText(info.publish_time);//发表时间
        // 初始化功能框
        holder.titlePopup = new PopupWindowTitle(context, ListUtils.dip2px(context, 157.0F), ListUtils.dip2px(context, 32.0F));
        // 评论
        holder.titlePopup.addAction(new PopupWindowItem(context, "评论", R.drawable.common_icon_comment));



        holder.titlePopup.addAction(new PopupWindowItem(context, "赞", R.drawable.zan));
        // Delete is shown only when the current user's id, turned into a string (e.g. 42 becomes
        // "42"), matches the post's uid, ignoring case.
        holder.tv_del.setVisibility((("" + AccountUtils.getUserInfo().id).equalsIgnoreCase(info.getUid()) ? View.VISIBLE : View.GONE));
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row before posting. On a success reply the handler removes the row
                // at this index.
                tPosition = position;
                RequestUtils.post("https://api.example/api/v2/moments/del", RequestParams.getDelMoment(info.getMid()), handler, 0);
            }
        });
        // 如果图片不为空的话
        if (!TextUtils.isEmpty(info.pics)) {
            // 高清地址
            final List<String> imageSize = new ArrayList<String>();
            // Splits on commas, e.g. "a.jpg,b.jpg" gives two entries. With no comma the whole
            // string is one entry.
            if (info.getPics().contains(",")) {
                String[] pic_new = info.getPics().split(",");
                for (String pic : pic_new) {
                    imageSize.add(pic);
                }
            } else {
                imageSize.add(info.getPics());
            }
            // Thumbnails: if pics has a comma they come from getThumb_pics split on commas;
            // otherwise the single pics URL is used as its own thumbnail. The thumbnail count
            // decides whether the single-image or the grid path is taken.
            List<String> imgs = new ArrayList<String>();
            if (info.pics.contains(",")) {
                String[] path = info.getThumb_pics().split(",");
                for (String url : path) {
                    Log.e("当前缩略图对象", url);
                    imgs.add(url);
                }
            } else {
                imgs.add(info.pics);
            }
            // 单图加载
            if (1 == imgs.size()) {
                // 图片显示类型
                String image_type = info.getImage_type();
                // The three branches differ only in the target view. Each shows its own view and
                // hides the other two and the grid.
                if ("1".equalsIgnoreCase(image_type)) {
                    holder.tv_only_one.setVisibility(View.VISIBLE);
                    holder.tv_only_two.setVisibility(View.GONE);
                    holder.tv_only_three.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(imgs.get(0))
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.tv_only_one);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the viewer at the first image with the full-size list. The
                            // list is an ArrayList, so the Serializable cast holds.
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) (imageSize));
                            context.startActivity(intent);
                        }
                    });

                } else if ("2".equalsIgnoreCase(image_type)) {
                    holder.tv_only_two.setVisibility(View.VISIBLE);
                    holder.tv_only_one.setVisibility(View.GONE);
                    holder.tv_only_three.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(imgs.get(0))
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.tv_only_two);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) (imageSize));
                            context.startActivity(intent);
                        }
                    });
                } else if ("3".equalsIgnoreCase(image_type)) {
                    holder.tv_only_three.setVisibility(View.VISIBLE);
                    holder.tv_only_one.setVisibility(View.GONE);
                    holder.tv_only_two.setVisibility(View.GONE);
                    Picasso.with(context)
                            .load(imgs.get(0))
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.tv_only_three);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) (imageSize));
                            context.startActivity(intent);
                        }
                    });
                }

            } else {
                // 多图
                holder.tv_only_one.setVisibility(View.GONE);
                holder.tv_only_two.setVisibility(View.GONE);
                holder.tv_only_three.setVisibility(View.GONE);
                holder.sg_gridview.setVisibility(View.VISIBLE);

                // Refills the holder's shared list in place and then notifies the grid adapter.
                // The full-size URLs are handed over separately from the thumbnails.
                holder.imgUrls.clear();
                holder.imgUrls.addAll(imgs);
                // 初始化照片墙
                holder.recommendPhotoAdapter.notifyDataSetChanged();
                // 高清地址
                holder.recommendPhotoAdapter.setHighImg(imageSize);
            }

        } else {
            // With no pics, every image view and the grid is hidden, so a recycled row does not
            // show the previous post's images.
            holder.tv_only_one.setVisibility(View.GONE);
            holder.tv_only_two.setVisibility(View.GONE);
            holder.tv_only_three.setVisibility(View.GONE);
            holder.sg_gridview.setVisibility(View.GONE);

        }
        // 点击进入评论框
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示评论框(点击显示评论框在评论框上方)
                holder.titlePopup.show(v);
                holder.titlePopup.getTv_commen().setText(info.getUid().equalsIgnoreCase("" + AccountUtils.getUserInfo().id) ? "评论" : "私密评论");
                holder.titlePopup.getPraiseTxt().setText(info.is_thumbs_up.equalsIgnoreCase("2") ? "点赞" : "取消");
            }
        });
        // 点赞
        holder.titlePopup.getPriase().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gate: when the permission value is non-empty and the user is not
                // ID-authenticated, only the dialog is shown. The dialog shows only if the
                // Activity is not finishing and the dialog is not already up. context must
                // therefore be an Activity.
                String permission = AccountUtils.getPermissionValue("F00015");
                if (!TextUtils.isEmpty(permission) && !AccountUtils.isIdAuth()) {
                    if (mPermissionDialog == null) {
                        mPermissionDialog = MarryUtils.createPermissionDialog(context, "MarryMe是一个真实高端严肃的交友平台，完成身份认证才能给他人点赞。");
                    }
                    if (!((Activity)context).isFinishing() && !mPermissionDialog.isShowing()) {
                        mPermissionDialog.show();
                    }
                } else {
                    // 标记点赞状态
                    is_thumbs_up = info.is_thumbs_up;
                    holder.titlePopup.dismiss();
                    // 权限认证
                    praise(info);
                }
            }
        });
        // 评论
        holder.titlePopup.getComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "点击了评论", Toast.LENGTH_SHORT).show();
                // Same gate as like. Here the dialog message is the permission value itself.
                String permission = AccountUtils.getPermissionValue("F00016");
                if (!TextUtils.isEmpty(permission) && !AccountUtils.isIdAuth()) {
                    if (mPermissionDialog == null) {
                        mPermissionDialog = MarryUtils.createPermissionDialog(context, permission);
                    }
                    if (!((Activity)context).isFinishing() && !mPermissionDialog.isShowing()) {
                        mPermissionDialog.show();
                    }
                } else {
                    // 评论
                    comment(info, position);
                    holder.titlePopup.dismiss();
                }
            }
        });

        return convertView;
    }

    /**
     * Posts a mutual-permission check for the post's author. If the reply is a success, has
     * data.info, and info is not the blocked code, it posts the like toggle to the shared handler
     * with THUMBS_UP. Without waiting for that reply, it flips the Info locally: e.g. a count of
     * "5" with is_thumbs_up "2" becomes "6" with "1", and "1" goes back to "2" with count minus
     * one. A count that is not numeric throws NumberFormatException, which the JSONException catch
     * does not handle.
     */
    private void praise(final Info info) {
        RequestUtils.post("https://api.example/api/v2/permission/each_other", RequestParams.getPermission(info.getUid()),
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Reply codes other than success and FAIL are ignored.
                        if (msg.what == RequestUtils.DEFALT_SUCCESS) {
                            String result = (String) msg.obj;
                            if (null != result) {
                                try {
                                    // A missing "success" or "data" key throws JSONException. That
                                    // is only printed, with no toast.
                                    JSONObject object = new JSONObject(result);
                                    boolean isSuccess = object.getBoolean("success");
                                    if (isSuccess) {
                                        object = object.getJSONObject("data");
                                        if (object.has("info")) {
                                            String userinfo = object.getString("info");
                                            if (!"F00025".equalsIgnoreCase(userinfo)) {
                                                int count_praise = Integer.valueOf(info.getCount_thumbs_up());
                                                // 点过赞就取消
                                                RequestUtils.post("https://api.example/api/v2/moments/thumbs_up", RequestParams.getThumbsUp(info.getMid()), handler, RequestUtils.THUMBS_UP);
                                                if (is_thumbs_up.equalsIgnoreCase("1")) {
                                                    // 状态改成取消
                                                    info.setIs_thumbs_up("2");
                                                    // 赞数量-1
                                                    info.setCount_thumbs_up(count_praise - 1 + "");
                                                } else {
                                                    // 没有点过赞的话
                                                    info.setIs_thumbs_up("1");
                                                    info.setCount_thumbs_up(count_praise + 1 + "");
                                                }
                                                notifyDataSetChanged();
                                            } else {
                                                Toast.makeText(context, "您已被改用户拉黑，无法点赞", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (msg.what == RequestUtils.FAIL) {
                            Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                }), 0);
    }

    /**
     * Runs the same permission check as praise. When the reply allows it, it hands the input view
     * a map with successWhat=COMMENT, the post's mid and the row index. What happens to the
     * comment is decided by that view and the callback.
     */
    private void comment(final Info info, final int position) {
        RequestUtils.post("https://api.example/api/v2/permission/each_other", RequestParams.getPermission(info.getUid()),
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == RequestUtils.DEFALT_SUCCESS) {
                            String result = (String) msg.obj;
                            if (null != result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    boolean isSuccess = object.getBoolean("success");
                                    if (isSuccess) {
                                        object = object.getJSONObject("data");
                                        if (object.has("info")) {
                                            String userinfo = object.getString("info");
                                            // Only the exact blocked code stops the comment. Any
                                            // other info value allows it.
                                            if (!"F00025".equalsIgnoreCase(userinfo)) {
                                                HashMap<String, String> paramMap = new HashMap<String, String>();
                                                paramMap.put("successWhat", String.valueOf(RequestUtils.COMMENT));
                                                paramMap.put("mid", info.getMid());
                                                paramMap.put("tPosition", position + "");
                                                refrashListCallBack.getInputContentView().showView("comment", paramMap, refrashListCallBack);
                                            } else {
                                                Toast.makeText(context, "您已被改用户拉黑，无法评论", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (msg.what == RequestUtils.FAIL) {
                            Toast.makeText(context, "检测权限失败", Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                }), 0);
    }

    /**
     * Views looked up once per inflated row view. imgUrls and recommendPhotoAdapter live as long
     * as the view, while titlePopup is replaced on each bind.
     */
    private static class ViewHolder {
        ImageView headImage;// 头像
        TextView tv_name;// 昵称
        TextView content;// 文字描述
        TextView text_tname;
        TextView xyq_praise_view;// 赞数量
        TextView t_time;// 时间
        SimpleDraweeView tv_only_one;// 只有一张图的加载
        SimpleDraweeView tv_only_two;
        SimpleDraweeView tv_only_three;
        List<String> imgUrls;// 图片墙

        PopupWindowTitle titlePopup;// 评论功能
        RecommendPhotoAdapter recommendPhotoAdapter;
        GridView sg_gridview;
        // 评论区域
        RelativeLayout xyq_comments_layout;// 评论区域
        ListView comments_layout;// 评论区域
        NoScrollListView xyq_comments_listView;// 评论列表
        TextView tv_del;// 删除按钮

        // 评论区域的Dialog
        AlertDialog commDialog;
        List<Comment> comments;
        private List<String> imgs;
        RelativeLayout popup;// 评论功能框
    }

    /**
     * One handler, created with the adapter, for the delete and like replies. Handler(Callback)
     * binds to the Looper of the constructing thread, so the adapter must be built on a thread
     * that has one.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // DEFALT_SUCCESS is treated as the delete reply. On success it toasts and removes
                // the row at tPosition, calling remove(int) by index, then redraws.
                case RequestUtils.DEFALT_SUCCESS:
                    String result = (String) msg.obj;
                    if (null != result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean isSuccess = object.getBoolean("success");
                            if (isSuccess) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                list.remove(tPosition);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The like reply only chooses the toast. A captured value of "1" means this click
                // was an unlike. The local flip was already made in praise and is kept even when
                // success is false.
                case RequestUtils.THUMBS_UP:
                    String result1 = (String) msg.obj;
                    if (null != result1) {
                        try {
                            JSONObject object = new JSONObject(result1);
                            boolean isSuccess = object.getBoolean("success");
                            if (isSuccess) {
                                if (is_thumbs_up.equalsIgnoreCase("1")) {
                                    Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Returns true for every message, including unmatched codes.
            return true;
        }

    });
}
