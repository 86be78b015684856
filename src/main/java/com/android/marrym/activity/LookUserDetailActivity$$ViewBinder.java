/*
 * Binds six views of LookUserDetailActivity to its fields by resource id, and clears those fields
 * again on unbind.
 */
package com.android.marrym.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.android.marrym.R;

public class LookUserDetailActivity$$ViewBinder<T extends com.android.marrym.activity.LookUserDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call looks up the id in source and passes a field description for the
   * error if the view is absent. The three section layouts are cast to the target's LinearLayout
   * fields, while the three divider views are assigned as plain View.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.family_layout, "field 'familyLayout'");
    target.familyLayout = finder.castView(view, R.id.family_layout, "field 'familyLayout'");
    view = finder.findRequiredView(source, R.id.Occupation_layout, "field 'occupationLayout'");
    target.occupationLayout = finder.castView(view, R.id.Occupation_layout, "field 'occupationLayout'");
    view = finder.findRequiredView(source, R.id.feeling_layout, "field 'feelingLayout'");
    target.feelingLayout = finder.castView(view, R.id.feeling_layout, "field 'feelingLayout'");
    view = finder.findRequiredView(source, R.id.view1, "field 'occupationLine'");
    target.occupationLine = view;
    view = finder.findRequiredView(source, R.id.view2, "field 'feelingLine'");
    target.feelingLine = view;
    view = finder.findRequiredView(source, R.id.view3, "field 'familyLine'");
    target.familyLine = view;
  }

  /**
   * Nulls each field that bind set, so the target stops holding references to those views.
   */
  @Override public void unbind(T target) {
    target.familyLayout = null;
    target.occupationLayout = null;
    target.feelingLayout = null;
    target.occupationLine = null;
    target.feelingLine = null;
    target.familyLine = null;
  }
}
