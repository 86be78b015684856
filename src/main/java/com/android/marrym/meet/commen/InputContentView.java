/*
 * A comment/reply input bar that stays hidden until showView is called. showView stores the mode
 * ("comment" or "replay"), a parameter map and a refresh callback, then shows the bar and toggles
 * the soft keyboard. Pressing send trims and validates the text and posts it through RequestUtils
 * with this view's handler. The map's "successWhat" value decides which handler branch reads the
 * JSON reply. On success the handler parses "data" into a Comment and passes it, with list
 * positions taken from the map, to the callback, so showView must run before any send.
 */
package com.android.marrym.meet.commen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.marrym.R;
import com.android.marrym.activity.MainActivity;
import com.android.marrym.meet.bean.Comment;
import com.android.marrym.meet.view.RequestUtils;
import com.android.marrym.utils.CommonUtils;

import java.util.HashMap;

/**
 * 自定义评论view
 */
public class InputContentView extends RelativeLayout implements View.OnClickListener {

	private EditText inputContent;
	private Button sendContent;
	private Context context;
	/**
	 * Either "comment" or "replay", compared ignoring case; it is set by showView and read on send
	 * to pick the parent id.
	 */
	private String type;
	/**
	 * Per-open parameters: "mid" and "cid" go into the request, "successWhat" picks the handler
	 * branch, "tPosition" and "cPosition" locate the list row, and "replay_user_name" completes
	 * the reply hint.
	 */
	private HashMap<String, String> map;
	private RefrashListCallBack refrashListCallBack;

	public InputContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.common_inputcontent_view, this, true);
		inputContent = (EditText) findViewById(R.id.inputContent);
		sendContent = (Button) findViewById(R.id.sendContent);
		sendContent.setOnClickListener(this);
		// Starts hidden; it only appears through showView.
		setVisibility(View.GONE);
	}

	/**
	 * 展示view并显示键盘
	 * 
	 * @param type
	 *            是评论框还是回复框 comment,replay
	 */
	public void showView(String type, HashMap<String, String> map,
			RefrashListCallBack refrashListCallBack) {
		// While the bar is open, MainActivity's notice icon and radio group are hidden; both close
		// methods show them again. Any other host context skips this step.
		if (context instanceof MainActivity) {
			((MainActivity) context).getMeetFragment().getIv_notice().setVisibility(View.GONE);
			((MainActivity) context).getMRadioGroup().setVisibility(View.GONE);
		}

		setVisibility(View.VISIBLE);

		InputMethodManagerUtils.toggleSoftInput(getContext());

		this.type = type;
		this.map = map;
		this.refrashListCallBack = refrashListCallBack;
		// The reply hint is the resource string followed by the target user's name; a type other
		// than the two known ones keeps the previous hint.
		if (type.equalsIgnoreCase("replay")) {
			inputContent.setHint(getContext().getResources().getString(
					R.string.input_hint_replay)
					+ map.get("replay_user_name"));
		} else if (type.equalsIgnoreCase("comment")) {
			inputContent.setHint(getContext().getResources().getString(
					R.string.input_hint_comment));
		}

		inputContent.setFocusable(true);
		inputContent.requestFocus();
	}

	/**
	 * 关闭view并关闭键盘
	 */
	public void closeView() {
		if (context instanceof MainActivity) {
			((MainActivity) context).getMeetFragment().getIv_notice().setVisibility(View.VISIBLE);
			((MainActivity) context).getMRadioGroup().setVisibility(View.VISIBLE);
		}

		setVisibility(View.GONE);
		// Clearing the text here means the next showView starts with an empty field.
		inputContent.setText("");

		InputMethodManagerUtils.hideSoftInput(getContext(), inputContent);

	}

	/**
	 * Does the same as closeView but leaves the soft keyboard untouched.
	 */
	public void closeViewNoCloseInput() {
		if (context instanceof MainActivity) {
			((MainActivity) context).getMeetFragment().getIv_notice().setVisibility(View.VISIBLE);
			((MainActivity) context).getMRadioGroup().setVisibility(View.VISIBLE);
		}

		setVisibility(View.GONE);
		inputContent.setText("");
	}

	/**
	 * Created with a callback on the constructing thread, so results run there. msg.what is the
	 * "successWhat" value given to RequestUtils.post: COMMENT handles a comment, REPLAY a reply, FAIL a failed
	 * request. A null obj is ignored.
	 */
	Handler handler = new Handler((new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RequestUtils.COMMENT:// 评论
				String result = (String) msg.obj;
				if (result != null) {
					boolean success = JSON.parseObject(result).getBoolean(
							"success");
					if (success) {
						InputMethodManagerUtils.hideSoftInput(getContext(), inputContent);
						Toast.makeText(InputContentView.this.getContext(), "评论成功",
								Toast.LENGTH_SHORT).show();
						Comment comment = (Comment) CommonUtils.parseToObjectBean(
								CommonUtils.getKeyResult(result, "data"),
								Comment.class);
						// For a top-level comment the inner position is fixed at 0; for example,
						// tPosition "3" yields refrashListByAdd(comment, 3, 0, "comment").
						refrashListCallBack.refrashListByAdd(comment,
								Integer.valueOf(map.get("tPosition")), 0,
								"comment");
					} else {
						Toast.makeText(InputContentView.this.context,
								JSON.parseObject(result).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case RequestUtils.REPLAY:// 回复
				String result1 = (String) msg.obj;
				if (result1 != null) {
					boolean success = JSON.parseObject(result1).getBoolean(
							"success");
					if (success) {
						InputMethodManagerUtils.hideSoftInput(getContext(), inputContent);
						Toast.makeText(InputContentView.this.getContext(),
								"回复成功", Toast.LENGTH_SHORT).show();
						Comment reply = (Comment) CommonUtils.parseToObjectBean(
								CommonUtils.getKeyResult(result1, "data"),
								Comment.class);
						// A reply also parses "cPosition" and is tagged "reply", not "replay".
						refrashListCallBack.refrashListByAdd(reply,
								Integer.valueOf(map.get("tPosition")),
								Integer.valueOf(map.get("cPosition")), "reply");
					} else {
						Toast.makeText(InputContentView.this.context,
								JSON.parseObject(result1).getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case RequestUtils.FAIL:// 请求失败
				Toast.makeText(getContext(), "请求失败", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}

			return true;
		}
	}));

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendContent:
			String edit = inputContent.getText().toString().trim();
			if (checkContent(edit)) {
				// Both modes post to the same endpoint and differ only in the parent id: empty for
				// a comment, map "cid" for a reply. The map's successWhat should be
				// RequestUtils.COMMENT or REPLAY so the matching branch runs.
				if (type.equalsIgnoreCase("comment")) {// 发布评论
					RequestUtils.post(
							"https://mmc.example/api/v2/moments/publish_comments",
							RequestParams.getPublishComment(map.get("mid"), edit,
									""), handler,
							Integer.valueOf(map.get("successWhat")));
				} else if (type.equalsIgnoreCase("replay")) {// 回复
					RequestUtils.post("https://mmc.example/api/v2/moments/publish_comments",
							RequestParams.getPublishComment(map.get("mid"), edit,
									map.get("cid")), handler,
							Integer.valueOf(map.get("successWhat")));
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 检查内容是否合法
	 */
	private boolean checkContent(String edit) {
		// Runs on trimmed text, so input of only spaces becomes "" and is rejected with a toast.
		boolean flag = false;
		if (TextUtils.isEmpty(edit)) {
			Toast.makeText(getContext(), "输入内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

}
