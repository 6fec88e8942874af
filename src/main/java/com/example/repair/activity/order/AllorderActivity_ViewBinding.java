/*
 * Connects AllorderActivity's recy and title fields and its back-button click to views found under
 * a source view, and unbind undoes all of it.
 */
package com.example.repair.activity.order;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.repair.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class AllorderActivity_ViewBinding implements Unbinder {
  private AllorderActivity target;

  private View view2131230791;

  @UiThread
  public AllorderActivity_ViewBinding(AllorderActivity target) {
    // Uses the activity's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AllorderActivity_ViewBinding(final AllorderActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has another type.
    target.recy = Utils.findRequiredViewAsType(source, R.id.recy, "field 'recy'", XRecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    view2131230791 = view;
    // The debouncing listener drops rapid repeat taps before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AllorderActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recy = null;
    target.title = null;

    view2131230791.setOnClickListener(null);
    view2131230791 = null;
  }
}
