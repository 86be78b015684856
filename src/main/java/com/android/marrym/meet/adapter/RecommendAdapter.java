/*
 * Binds each RecommendBean in the list to a feed row (author, avatar, text, topic tag, time,
 * photos, like count and comments) and wires the row's controls. getView reuses a ViewHolder per
 * row view and runs three display helpers in turn; displayBaseView attaches listeners that open a
 * profile, show a popup with like and comment actions, or delete the user's own post. Like and
 * comment each post a mutual-permission check first and continue only when the reply allows it.
 * Replies to the delete and like requests go through one shared Handler, which reads the tPosition
 * and is_thumbs_up fields set just before each request.
 */
package com.android.marrym.meet.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.activity.LookUserDetailActivity;
import com.android.marrym.activity.UserDetailActivity;
import com.android.marrym.dialog.CommonDialog2;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.InputMethodManagerUtils;
import com.android.marrym.meet.commen.NoScrollGridView;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends ListAdapter {
    /**
     * Host callback used for three things: removing a row after a delete, supplying the comment
     * input view, and being passed on to each row's comment adapter.
     */
    private RefrashListCallBack refrashListCallBack;

    /**
     * Created lazily by the first blocked like or comment click and kept for later clicks, so the
     * same Dialog instance is reused rather than rebuilt.
     */
    private Dialog mPermissionDialog;

    private CommonDialog2 mOpenVipDialog;

    public RecommendAdapter(Context context, List<?> list, RefrashListCallBack refrashListCallBack) {
        super(context, list);
        this.refrashListCallBack = refrashListCallBack;
    }

    /**
     * Reassigned on every getView call, so it holds whichever row was bound last; the listeners
     * below use their own final holder parameter rather than this field.
     */
    ViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets a ViewHolder whose view lookups are cached in the tag, so a recycled
        // row skips findViewById and just reads the tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = super.getView(position, convertView, parent);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendBean recommendBean = (RecommendBean) list.get(position);
        // The comment adapter belongs to the row view, not to the item, so its post id and
        // position must be reset on every bind or a recycled row would act for the previous item.
        holder.recommenCommenAdapter.setMid(recommendBean.getMid());
        holder.recommenCommenAdapter.setTposition(position);
        // Every helper sets visibility both ways, because a recycled row may still show views
        // turned on for an earlier item.
        displayBaseView(recommendBean, holder, position);
        displayPraiseAndCommentView(recommendBean, holder);
        displayPhoto(recommendBean, holder);
        // Tapping blank space in the row only hides the soft keyboard.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override  //点动态空白处输入法消失
            public void onClick(View v) {
               InputMethodManagerUtils.hideSoftInput(context, v);
            }
        });
        return convertView;
    }

    /**
     * Fills the text fields and sets up every click action on the row; the position is captured so
     * that delete and comment can report which row they refer to.
     */
    private void displayBaseView(final RecommendBean recommendBean, final ViewHolder holder, final int position) {
        holder.tv_name.setText(recommendBean.getNickname());
        holder.content.setText(recommendBean.getWords());
        holder.tv_time.setText(recommendBean.getPublish_time());
        // The topic tag is wrapped in # marks and hidden when the bean has no topic name.
        if (!TextUtils.isEmpty(recommendBean.getT_name())) {
            holder.text_tname.setVisibility(View.VISIBLE);
            holder.text_tname.setText("#" + recommendBean.getT_name() + "#");
        } else {
            holder.text_tname.setVisibility(View.GONE);
        }

        // The avatar is loaded at 80x80 pixels and cropped to a circle by PicassoCircleTransform.
        Picasso.with(context)
                .load(recommendBean.getAvatar())
                .transform(new PicassoCircleTransform())
                .resize(80, 80)
                .into(holder.headImage);
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user's numeric id is turned into text and compared with the post's
                // uid, ignoring case; a match opens the user's own detail page with no extras.
                if (("" + AccountUtils.getUserInfo().id).equalsIgnoreCase(recommendBean.getUid())) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LookUserDetailActivity.class);
                    // Other users' pages get the uid as an Integer extra, so uid must be numeric
                    // text or Integer.valueOf throws NumberFormatException.
                    intent.putExtra("uid", Integer.valueOf(recommendBean.getUid()));
                    context.startActivity(intent);
                }
            }
        });
        holder.popu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the like state before showing the popup; "1" means the current user
                // already likes the post, which is why the like action then reads "取消" (cancel)
                // and any other value than "2" also falls to "取消".
                is_thumbs_up = recommendBean.getIs_thumbs_up();
                holder.titlePopup.show(v);
                // The comment action reads "评论" (comment) on the user's own post and "私密评论"
                // (private comment) on anyone else's.
                holder.titlePopup.getTv_commen().setText(recommendBean.getUid().equalsIgnoreCase("" + AccountUtils.getUserInfo().id) ? "评论" : "私密评论");
                holder.titlePopup.getPraiseTxt().setText(is_thumbs_up.equalsIgnoreCase("2") ? "点赞" : "取消");
            }
        });
        holder.titlePopup.getPriase().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty permission value means the action is restricted; the restriction
                // only stops users for whom isIdAuth() is false, and they get the permission
                // dialog instead of the request.
                String errorstr = AccountUtils.getPermissionValue("F00015");
                if (!TextUtils.isEmpty(errorstr)) {
                    if (!AccountUtils.isIdAuth()) {
                        if (mPermissionDialog == null) {
                            mPermissionDialog = MarryUtils.createPermissionDialog(context, errorstr);
                        }
                        // The cast requires the adapter to be built with an Activity context; the
                        // isFinishing check keeps the dialog from being shown on a closing
                        // Activity.
                        if (!((Activity) context).isFinishing() && !mPermissionDialog.isShowing()) {
                            mPermissionDialog.show();
                        }
                        return;
                    }
                }
                // The like state is read again at click time, since the popup may have stayed open
                // while the bean changed.
                is_thumbs_up = recommendBean.getIs_thumbs_up();
                holder.titlePopup.dismiss();
                praise(recommendBean);
            }
        });
        holder.titlePopup.getComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorString = AccountUtils.getPermissionValue("F00016");
                // Same gate as for liking, written as one condition, with its own permission key.
                if (!TextUtils.isEmpty(errorString) && !AccountUtils.isIdAuth()) {
                    if (mPermissionDialog == null) {
                        mPermissionDialog = MarryUtils.createPermissionDialog(context, errorString);
                    }
                    if (!((Activity) context).isFinishing() && !mPermissionDialog.isShowing()) {
                        mPermissionDialog.show();
                    }
                    return;

                }
                // The popup is dismissed right after the permission request starts; the request's
                // reply decides whether the input view opens.
                comment(recommendBean, position);
                holder.titlePopup.dismiss();
            }
        });
        // The delete control is shown only on posts whose uid matches the logged-in user's id,
        // with the same text comparison as the avatar click.
        holder.tv_del.setVisibility(("" + AccountUtils.getUserInfo().id).equalsIgnoreCase(recommendBean.getUid()) ? View.VISIBLE : View.GONE);
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field because the shared handler has no other way to learn which row
                // the delete reply belongs to; each new delete click overwrites it.
                tPosition = position;
                RequestUtils.post("https://api.example/api/v2/moments/del", RequestParams.getDelMoment(recommendBean.getMid()), handler, 0);
            }
        });
    }

    private int tPosition;

    /**
     * Created when the adapter is built, so replies are handled on that thread's Looper; the
     * delete reply arrives in the DEFALT_SUCCESS case and the like reply in the THUMBS_UP case,
     * each with the body as a String in msg.obj.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case RequestUtils.DEFALT_SUCCESS://删除
                    String arrJson1 = (String) msg.obj;
                    if (arrJson1 != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(arrJson1);
                            // getBoolean throws JSONException when "success" is missing, which
                            // ends in the catch with no toast and no list change; success false
                            // also does nothing.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                // After a confirmed delete the host removes the row at the stored
                                // position; this adapter does not change its own list here.
                                refrashListCallBack.refrashListByDel(tPosition, 0, "new");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case RequestUtils.THUMBS_UP:
                    String arrJson = (String) msg.obj;
                    if (arrJson != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(arrJson);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // is_thumbs_up still holds the state from before the toggle in
                                // praise, so "1" here means the request was an unlike. Example:
                                // liked post, field "1", bean becomes "2", reply succeeds, the
                                // unlike toast shows.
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
            return true;
        }
    });

    /**
     * Like state copied from the bean when the popup opens and again when like is clicked; the
     * THUMBS_UP case reads it to pick its toast.
     */
    private String is_thumbs_up;

    private void praise(final RecommendBean recommendBean) {
        // A like is sent only after the mutual permission check. The reply's body arrives as a
        // String in msg.obj with what DEFALT_SUCCESS. What FAIL shows the failure toast.
        RequestUtils.post("https://api.example/api/v2/permission/each_other", RequestParams.getPermission(recommendBean.getUid()), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (msg.what == RequestUtils.DEFALT_SUCCESS) {
                    String arrJson = (String) msg.obj;
                    if (arrJson != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(arrJson);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // getJSONObject throws when "data" is missing, so a success reply
                                // without data lands in the catch with no toast; a data object
                                // without "info" shows the permission-check failure toast.
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                if (jsondata.has("info")) {
                                    String info = jsondata.getString("info");
                                    // Any info value other than "F00025" lets the like go ahead;
                                    // "F00025" shows the toast saying this user has blocked you
                                    // and no request is sent.
                                    if (!"F00025".equalsIgnoreCase(info)) {
                                        // The count must be numeric text; it is parsed before the
                                        // bean changes so the new count is based on the value
                                        // shown.
                                        int thumbsUpCount = Integer.valueOf(recommendBean.getCount_thumbs_up());
                                        // The like request is sent, and the bean is toggled and
                                        // redrawn at once without waiting for its reply. Example:
                                        // state "2" with count "4" becomes "1" with count "5";
                                        // state "1" with count "5" becomes "2" with count "4".
                                        RequestUtils.post("https://api.example/api/v2/moments/thumbs_up", RequestParams.getThumbsUp(recommendBean.getMid()), handler, RequestUtils.THUMBS_UP);
                                        if (is_thumbs_up.equalsIgnoreCase("1")) {
                                            recommendBean.setIs_thumbs_up("2");
                                            recommendBean.setCount_thumbs_up(thumbsUpCount - 1 + "");
                                        } else {
                                            recommendBean.setIs_thumbs_up("1");
                                            recommendBean.setCount_thumbs_up(thumbsUpCount + 1 + "");
                                        }
                                        // Redraws all rows, so this row's count and popup label
                                        // pick up the toggled bean.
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
                // Returning false also lets Handler.handleMessage run, which does nothing in the
                // base class.
                return false;
            }
        }), 0);
    }

    /**
     * Runs the same mutual-permission check as praise; on approval it opens the host's input view
     * rather than sending a comment itself.
     */
    private void comment(final RecommendBean recommendBean, final int position) {
        RequestUtils.post("https://api.example/api/v2/permission/each_other", RequestParams.getPermission(recommendBean.getUid()), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (msg.what == RequestUtils.DEFALT_SUCCESS) {
                    String arrJson = (String) msg.obj;
                    if (arrJson != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(arrJson);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                if (jsondata.has("info")) {
                                    String info = jsondata.getString("info");
                                    if (!"F00025".equalsIgnoreCase(info)) {
                                        HashMap<String, String> map = new HashMap<>();
                                        // The map tells the input view which result code to
                                        // report, which post the comment is for and which row to
                                        // refresh, with position sent as text.
                                        map.put("successWhat", String.valueOf(RequestUtils.COMMENT));
                                        map.put("mid", recommendBean.getMid());
                                        map.put("tPosition", position + "");
                                        // The callback is passed along so the input view can
                                        // report back to the host once the comment is sent.
                                        refrashListCallBack.getInputContentView().showView("comment", map, refrashListCallBack);

                                    } else {
                                        // Same "F00025" branch as praise, with the toast saying
                                        // the blocked user cannot comment.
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

    private void displayPraiseAndCommentView(RecommendBean recommendBean, ViewHolder holder) {
        // The whole like-and-comment block is hidden only when there are no comments and the like
        // count text is exactly "0".
        if (ListUtils.isEmpty(recommendBean.getComments()) && recommendBean.getCount_thumbs_up().equalsIgnoreCase("0")) {
            holder.praise_comments_layout.setVisibility(View.GONE);
        } else {
            holder.praise_comments_layout.setVisibility(View.VISIBLE);
            // The divider line needs both a non-empty comment list and a non-empty thumbs_up list;
            // the like row itself is shown from the count alone.
            if (!ListUtils.isEmpty(recommendBean.getComments()) && !ListUtils.isEmpty(recommendBean.getThumbs_up())) {
                holder.tv_praise_line.setVisibility(View.VISIBLE);
            } else {
                holder.tv_praise_line.setVisibility(View.GONE);
            }
            // Any count text other than "0" shows the like row, including an empty string.
            if (!recommendBean.getCount_thumbs_up().equalsIgnoreCase("0")) {
                displayPraiseView(recommendBean, holder);
            } else {
                holder.layout_xyq_praise_view.setVisibility(View.GONE);
            }

            if (!ListUtils.isEmpty(recommendBean.getComments())) {
                displayCommentView(recommendBean, holder);
            } else {
                holder.xyq_comments_layout.setVisibility(View.GONE);
            }
        }
    }

    private void displayPraiseView(RecommendBean recommendBean, ViewHolder holder) {
        holder.layout_xyq_praise_view.setVisibility(View.VISIBLE);
        // Only the count is shown, as text in a fixed gold color, not the names of the users who
        // liked the post.
        holder.xyq_praise_view.setText(recommendBean.getCount_thumbs_up());
        holder.xyq_praise_view.setTextColor(Color.parseColor("#e6b981"));
    }

    private void displayCommentView(RecommendBean recommendBean, ViewHolder holder) {
        holder.xyq_comments_layout.setVisibility(View.VISIBLE);
        // The list object belongs to the row's comment adapter, so it is refilled in place rather
        // than replaced and the adapter is notified.
        holder.comments.clear();
        holder.comments.addAll(recommendBean.getComments());
        holder.recommenCommenAdapter.notifyDataSetChanged();
    }

    /**
     * 图片
     *
     * @param recommendBean
     * @param holder
     */
    private void displayPhoto(RecommendBean recommendBean, ViewHolder holder) {
        // Thumbnails decide the layout; full-size pics are only collected for the photo viewer, so
        // an item with pics but no thumbnails shows no image.
        if (!TextUtils.isEmpty(recommendBean.getThumb_pics())) {
            final List<String> highImgs = new ArrayList<>();
            // Both lists are split on commas; "a.jpg,b.jpg,c.jpg" gives three entries, while text
            // without a comma becomes a single entry.
            if (recommendBean.getPics().contains(",")) {
                String[] arrayImgs = recommendBean.getPics().split(",");
                for (String s : arrayImgs) {
                    highImgs.add(s);
                }
            } else {
                highImgs.add(recommendBean.getPics());
            }

            List<String> imgs = new ArrayList<>();
            if (recommendBean.getThumb_pics().contains(",")) {
                String[] arrayImgs = recommendBean.getThumb_pics().split(",");
                for (String s : arrayImgs) {
                    imgs.add(s);
                }
            } else {
                imgs.add(recommendBean.getThumb_pics());
            }
            // One thumbnail is shown in one of three ImageViews chosen by image_type, and the grid
            // is hidden; two or more thumbnails go to the grid.
            if (imgs.size() == 1) {
                String image_type=recommendBean.getImage_type();
                // Values "1", "2" and "3" each turn on their own view and hide the other two; any
                // other value leaves these views as they were.
                if ("1".equalsIgnoreCase(image_type)){//1左对齐,2右对齐，3居中
                    holder.tv_only_one.setVisibility(View.VISIBLE);
                    holder.tv_only_two.setVisibility(View.GONE);
                    holder.tv_only_three.setVisibility(View.GONE);
                    Picasso.with(context).load(imgs.get(0)).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.tv_only_one);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_one.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            // The viewer opens at index 0 with the full-size list, which
                            // Serializable lets the Intent carry.
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) highImgs);
                            context.startActivity(intent);
                        }
                    });
                }else if ("2".equalsIgnoreCase(image_type)){
                    holder.tv_only_two.setVisibility(View.VISIBLE);
                    holder.tv_only_one.setVisibility(View.GONE);
                    holder.tv_only_three.setVisibility(View.GONE);
                    Picasso.with(context).load(imgs.get(0)).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.tv_only_two);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_two.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) highImgs);
                            context.startActivity(intent);
                        }
                    });
                }else if ("3".equalsIgnoreCase(image_type)){
                    holder.tv_only_three.setVisibility(View.VISIBLE);
                    holder.tv_only_one.setVisibility(View.GONE);
                    holder.tv_only_two.setVisibility(View.GONE);
                    Picasso.with(context).load(imgs.get(0)).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.tv_only_three);
                    holder.sg_gridview.setVisibility(View.GONE);
                    holder.tv_only_three.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoViewByViewPagerActivity.class);
                            intent.putExtra("index", 0);
                            intent.putExtra("imgs", (Serializable) highImgs);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                // The single-image views are hidden so a recycled row does not show a leftover
                // picture next to the grid.
                holder.tv_only_one.setVisibility(View.GONE);
                holder.tv_only_two.setVisibility(View.GONE);
                holder.tv_only_three.setVisibility(View.GONE);
                holder.sg_gridview.setVisibility(View.VISIBLE);
                // Like the comments, the grid's list is refilled in place because the grid adapter
                // holds this same list.
                holder.imgUrls.clear();
                holder.imgUrls.addAll(imgs);
                holder.recommendPhotoAdapter.notifyDataSetChanged();
                // The full-size list is handed over after the notify call, so the grid adapter
                // gets it for clicks rather than for drawing thumbnails.
                holder.recommendPhotoAdapter.setHighImg(highImgs);//高清图的图片
            }
        } else {
            // With no thumbnails every image view and the grid are hidden.
            holder.tv_only_one.setVisibility(View.GONE);
            holder.tv_only_two.setVisibility(View.GONE);
            holder.tv_only_three.setVisibility(View.GONE);
            holder.sg_gridview.setVisibility(View.GONE);
        }
    }

    @Override
    public int inflate() {
        // Layout resource for each recommendation row; initView looks up its views by id.
        return R.layout.item_recommend;
    }


    /**
     * Inner class so it can use the adapter's context and refrashListCallBack when it builds the
     * per-row adapters and popup.
     */
    class ViewHolder {
        public TextView tv_name;
        public TextView content;
        public TextView tv_time;
        public TextView tv_del;
        public TextView text_tname;
        public ImageView headImage;
        public NoScrollGridView sg_gridview;
        public RelativeLayout popu;

        public ImageView tv_only_one;
        public ImageView tv_only_two;
        public ImageView tv_only_three;
        public List<String> imgUrls;
        public RecommendPhotoAdapter recommendPhotoAdapter;
        public RecommenCommenAdapter recommenCommenAdapter;
        public PopupWindowTitle titlePopup;//弹出popupwindow标题栏
        public RelativeLayout xyq_comments_layout;
        public LinearLayout praise_comments_layout;
        public LinearLayout layout_xyq_praise_view;
        public TextView xyq_praise_view;
        public TextView tv_praise_line;
        public List<Comment> comments;
        private NoScrollListView xyq_comments_listView;

        /**
         * Called once per new row view; besides caching views it creates the row's photo and
         * comment adapters and popup, which later binds only refill and reconfigure.
         */
        public void initView(View convertView) {

            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            content = (TextView) convertView.findViewById(R.id.content);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            text_tname = (TextView) convertView.findViewById(R.id.text_tname);
            xyq_praise_view = (TextView) convertView.findViewById(R.id.xyq_praise_view);
            tv_praise_line = (TextView) convertView.findViewById(R.id.tv_praise_line);

            headImage = (ImageView) convertView.findViewById(R.id.headImage);
            sg_gridview = (NoScrollGridView) convertView.findViewById(R.id.sg_gridview);
            popu = (RelativeLayout) convertView.findViewById(R.id.popu);
            tv_only_one = (ImageView) convertView.findViewById(R.id.tv_only_one);
            tv_only_two = (ImageView) convertView.findViewById(R.id.tv_only_two);
            tv_only_three = (ImageView) convertView.findViewById(R.id.tv_only_three);
            xyq_comments_layout = (RelativeLayout) convertView.findViewById(R.id.xyq_comments_layout);
            praise_comments_layout = (LinearLayout) convertView.findViewById(R.id.praise_comments_layout);
            layout_xyq_praise_view = (LinearLayout) convertView.findViewById(R.id.layout_xyq_praise_view);
            xyq_comments_listView = (NoScrollListView) convertView.findViewById(R.id.xyq_comments_listView);
            // Each row view owns its URL and comment lists, and its adapters keep these same list
            // objects for the lifetime of the row.
            imgUrls = new ArrayList<>();
            recommendPhotoAdapter = new RecommendPhotoAdapter(context, imgUrls);
            sg_gridview.setAdapter(recommendPhotoAdapter);

            comments = new ArrayList<>();
            recommenCommenAdapter = new RecommenCommenAdapter(context, comments, refrashListCallBack);
            xyq_comments_listView.setAdapter(recommenCommenAdapter);

            //实例化标题栏弹窗
            titlePopup = new PopupWindowTitle(context, ListUtils.dip2px(context, 157.0F), ListUtils.dip2px(context, 34.0F));//宽高
            //给标题栏弹窗添加子类
            titlePopup.addAction(new PopupWindowItem(context, "评论", R.drawable.common_icon_comment));
            titlePopup.addAction(new PopupWindowItem(context, "赞", R.drawable.zan));
        }
    }


    private Target mAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                Bitmap circle;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width > height) {
                    circle = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
                } else {
                    circle = Bitmap.createBitmap(bitmap, 0, 0, width, width);
                }
                holder.headImage.setImageBitmap(circle);
            } catch (OutOfMemoryError e) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            holder.headImage.setImageResource(R.drawable.icon_default_circle_avatar);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            holder.headImage.setImageResource(R.drawable.icon_default_circle_avatar);
        }
    };


}
