/*
 * Binds WelcomeActivity's four layout views to its fields and sends clicks on iv_open and iv_right
 * to its onViewClicked method through debouncing listeners. The constructor must run before
 * unbind, and unbind nulls the fields, removes both listeners, and throws if it is called a second
 * time.
 */
package com.velvabex.app.fitness.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvabex.app.fitness.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  /**
   * Kept so unbind can remove the listener from this view. ivRightView serves the same purpose.
   */
  private View ivOpenView;

  private View ivRightView;

  public WelcomeActivity_ViewBinding(WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
    // This view is both a field and a click source. It is fetched once, then cast for the field,
    // and the raw View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_open, "field 'ivOpen' and method 'onViewClicked'");
    target.ivOpen = Utils.castView(view, R.id.iv_open, "field 'ivOpen'", ImageView.class);
    ivOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'iv_right' and method 'onViewClicked'");
    target.iv_right = Utils.castView(view, R.id.iv_right, "field 'iv_right'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a second call fails the null check.
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBg = null;
    target.rl_top = null;
    target.ivOpen = null;
    target.iv_right = null;

    ivOpenView.setOnClickListener(null);
    ivOpenView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
