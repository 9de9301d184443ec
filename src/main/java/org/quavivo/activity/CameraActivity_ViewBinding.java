/*
 * Connects CameraActivity's view fields to views in a layout and clears them again in unbind. The
 * one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any root it is given. Every lookup is required: a missing id or a view of the wrong
 * type makes findRequiredViewAsType throw, with the quoted field name in its message. Each binding
 * can be unbound only once.
 */
package org.quavivo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevo.arhudongbaike.R;

/**
 * Binds CameraActivity's annotated fields to the views in the given root.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * This is held until unbind. Null afterwards marks the binding as cleared.
   */
  private CameraActivity target;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // frameLayout is bound to the id preBak, not to an id with its own name.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.preBak, "field 'frameLayout'", FrameLayout.class);
    target.showTips = Utils.findRequiredViewAsType(source, R.id.showTips, "field 'showTips'", TextView.class);
    target.preview_btn = Utils.findRequiredViewAsType(source, R.id.preview_btn, "field 'preview_btn'", ImageButton.class);
    target.switch_camera = Utils.findRequiredViewAsType(source, R.id.switch_camera, "field 'switch_camera'", ImageButton.class);
    target.btn_shareCapture = Utils.findRequiredViewAsType(source, R.id.btn_shareCapture, "field 'btn_shareCapture'", ImageButton.class);
    target.btn_saveCapture = Utils.findRequiredViewAsType(source, R.id.btn_saveCapture, "field 'btn_saveCapture'", ImageButton.class);
    target.take_photo_view = Utils.findRequiredViewAsType(source, R.id.take_photo_view, "field 'take_photo_view'", RelativeLayout.class);
    target.showCameraPhoto = Utils.findRequiredViewAsType(source, R.id.showCameraPhoto, "field 'showCameraPhoto'", ImageView.class);
    // The field and the id differ by a final s: catch_image_tip is bound to catch_image_tips.
    target.catch_image_tip = Utils.findRequiredViewAsType(source, R.id.catch_image_tips, "field 'catch_image_tip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind hits the check above and
    // throws IllegalStateException.
    this.target = null;

    target.frameLayout = null;
    target.showTips = null;
    target.preview_btn = null;
    target.switch_camera = null;
    target.btn_shareCapture = null;
    target.btn_saveCapture = null;
    target.take_photo_view = null;
    target.showCameraPhoto = null;
    target.catch_image_tip = null;
  }
}
