/*
 * Checks, under Robolectric, that ChatRoomFragment attached to a bare AppCompatActivity has its
 * historyMsgList field set to the view with that id in its own layout. It also checks that the
 * list uses a LinearLayoutManager and that an added MsgItem shows up as a TextView row once the
 * window is measured and laid out.
 */
package com.lorvolia.livewallpaper.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorvolia.livewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomFragmentTest {

    /** Job: in an activity, its own layout's historyMsgList is a vertical list of layout_msg_txt rows. */
    @Test
    public void chatRoomBuildsItsHistoryList() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatRoomFragment chat = new ChatRoomFragment();
        // commitNow runs the transaction synchronously, so the fragment's view and the fields
        // checked below exist as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        assertSame(chat.historyMsgList, chat.getView().findViewById(R.id.historyMsgList));
        assertTrue(chat.historyMsgList.getLayoutManager() instanceof LinearLayoutManager);
        // MsgItem is an inner class, so it is built through the fragment instance.
        chat.myAdapter.addData(chat.new MsgItem());
        View root = activity.getWindow().getDecorView();
        // A RecyclerView creates no child views until it is measured and laid out; a height spec
        // of 0 is UNSPECIFIED, and layout then fixes the window at 480 x 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        root.layout(0, 0, 480, 800);
        assertTrue(chat.historyMsgList.getChildAt(0) instanceof TextView);
    }
}
