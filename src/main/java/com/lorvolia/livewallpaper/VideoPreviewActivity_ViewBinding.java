/*
 * Assigns the three @BindView fields of VideoPreviewActivity from a view tree and later clears
 * them. findRequiredViewAsType throws when an id is missing or the view has another type.
 */
package com.lorvolia.livewallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target) {
    // Searches the activity's whole decor view for the bound ids.
    this(target, target.getWindow().getDecorView());
  }

  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
    this.target = target;

    target.tvDownloadPercent = Utils.findRequiredViewAsType(source, R.id.tvDownloadPercent, "field 'tvDownloadPercent'", TextView.class);
    target.thumbImage = Utils.findRequiredViewAsType(source, R.id.thumbImage, "field 'thumbImage'", ImageView.class);
    target.btnSet00 = Utils.findRequiredViewAsType(source, R.id.btnSet00, "field 'btnSet00'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoPreviewActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDownloadPercent = null;
    target.thumbImage = null;
    target.btnSet00 = null;
  }
}
