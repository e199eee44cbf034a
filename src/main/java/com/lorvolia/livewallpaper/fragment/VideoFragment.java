/*
 * Shows video wallpapers in a three-column grid that loads ten items per page from the server and
 * opens VideoPreviewActivity for a tapped item. onViewCreated wires the adapter, a load-more
 * listener that fires only at the last item, and the grid layout, then calls loadData. Each page
 * request also asks BaseFragment for one native ad, and the adapter places a queued ad in every
 * full-width row. Loads, successes and failures are logged to analytics, and a failed request
 * steps the page counter back and retries after three seconds.
 */
package com.lorvolia.livewallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lorvolia.livewallpaper.App;
import com.lorvolia.livewallpaper.R;
import com.lorvolia.livewallpaper.VideoPreviewActivity;
import com.lorvolia.livewallpaper.black.entities.VideoItem;
import com.lorvolia.livewallpaper.black.views.MyIvRect;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Random;

import rxhttp.RxHttp;

public class VideoFragment extends BaseFragment {
    /**
     * Screen size shared by all instances of this class, filled in onCreateView and read by
     * convert for the cell height.
     */
    static Point outSize = new Point();
    /**
     * Placeholder colors shown while a thumbnail loads; one is chosen at random per bind.
     */
    static int[] colors = new int[]{0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFDCE775, 0xFF039BE5, 0xFF00ACC1,
            0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFF2962FF, 0xFF0091EA, 0xFF00B8D4, 0xFF00BFA5, 0xFF00C853, 0xFFAEEA00};
    /**
     * The ad view most recently given to a row; BaseFragment hides it when any ad is clicked.
     */
    public static View currentNativeAd = null;
    FirebaseAnalytics firebaseAnalytics;
    FirebaseFirestore firebaseFirestore;
    Adapter adapter;
    RecyclerView itemList;
    GridLayoutManager gridLayoutManager;
    RelativeLayout progressBar;
    /**
     * Next page number to request, starting at 1; loadData sends it and then increments it.
     */
    int offset = 1;

    /**
     * The no-argument form lets the system recreate the fragment; the fields set by the other
     * constructor then stay null.
     */
    public VideoFragment() {
    }

    public VideoFragment(FirebaseFirestore firebaseFirestore, FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.firebaseFirestore = firebaseFirestore;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_center, null);
        progressBar = view.findViewById(R.id.progressbar010101);
        itemList = view.findViewById(R.id.itemList);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(outSize);
        // outSize is filled before the view is returned, so convert sees the real screen width.
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new Adapter(R.layout.layout_gif_item);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // A preload number of 0 makes load-more fire only once the last item is reached.
        adapter.getLoadMoreModule().setPreLoadNumber(0);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
                // Each load-more trigger is also logged as an analytics event.
                logEvent("视频壁纸加载更多");
            }
        });
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        itemList.setLayoutManager(gridLayoutManager);
        itemList.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 9, 19, 29 and so on take all three columns, the rest one each; with
                // ten items per page, each page ends in one full-width cell.
                if (position % 10 == 9)
                    return 3;
                return 1;
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                goDownloadFile(view, position);
            }
        });
        // Fetches the first page as soon as the grid is ready.
        loadData();
    }

    private void goDownloadFile(View view, int position) {
        Intent intent = new Intent(getContext(), VideoPreviewActivity.class);
        // The tapped item is passed whole as a JSON string under the datas extra.
        intent.putExtra("datas", JSON.toJSONString(adapter.getData().get(position)));
        startActivity(intent);
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // One ad request per page, so about one ad is queued for each full-width cell a page adds.
        loadNativeAd();
        // Example: with offset at 2 the request sends offset=2 and leaves offset at 3 for the next
        // page.
        loading = RxHttp.postForm("https://api.wallpapers.example/gallery/listVideo")
                .add("offset", offset++)
                .add("pageSize", 10)
                .add("version", App.getVersionCode())
                .asList(VideoItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // Runs after the list has been delivered, hiding the spinner and closing the
                    // load-more state.
                    progressBar.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.getLoadMoreModule().loadMoreComplete();
                })
                .subscribe(list -> {
                    // A non-empty page is appended; a null or empty one means there is nothing
                    // more, so load-more is switched off.
                    if (list != null && list.size() != 0) {
                        if (adapter != null) {
                            adapter.addData(list);
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        adapter.getLoadMoreModule().setEnableLoadMore(false);
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                    // Logged for every successful response, including an empty page.
                    logEvent("视频壁纸获取成功");
                }, (e) -> {
                    // Steps back so the retry asks for the same page, never going below 0; e.g.
                    // sending 3 leaves 4, and the failure returns it to 3.
                    offset--;
                    if (offset <= 0)
                        offset = 0;
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                    // Marks the load-more footer as failed before the delayed retry.
                    adapter.getLoadMoreModule().loadMoreFail();
                    // Retry after three seconds, and only while this fragment is still shown.
                    itemList.postDelayed(() -> {
                        if (isAdded())
                            loadData();
                    }, 3000);
                });
    }

    class Adapter extends BaseQuickAdapter<VideoItem, BaseViewHolder> implements LoadMoreModule {

        public Adapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, VideoItem item) {
            // Unlike the HD grid, video cells show their view count in tvPlayCount.
            MyIvRect imageView = helper.findView(R.id.imageView);
            ((TextView) helper.findView(R.id.tvPlayCount)).setText(item.getViewTimes() + "");
            // A formatting failure is printed and leaves the size label unchanged instead of
            // stopping the bind.
            try {
                ((TextView) helper.findView(R.id.tvSize)).setText(Formatter.formatFileSize(getContext(), item.getFileSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // Each cell is 60% of the screen width tall, e.g. 648 px on a 1080 px wide screen.
            layoutParams.height = (int) (outSize.x * 0.6f);
            imageView.setLayoutParams(layoutParams);
            // 加载图片，随机颜色占位
            Glide.with(getContext())
                    .load(item.getThumbUrl())
                    .apply(RequestOptions.centerCropTransform().placeholder(new ColorDrawable(colors[new Random().nextInt(colors.length)])))
                    .into(imageView);
            // 每第10项显示信息流广告
            if (gridLayoutManager.getSpanSizeLookup().getSpanSize(getItemPosition(item)) == 3) {
                // Reached only for full-width positions, since the same span lookup decides both;
                // the oldest queued ad view is taken once.
                View adNativeView = getNativeAdView();
                currentNativeAd = adNativeView;
                // The container is shown for every full-width cell whether or not an ad is queued;
                // its content is replaced only when one is.
                helper.findView(R.id.nativeAdLayout).setVisibility(View.VISIBLE);
                if (adNativeView != null) {
                    helper.findView(R.id.nativeAdLayout).setVisibility(View.VISIBLE);
                    ((RelativeLayout) helper.findView(R.id.nativeAdLayoutsub0)).removeAllViews();
                    ((RelativeLayout) helper.findView(R.id.nativeAdLayoutsub0)).addView(adNativeView);
                }
            } else {
                // Ordinary cells hide the ad container.
                helper.findView(R.id.nativeAdLayout).setVisibility(View.GONE);
            }
        }
    }
}
