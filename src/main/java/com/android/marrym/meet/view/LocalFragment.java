/*
 * Shows the moments feed as a pull-to-refresh list under a header with the user's nickname, avatar
 * and today's topic picture. onCreateView builds the header and hands the list, adapter, request
 * and this fragment to CommenPTRListView, then starts a worker thread whose MyHandler fetches
 * recommendation data and posts the topic picture, id and name back to the UI thread. The static
 * isRefrashList flag lets other code ask for a reload, which runs on the next onResume. Comment
 * changes come in through refrashListByAdd and refrashListByDel, which edit the shared list in
 * place and then notify the adapter.
 */
package com.android.marrym.meet.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.marrym.R;
import com.android.marrym.activity.UserTopicDetailActivity;
import com.android.marrym.entity.Response;
import com.android.marrym.entity.UserTopicBean;
import com.android.marrym.meet.adapter.RecommendAdapter;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.bean.RecommendBean;
import com.android.marrym.meet.commen.CommenPTRListView;
import com.android.marrym.meet.commen.HiddenKeyBookLayout;
import com.android.marrym.meet.commen.InputContentView;
import com.android.marrym.meet.commen.ListCallBack;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.commen.RefreshHeadCallBack;
import com.android.marrym.meet.commen.RequestDao;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.protocol.DataService;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.BlurBitmapUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment implements ListCallBack, AdapterView.OnItemClickListener,
        RefrashListCallBack, RefreshHeadCallBack {

    /**
     * Root view inflated in onCreateView; it is also passed to CommenPTRListView.
     */
    View view;
    private RecommendAdapter adapter;
    /**
     * One raw list shared by the adapter, getList and the refrash methods, so every change to it
     * is what the adapter draws.
     */
    private List list;
    /**
     * Static, so it is shared by every instance: any code may set it, and onResume clears it
     * before it schedules the reload.
     */
    public static boolean isRefrashList;

    private InputContentView inputContentView;
    private HiddenKeyBookLayout hkbL;
    private TextView nickname;
    private View headView;
    private SimpleDraweeView mIvBg;
    /**
     * Passed to getRecommend on each header request; the shown code keeps it at 1.
     */
    private int type = 1;

    /**
     * Written on the UI thread once the header request succeeds; until then it is null, and a
     * banner tap sends a null "t_id" extra.
     */
    private String today_tid;
    private String today_tname;
    /**
     * Message code for the one header request sent by initHandler.
     */
    private static final int REQUEST_HEAD_NAME = 1;

    /**
     * 处理handler
     */
    private class MyHandler extends Handler {
        /**
         * Bound to the worker thread's looper, so handleMessage and the blocking request run off
         * the main thread.
         */
        MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Message codes other than REQUEST_HEAD_NAME are ignored.
            switch (msg.what) {
                case REQUEST_HEAD_NAME:
                    request();
                    break;
            }
        }

        /**
         * 请求解析
         */
        private void request() {
            try {
                // Blocking call, which is why it runs on the worker thread and not on the main
                // thread.
                final Response<UserTopicBean> data = DataService.getInstance().getRecommend(type);
                if (data.success) {
                    // The header views may only be touched on the main thread, so the reply is
                    // copied into them inside runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIvBg.setImageURI(data.data.topic_info.today_tpic);
                            today_tid = data.data.topic_info.today_tid;
                            today_tname = data.data.topic_info.today_tname;

                        }
                    });
                } else {
                    // On failure only the server message is logged, and the header keeps its
                    // current image and the old topic fields.
                    Log.e("请求回调", data.msg);
                }
            } catch (Exception e) {
                System.out.println("数据解析异常");
                e.printStackTrace();
            }
        }
    }

    private CommenPTRListView ptrListView;
    private MyHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.commen_ptr_listview, container, false);
        // initView must run before initHandler, because the reply posted by the worker writes into
        // mIvBg.
        initView(view);
        initHandler();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view creation starts its own worker thread; it ends with the view.
        mHandler.getLooper().quit();
    }

    private void initHandler() {
        // Each onCreateView starts a fresh unnamed thread; onDestroyView quits its looper.
        HandlerThread mHandlerThread = new HandlerThread("");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
        // Sends one header request for each view creation.
        mHandler.sendEmptyMessage(REQUEST_HEAD_NAME);

    }

    /**
     * Loads the account wallpaper into iv_bg, with the banner drawable shown as both placeholder
     * and error image.
     */
    private void setWallPaper() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        String wallpaper = AccountUtils.getUserInfo().wallpaper;
        Picasso.with(getActivity()).load(TextUtils.isEmpty(wallpaper) ?  ""
                : wallpaper).placeholder(R.drawable.my_nes_banner).error(
                R.drawable.my_nes_banner).into((ImageView) headView.findViewById(R.id.iv_bg));
    }


    private void initView(View view) {
        inputContentView = (InputContentView) view.findViewById(R.id.inputContentView);

        // Inflated with no parent and later given to CommenPTRListView as the list header.
        headView = LayoutInflater.from(getActivity())
                .inflate(R.layout.headview_recomend, null);
        nickname = (TextView) headView.findViewById(R.id.nickname);
        // The nickname is read once here; refreshHead does not update it.
        nickname.setText(AccountUtils.getUserInfo().nickname);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mIvBg = (SimpleDraweeView) headView.findViewById(R.id.iv_bg);
        mIvBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the detail page of today's topic, using the id stored by the last
                // successful header request.
                startActivity(new Intent(getActivity(),UserTopicDetailActivity.class).putExtra("t_id", today_tid));

            }
        });

        // An empty avatar gets the default drawable at once; otherwise Picasso loads into
        // mAvatarTarget, which crops the image to a square.
        if(TextUtils.isEmpty(AccountUtils.getUserInfo().avatar)){
            ((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
        }else{
            Picasso.with(getActivity()).load(!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar)?
                    AccountUtils.getUserInfo().avatar:"").into(mAvatarTarget);
        }

        headView.findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SomeOneNewsActivity.class);
                // The numeric id and sex are turned into strings, since the extras are put as
                // String values.
                intent.putExtra("id", AccountUtils.getUserInfo().id + "");
                intent.putExtra("name", "");
                intent.putExtra("sex", String.valueOf(AccountUtils.getUserInfo().sex));
                startActivity(intent);
            }
        });

        ((ImageView) headView.findViewById(R.id.iv_avatar)).setCropToPadding(true);
        // The list and adapter are built before CommenPTRListView is created, because it receives
        // this fragment as its callback.
        list = new ArrayList();
        adapter = new RecommendAdapter(getActivity(), list, this);
        RequestDao dao = new RequestDao();
        dao.setReqUrl("https://api.example/api/v2/moments/info");
        // The same "1" is also passed to the CommenPTRListView constructor below.
        dao.setParams(RequestParams.getMomentListParams("1"));
        ptrListView = new CommenPTRListView(getActivity(), view, dao, headView, LocalFragment.this, "1", this);
        PullToRefreshListView pull = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Row taps go to onItemClick, which does nothing.
        pull.getRefreshableView().setOnItemClickListener(LocalFragment.this);

        hkbL = (HiddenKeyBookLayout) view.findViewById(R.id.hkbL);
        inputContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On a 1920-pixel-high screen the limit is 640: a bottom that grows from 1000 to
                // 1700 (700 > 640) closes the panel without closing input, while a shrink of that
                // size, or any zero bottom, changes nothing.
                if (!(oldBottom == 0 || bottom == 0 || oldBottom - bottom <= getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3)) {
                } else {
                    if (!(oldBottom == 0 || bottom == 0 || bottom - oldBottom <= getActivity().getWindowManager().getDefaultDisplay()
                            .getHeight() / 3)) {
                        inputContentView.closeViewNoCloseInput();
                    }
                }
            }
        });
    }

    @Override
    public Class<?> parseClass() {
        // Items are parsed as RecommendBean, which is the type the refrash methods cast list items
        // to.
        return RecommendBean.class;
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefrashList) {
            isRefrashList = false;
            // The Handler is created on the main thread, so the reload runs there one second after
            // resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrashList();
                }
            }, 1000);
        }
    }

    /**
     * 刷新
     */

    @Override
    public void refrashList() {
        // Starts a pull-to-refresh just as if the user had pulled the list.
        ptrListView.getPullToRefreshListView().setRefreshing(true);
    }

    @Override
    public InputContentView getInputContentView() {
        return inputContentView;
    }

    @Override
    public String parseJsonKey() {
        // Name of the JSON field that holds the items.
        return "info";
    }

    @Override
    public void refrashListByAdd(Comment comment, int position, int position2, String key) {
        // The key must be non-null. "comment" appends at the end; "reply" inserts just after the
        // comment it answers, so position2 = 3 puts it at index 4. Any other key changes nothing,
        // but the adapter is still notified.
        if (key.equalsIgnoreCase("comment")) {
            ((RecommendBean) list.get(position)).getComments().add(
                    comment);
        } else if (key.equalsIgnoreCase("reply")) {
            ((RecommendBean) list.get(position))
                    .getComments().add(
                            position2 + 1, comment);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void refrashListByDel(int position, int position2, String key) {

        // "new" removes the whole item at position; "comment" removes the comment at position2
        // from that item.
        if (key.equalsIgnoreCase("new")) {
            list.remove(position);
        } else if (key.equalsIgnoreCase("comment")) {
            ((RecommendBean) list.get(position)).getComments().remove(position2);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshHead() {
        //头像

        Picasso.with(getActivity()).load(!TextUtils.isEmpty(AccountUtils.getUserInfo().avatar) ? AccountUtils.getUserInfo().avatar
                : null).into(mAvatarTarget);
        // A static bitmap left by SomeOneNewsActivity, when present, replaces the header
        // background.
        if (SomeOneNewsActivity.bitmap != null) {
            ((ImageView) headView.findViewById(R.id.iv_bg)).setImageBitmap(SomeOneNewsActivity.bitmap);
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a target stored
     * nowhere else could be collected before the load ends.
     */
    private Target mAvatarTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
        }

        @Override
        public void onBitmapLoaded(Bitmap source, Picasso.LoadedFrom from) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                Bitmap result = null;
                // A wide image keeps a centred square: 300×200 gives cutWidth 100, x offset 50 and
                // a 200×200 result. A tall or square image keeps its top width×width, so 200×300
                // keeps the top 200 rows.
                if (width > height) {
                    int cutWidth = width - height;
                    result = Bitmap.createBitmap(source, cutWidth / 2, 0, height, height);
                } else {
                    result = Bitmap.createBitmap(source, 0, 0, width, width);
                }

                ((ImageView) headView.findViewById(R.id.iv_avatar)).setImageBitmap(result);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the source is recycled and the avatar view keeps its
                // previous image.
                if (source != null && !source.isRecycled()) source.recycle();
            }
        }


        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            ((ImageView) headView.findViewById(R.id.iv_avatar)).setImageResource(R.drawable.icon_default_avatar);
        }
    };
    /**
     * Blurs a loaded bitmap with radius 25 via BlurBitmapUtil and shows it as the header
     * background; a failed load leaves the view unchanged.
     */
    Target target = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(getActivity(),
                    bitmap, 25f);
            ((ImageView) headView.findViewById(R.id.iv_bg)).setImageBitmap(
                    blurBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
    };
}
