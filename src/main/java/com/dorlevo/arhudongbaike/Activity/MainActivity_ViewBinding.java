/*
 * Connects MainActivity's annotated fields and click method to views and resources. The
 * constructor finds each required view by id in the given root, which the one-argument form takes
 * as the window's decor view, and sets the string array. A view that is missing or of the wrong
 * type raises an error at that point. unbind clears the fields and the click listener, and can run
 * only once.
 */
package com.dorlevo.arhudongbaike.Activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlevo.arhudongbaike.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so unbind can detach the click listener from the capture button.
   */
  private View view7f080083;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.butterflyList = Utils.findRequiredViewAsType(source, R.id.butterflyList, "field 'butterflyList'", RecyclerView.class);
    target.fishList = Utils.findRequiredViewAsType(source, R.id.fishList, "field 'fishList'", RecyclerView.class);
    target.dinosaurList = Utils.findRequiredViewAsType(source, R.id.dinosaurList, "field 'dinosaurList'", RecyclerView.class);
    target.fourList = Utils.findRequiredViewAsType(source, R.id.fourList, "field 'fourList'", RecyclerView.class);
    target.fovList = Utils.findRequiredViewAsType(source, R.id.fovList, "field 'fovList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.gotoCatch, "field 'goCapture' and method 'goCatch'");
    target.goCapture = Utils.castView(view, R.id.gotoCatch, "field 'goCapture'", ImageButton.class);
    view7f080083 = view;
    // A debouncing listener drops rapid repeat taps, so one tap calls goCatch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCatch();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    // The string array is read from resources when the binding is created, not from a view.
    target.bitmaps = res.getStringArray(R.array.data);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.butterflyList = null;
    target.fishList = null;
    target.dinosaurList = null;
    target.fourList = null;
    target.fovList = null;
    target.goCapture = null;

    // Removing the listener drops its reference to the activity along with the field.
    view7f080083.setOnClickListener(null);
    view7f080083 = null;
  }
}
