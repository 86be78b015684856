/*
 * Shared base for the app's screens: it wires the common title bar and, on request, a worker
 * thread for each screen. onContentChanged runs after each setContentView, so the back view is
 * hooked up without subclass code. A subclass calls initHandler() in onCreate, posts messages to
 * mHandler, handles them in handleMyMessage off the main thread, and returns to the main thread
 * with runOnUiThread. onDestroy drops pending messages and stops the thread.
 */
package com.android.marrym.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.marrym.R;

/**
 * Base of the app's screens. initHandler() gives mHandler a background thread: subclasses do their
 * blocking network calls in handleMyMessage and go back with runOnUiThread. The common title bar's
 * back view (iv_back) finishes the screen and setTitle shows in its title view (tv_title).
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null until initHandler() runs, so screens that never call it must not touch it.
     */
    protected Handler mHandler;

    private HandlerThread mHandlerThread;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.iv_back);
        // An existing listener is kept, so a subclass can give the back view its own behaviour.
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(this);
        }
    }

    protected void initHandler() {
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
            }
        };
    }

    /**
     * Runs on the HandlerThread, never on the main thread; the default ignores every message.
     */
    public void handleMyMessage(Message msg) {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The view is looked up in the current content, so the title bar text only changes when
        // this runs after setContentView.
        View titleView = findViewById(R.id.tv_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are removed first, so nothing still waiting runs once the screen is
        // destroyed and the thread quits.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }
}
