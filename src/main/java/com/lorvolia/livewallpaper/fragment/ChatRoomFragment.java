/*
 * Holds a vertical list of message rows: onCreateView inflates the layout and ButterKnife fills
 * historyMsgList, then onViewCreated attaches a linear layout manager and an adapter that inflates
 * layout_msg_txt per row. The adapter starts with no items and loadData adds none, so the list
 * stays empty.
 */
package com.lorvolia.livewallpaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorvolia.livewallpaper.R;

public class ChatRoomFragment extends BaseFragment {
    @BindView(R.id.historyMsgList)
    RecyclerView historyMsgList;
    MyAdapter myAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_fragment_chatroom, null);
        // Must run before onViewCreated touches historyMsgList, otherwise the field is still null
        // there.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows use layout_msg_txt; items would be added through myAdapter.
        myAdapter = new MyAdapter(R.layout.layout_msg_txt);
        historyMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyMsgList.setAdapter(myAdapter);
    }

    public void loadData(){
    }

    class MyAdapter extends BaseQuickAdapter<MsgItem, BaseViewHolder> {
        public MyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MsgItem item) {

        }
    }

    class MsgItem {

    }
}
