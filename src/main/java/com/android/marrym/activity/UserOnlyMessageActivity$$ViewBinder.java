/*
 * Wires UserOnlyMessageActivity to its layout for ButterKnife. bind looks up each required view in
 * source through the finder and casts it into the matching target field. For ten of the twenty
 * views it also installs a click listener that forwards to target.onViewClicked. unbind nulls the
 * same twenty fields so the target stops holding view references. bind has to run before the
 * activity touches any of these fields, which is why the activity calls ButterKnife.bind right
 * after setContentView.
 */
package com.android.marrym.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.marrym.R;

public class UserOnlyMessageActivity$$ViewBinder<T extends com.android.marrym.activity.UserOnlyMessageActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error built from the description string, which names the
     * field and method, when an id is absent from source. A layout missing any of these twenty ids
     * therefore stops binding at that id instead of leaving a null field.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.marry_date, "field 'marryDate' and method 'onViewClicked'");
        target.marryDate = finder.castView(view, R.id.marry_date, "field 'marryDate'");
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a quick double tap reaches onViewClicked once. Every clickable view shares
        // that one method, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.Location, "field 'Location' and method 'onViewClicked'");
        target.Location = finder.castView(view, R.id.Location, "field 'Location'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.date, "field 'date' and method 'onViewClicked'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The ivBack click is the one that closes the activity, through the iv_back case of
        // onViewClicked.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tvTitle, layoutTitle, headImage and nickname get listeners too, but onViewClicked has no
        // case for their ids, so their clicks have no effect.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle' and method 'onViewClicked'");
        target.layoutTitle = finder.castView(view, R.id.layout_title, "field 'layoutTitle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.headImage, "field 'headImage' and method 'onViewClicked'");
        target.headImage = finder.castView(view, R.id.headImage, "field 'headImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.nickname, "field 'nickname' and method 'onViewClicked'");
        target.nickname = finder.castView(view, R.id.nickname, "field 'nickname'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The field named heightText is bound to the view with id nickText, and cityText to
        // clityText. The activity reads and writes these views through the field names, not the
        // ids.
        view = finder.findRequiredView(source, R.id.nickText, "field 'heightText'");
        target.heightText = finder.castView(view, R.id.nickText, "field 'heightText'");
        view = finder.findRequiredView(source, R.id.clityText, "field 'cityText'");
        target.cityText = finder.castView(view, R.id.clityText, "field 'cityText'");
        view = finder.findRequiredView(source, R.id.Birth, "field 'Birth'");
        target.Birth = finder.castView(view, R.id.Birth, "field 'Birth'");
        view = finder.findRequiredView(source, R.id.marry, "field 'marry'");
        target.marry = finder.castView(view, R.id.marry, "field 'marry'");
        // A buttonInto click starts the save: onViewClicked shows a progress dialog and queues the
        // upload and introduction messages.
        view = finder.findRequiredView(source, R.id.button_into, "field 'buttonInto' and method 'onViewClicked'");
        target.buttonInto = finder.castView(view, R.id.button_into, "field 'buttonInto'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.height, "field 'height' and method 'onViewClicked'");
        target.height = finder.castView(view, R.id.height, "field 'height'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // From here on the views are bound without listeners. personal is cast to EditText because
        // the activity reads the typed introduction from it.
        view = finder.findRequiredView(source, R.id.examine, "field 'examine'");
        target.examine = finder.castView(view, R.id.examine, "field 'examine'");
        view = finder.findRequiredView(source, R.id.left_image, "field 'leftImage'");
        target.leftImage = finder.castView(view, R.id.left_image, "field 'leftImage'");
        view = finder.findRequiredView(source, R.id.left_image1, "field 'leftImage1'");
        target.leftImage1 = finder.castView(view, R.id.left_image1, "field 'leftImage1'");
        view = finder.findRequiredView(source, R.id.onle, "field 'onle'");
        target.onle = finder.castView(view, R.id.onle, "field 'onle'");
        view = finder.findRequiredView(source, R.id.left_image2, "field 'leftImage2'");
        target.leftImage2 = finder.castView(view, R.id.left_image2, "field 'leftImage2'");
        view = finder.findRequiredView(source, R.id.personal, "field 'personal'");
        target.personal = finder.castView(view, R.id.personal, "field 'personal'");
    }

    /**
     * Sets each field that bind assigned back to null, one for one. The click listeners stay
     * attached to the views themselves.
     */
    @Override public void unbind(T target) {
        target.marryDate = null;
        target.Location = null;
        target.date = null;
        target.ivBack = null;
        target.tvTitle = null;
        target.layoutTitle = null;
        target.headImage = null;
        target.nickname = null;
        target.heightText = null;
        target.cityText = null;
        target.Birth = null;
        target.marry = null;
        target.buttonInto = null;
        target.height = null;
        target.examine = null;
        target.leftImage = null;
        target.leftImage1 = null;
        target.onle = null;
        target.leftImage2 = null;
        target.personal = null;
    }
}
