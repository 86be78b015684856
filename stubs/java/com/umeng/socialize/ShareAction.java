/* Stand-in for Umeng's ShareAction (the share service can't be had): nothing is shared; the listener
 * hears the start and then an error that names the platform, the title and the text it was given. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The last share asked for, for whoever wants to see what was handed over. */
    public static UMWeb lastMedia;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    /**
     * Keeps nothing of the activity, which Umeng's ShareAction uses to open the platform's app.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastMedia = media;
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new IllegalStateException("share service unavailable: "
                    + platform + " \"" + media.title + "\" " + media.description));
        }
    }
}
