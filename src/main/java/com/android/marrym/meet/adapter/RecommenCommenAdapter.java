/*
 * Shows each comment on a post as one text row: either "nickname:content", or
 * "nickname回复name:content" for a reply. Each row is coloured with spans and wrapped by hand to a
 * width worked out from the screen. A long press opens a popup offering copy, and either delete
 * for the user's own comment or reply for anyone else's. Delete is confirmed in a bottom popup and
 * then posted to the server. The handler reads the result and asks the RefrashListCallBack to
 * remove the comment at tPosition and cPosition. Reply passes a parameter map to the callback's
 * input view. setType, setMid and setTposition supply the values these steps read.
 */
package com.android.marrym.meet.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.android.marrym.R;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.commen.BottomPopupWindow;
import com.android.marrym.meet.commen.RefrashListCallBack;
import com.android.marrym.meet.commen.RequestParams;
import com.android.marrym.meet.commen.ViewPopwindow;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.AccountUtils;
import com.android.marrym.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommenCommenAdapter extends ListAdapter {
    /**
     * Reassigned to the current row's holder on every getView call instead of being kept per row,
     * so the pre-draw listener reads whichever holder was bound last when it fires.
     */
    private ViewHolder holder = null;
    /**
     * "detail" selects the narrower margin in autoSplitText; any other value, including the
     * default "", uses the wider one.
     */
    private String type = "";
    private String mid;
    /**
     * tPosition is set from outside; cPosition is the position of the last long-pressed row. Both
     * go into the reply map and into the refresh after a delete.
     */
    private int tPosition;
    private int cPosition;

    public RecommenCommenAdapter(Context context, List<?> list, RefrashListCallBack refrashListCallBack) {
        super(context, list);
        this.refrashListCallBack = refrashListCallBack;
    }

    private RefrashListCallBack refrashListCallBack;

    public void setType(String type) {
        this.type = type;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTposition(int tPosition) {
        this.tPosition = tPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = super.getView(position, convertView, parent);

            holder.initView(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = (Comment) list.get(position);
        // A comment counts as a reply only if c_pid is non-empty and not "0" and c_name is
        // non-empty; anything else is shown as a plain comment.
        if (!TextUtils.isEmpty(comment.getC_pid())&&!comment.getC_pid().equalsIgnoreCase("0") && !TextUtils.isEmpty(comment.getC_name())) {
            // For example, nickname "A", name "B" and content "hi" give "A回复B:hi" before wrapping.
            String newText = autoSplitText(holder.content, comment.getC_nickname() + "回复" + comment.getC_name() + ":" + comment.getC_content());
            if (!TextUtils.isEmpty(newText)) {
                setTextView(holder.content, newText, comment.getC_nickname().length(), comment.getC_name());
            }
        } else {
            String newText = autoSplitText(holder.content, comment.getC_nickname() + ":" + comment.getC_content());
            if (!TextUtils.isEmpty(newText)) {
                setTextView(holder.content, newText, comment.getC_nickname().length());
            }
             // The listener removes itself on the first pre-draw and returns true, so the draw
             // goes ahead and it runs only once.
             holder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.content.getViewTreeObserver().removeOnPreDrawListener(this);
                    float realWidth = holder.content.getWidth() - holder.content.getPaddingLeft() - holder.content.getPaddingRight();
                    return true;
                }
            });
        }
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Records the long-pressed row so that a later delete result or reply uses its
                // position.
                cPosition=position;
                // The current user's id, turned into a string, is compared with the comment's uid
                // ignoring case: a match offers delete, otherwise reply.
                if (("" + AccountUtils.getUserInfo().id).equalsIgnoreCase(comment.getC_uid())) {
                    showPop(v, "del", comment);
                } else {
                    showPop(v, "comment", comment);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return convertView;
    }

    protected void setTextView(TextView titleView, String strTitle, int startIndex) {
        SpannableStringBuilder style = new SpannableStringBuilder(strTitle);
        // For a plain comment, only the nickname (characters 0 to startIndex) is coloured.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#424e5c")), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(style);
    }

    /**
     * For a reply, the nickname and the replied-to name get one colour and the two characters just
     * after the nickname get another. The name's span starts at its first occurrence in strTitle,
     * so a nickname that contains the name moves that span into the nickname.
     */
    protected void setTextView(TextView titleView, String strTitle, int firstIndex, String sendName) {
        SpannableStringBuilder style = new SpannableStringBuilder(strTitle);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#4770c2")), 0, firstIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#4770c2")), strTitle.indexOf(sendName), strTitle.indexOf(sendName) + sendName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#293b5f")), firstIndex, firstIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(style);
    }

    /**
     * The usable width is the screen width minus 45.75 dp ("detail") or 97.75 dp, less 0.5 px. For
     * example, at 1080 px wide and density 3 in detail mode, 1080 − (137.25 + 0.5) = 942.25 px.
     */
    private String autoSplitText(TextView tv, String rawText) {

        Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float tvWidth = 0;
        if ("detail".equalsIgnoreCase(type)) {
            tvWidth = dm.widthPixels - (45.75F * dm.density + 0.5F); // 控件可用宽度
        } else {
            tvWidth = dm.widthPixels - (97.75F * dm.density + 0.5F); // 控件可用宽度
        }
        // 分行
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            // A line that fits is copied whole. Otherwise characters are measured one at a time
            // and a "\n" goes in before the first character that would go past the width.
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping cnt back means the character that overflowed is measured again
                        // as the first character of the new line, starting from lineWidth 0.
                        --cnt;
                    }
                }
            }
            // A "\n" follows every source line, so the built text always ends with one.
            sbNewText.append("\n");
        }

        // 把结尾多余的\n 去掉

        if (!rawText.endsWith("\n")) {
            // Drops that last "\n" when the raw text did not end with a newline.
            sbNewText.deleteCharAt(sbNewText.length() - 1);

        }
        return sbNewText.toString();
    }

    private void showBottomView(final Comment comment) {
        final BottomPopupWindow pw = new BottomPopupWindow(context,
                R.layout.bottom_pop_del_comment);
        // The context must be an Activity; the popup is shown against its window's decor view.
        pw.showPopup(((Activity) context).getWindow().getDecorView());
        pw.getContentView().findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment's id is posted for deletion, and the reply is handled by the handler
                // field below.
                RequestUtils.post("https://api.meetapp.example/api/v2/moments/del_comment", RequestParams.getDelComment(comment.getC_cid()), handler, 0);
                pw.dismiss();
            }
        });
        pw.getContentView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    @Override
    public int inflate() {
        return R.layout.item_recommend_commen;
    }

    private void showPop(View v, final String type, final Comment comment) {
        final ViewPopwindow popwindow = new ViewPopwindow(context, R.layout.pop_commen_or_delete,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popwindow.showPop(v, context);
        popwindow.getContentView().findViewById(R.id.rl_copy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.copy(comment.getC_content(), context);
                popwindow.dismiss();
            }
        });

        // The same popup row is labelled delete or comment depending on the type chosen at
        // long-press time.
        if ("del".equalsIgnoreCase(type)) {
            ((TextView) popwindow.getContentView().findViewById(R.id.tv_comment_or_del)).setText("删除");
        } else if ("comment".equalsIgnoreCase(type)) {
            ((TextView) popwindow.getContentView().findViewById(R.id.tv_comment_or_del)).setText("评论");
        }
        popwindow.getContentView().findViewById(R.id.rl_comment_or_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("del".equalsIgnoreCase(type)) {

                    showBottomView(comment);
                } else if ("comment".equalsIgnoreCase(type)) {
                    // Reply parameters for the input view. Positions are sent as strings, and
                    // successWhat is fixed at REPLAY.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mid", mid);
                    map.put("cid", comment.getC_cid());
                    map.put("successWhat", String.valueOf(RequestUtils.REPLAY));
                    map.put("replay_user_name", comment.getC_nickname());
                    map.put("tPosition", tPosition + "");
                    map.put("cPosition", cPosition + "");
                    refrashListCallBack.getInputContentView().showView("replay",map, refrashListCallBack);
                }
                // The popup closes after either action; for delete, the bottom confirmation popup
                // is already open by this point.
                popwindow.dismiss();
            }
        });
    }

    /**
     * For what DEFALT_SUCCESS, a JSON body whose "success" is true shows a toast and then removes the comment
     * at tPosition and cPosition. A false flag or unparsable JSON does nothing visible. FAIL shows
     * the failure toast, and other codes are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RequestUtils.DEFALT_SUCCESS:
                    String json = (String) msg.obj;
                    if (json != null) {
                        try {
                            if (new JSONObject(json).getBoolean("success")) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                refrashListCallBack.refrashListByDel(tPosition, cPosition,"comment");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case RequestUtils.FAIL:
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    break;

            }
            // Returning true marks every message as handled, including codes with no case.
            return true;
        }
    });

    /**
     * Holds only the comment's text view, looked up once per row view.
     */
    class ViewHolder {
        private TextView content;

        public void initView(View convertView) {
            content = (TextView) convertView.findViewById(R.id.content);
        }

    }
}
