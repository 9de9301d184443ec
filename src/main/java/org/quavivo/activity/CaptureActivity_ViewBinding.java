/*
 * Connects CaptureActivity's audio, animation and GIF view fields to views in a layout and clears
 * them in unbind. The one-argument constructor searches the window's decor view, and the other
 * searches the given root. Each lookup throws if the id is missing or the view has another type.
 */
package org.quavivo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevo.arhudongbaike.R;

/**
 * Binds CaptureActivity's annotated fields to the views in the given root.
 */
public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    // Several fields use other ids: audioBut comes from audioButton, seekBar from audioBar,
    // gifTexTip from gifTex and imageView from showGif.
    target.audioBut = Utils.findRequiredViewAsType(source, R.id.audioButton, "field 'audioBut'", ImageButton.class);
    // Group is a ConstraintLayout helper that changes the visibility of all the views it
    // references together.
    target.audioGroup = Utils.findRequiredViewAsType(source, R.id.audioGroup, "field 'audioGroup'", Group.class);
    target.animBak = Utils.findRequiredViewAsType(source, R.id.animBak, "field 'animBak'", FrameLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.audioBar, "field 'seekBar'", SeekBar.class);
    target.showTime = Utils.findRequiredViewAsType(source, R.id.showTime, "field 'showTime'", TextView.class);
    target.gifTexTip = Utils.findRequiredViewAsType(source, R.id.gifTex, "field 'gifTexTip'", TextView.class);
    target.gifGroup = Utils.findRequiredViewAsType(source, R.id.gifGroup, "field 'gifGroup'", Group.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.showGif, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a repeated unbind throws instead of clearing the fields twice.
    this.target = null;

    target.audioBut = null;
    target.audioGroup = null;
    target.animBak = null;
    target.seekBar = null;
    target.showTime = null;
    target.gifTexTip = null;
    target.gifGroup = null;
    target.imageView = null;
  }
}
