/*
 * Binds MainActivity's layout views to the activity's fields and sends clicks from eight views to
 * its onViewClicked method. The constructor looks up each view by id under the source view, casts
 * it to the field's type and assigns it. It stores each clickable view in a private field and
 * gives it a debouncing listener that forwards the clicked view. unbind undoes this: it nulls the
 * activity's view fields, removes every listener it set and drops its own references. The
 * constructor must run once before unbind, and unbind may run only once.
 */
package com.velvabex.app.fitness.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.view.circleprogress.ArcProgress;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views. It is set to null on unbind, which is how a second
   * unbind call is detected.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can detach this view's listener. The same holds for the seven View fields
   * that follow.
   */
  private View ivChangeLanguageView;

  private View ivLeftView;

  private View seekBarLessView;

  private View seekBarPlusView;

  private View ivRightView;

  private View ivFunctionLeftView;

  private View ivFunctionRightView;

  private View rlTimeSwitchView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is not under the source view or the view has the wrong
    // type. The quoted text names the field in that error.
    target.rlNotifyOpenble = Utils.findRequiredViewAsType(source, R.id.rl_notify_openble, "field 'rlNotifyOpenble'", RelativeLayout.class);
    target.llSeekBar = Utils.findRequiredViewAsType(source, R.id.ll_SeekBar, "field 'llSeekBar'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.arcprogress = Utils.findRequiredViewAsType(source, R.id.arcprogress, "field 'arcprogress'", ArcProgress.class);
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.ivPower = Utils.findRequiredViewAsType(source, R.id.iv_power, "field 'ivPower'", ImageView.class);
    target.iv_time_state = Utils.findRequiredViewAsType(source, R.id.iv_time_state, "field 'iv_time_state'", ImageView.class);
    target.tvTimeState = Utils.findRequiredViewAsType(source, R.id.tv_time_state, "field 'tvTimeState'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // This view fills a field and also takes a click listener. It is fetched once as a plain View,
    // then cast for the field, and the uncast reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_changeLanguage, "field 'iv_changeLanguage' and method 'onViewClicked'");
    target.iv_changeLanguage = Utils.castView(view, R.id.iv_changeLanguage, "field 'iv_changeLanguage'", ImageView.class);
    ivChangeLanguageView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap reaches onViewClicked once.
    // The activity tells the views apart by the id of clickedView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvShowtime = Utils.findRequiredViewAsType(source, R.id.tv_showtime, "field 'tvShowtime'", TextView.class);
    target.tvShowStrength = Utils.findRequiredViewAsType(source, R.id.tv_showStrength, "field 'tvShowStrength'", TextView.class);
    target.tvShowFunction = Utils.findRequiredViewAsType(source, R.id.tv_showFunction, "field 'tvShowFunction'", TextView.class);
    target.tvAppTitleName = Utils.findRequiredViewAsType(source, R.id.app_title_name, "field 'tvAppTitleName'", TextView.class);
    // The click-only views from here on are not stored on the activity. Only this binding keeps
    // them, in the fields above.
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.SeekBar_less, "method 'onViewClicked'");
    seekBarLessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.SeekBar_plus, "method 'onViewClicked'");
    seekBarPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_function_left, "method 'onViewClicked'");
    ivFunctionLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_function_right, "method 'onViewClicked'");
    ivFunctionRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_time_switch, "method 'onViewClicked'");
    rlTimeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared before any other work. A repeat call
    // then fails on the null check instead of clearing things twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from keeping views of a layout that is going away.
    target.rlNotifyOpenble = null;
    target.llSeekBar = null;
    target.recyclerView = null;
    target.tvLeft = null;
    target.arcprogress = null;
    target.ivBg = null;
    target.ivPower = null;
    target.iv_time_state = null;
    target.tvTimeState = null;
    target.tvTime = null;
    target.iv_changeLanguage = null;
    target.tvShowtime = null;
    target.tvShowStrength = null;
    target.tvShowFunction = null;
    target.tvAppTitleName = null;

    // Removing each listener breaks the link from the view back to the anonymous listener, which
    // holds this binding's target.
    ivChangeLanguageView.setOnClickListener(null);
    ivChangeLanguageView = null;
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    seekBarLessView.setOnClickListener(null);
    seekBarLessView = null;
    seekBarPlusView.setOnClickListener(null);
    seekBarPlusView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    ivFunctionLeftView.setOnClickListener(null);
    ivFunctionLeftView = null;
    ivFunctionRightView.setOnClickListener(null);
    ivFunctionRightView = null;
    rlTimeSwitchView.setOnClickListener(null);
    rlTimeSwitchView = null;
  }
}
