/* Stand-in for Fresco's SimpleDraweeView (Fresco's native pipeline can't run on the JVM): an
 * ImageView whose setImageURI hands the loading on to Picasso. */
package com.facebook.drawee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uri) {
        if (TextUtils.isEmpty(uri)) {
            setImageDrawable(null);
        } else {
            Picasso.with(getContext()).load(uri).into(this);
        }
    }
}
