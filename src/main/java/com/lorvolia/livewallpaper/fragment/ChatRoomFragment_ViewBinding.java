/*
 * Connects ChatRoomFragment's historyMsgList field to the RecyclerView in its inflated view, and
 * clears it again on unbind.
 */
package com.lorvolia.livewallpaper.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvolia.livewallpaper.R;

public class ChatRoomFragment_ViewBinding implements Unbinder {
  private ChatRoomFragment target;

  @UiThread
  public ChatRoomFragment_ViewBinding(ChatRoomFragment target, View source) {
    this.target = target;

    // Fails with an error naming the field when the view has no such id or the view is not a
    // RecyclerView.
    target.historyMsgList = Utils.findRequiredViewAsType(source, R.id.historyMsgList, "field 'historyMsgList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRoomFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.historyMsgList = null;
  }
}
