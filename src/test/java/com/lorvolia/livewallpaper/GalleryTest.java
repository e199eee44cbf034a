package com.lorvolia.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.alibaba.fastjson.*;
import com.google.android.gms.ads.*;
import java.util.*;
import org.junit.*;

public class GalleryTest extends BackendTest {

    /** A row's labels, its ad slot when shown (with what it holds) and its span. */
    static String row(View v) {
        TextView play = v.findViewById(R.id.tvPlayCount);
        ViewGroup ad = v.findViewById(R.id.nativeAdLayoutsub0);
        return (play.getVisibility() == View.VISIBLE ? play.getText() + " " : "") + ((TextView) v.findViewById(R.id.tvSize)).getText()
                + (v.findViewById(R.id.nativeAdLayout).isShown() ? " ad " + (ad.getChildCount() > 0 ? ad.getChildAt(0).getClass().getSimpleName() : "") : "")
                + " span " + ((GridLayoutManager.LayoutParams) v.getLayoutParams()).getSpanSize();
    }

    static boolean thumb(RecyclerView grid) {
        return ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
    }

    /** offset/pageSize of each request to path. */
    String pages(String path) {
        String s = "";
        for (Map<String, String> r : backend.received) {
            if (path.equals(r.get("path"))) s += " " + r.get("offset") + "/" + r.get("pageSize");
        }
        return s.trim();
    }

    @Test
    public void imagePagesFillThreeColumnsWithAdRowsUntilAnEmptyPage() throws Exception {
        RecyclerView grid = grid(0);
        idle(() -> count(grid) > 1 && thumb(grid));
        assertTrue(thumb(grid));
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), backend.last("/gallery/listImages").get("version"));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("2.89 kB span 1", row(grid.getChildAt(0)));
        assertEquals("2.89 kB span 3", row(row(grid, 9).itemView)); // no ad ready: a plain row
        MobileAds.setTestFill(true);
        row(grid, 10);
        idle(() -> count(grid) > 11);
        assertEquals("2.89 kB span 1", row(row(grid, 18).itemView));
        assertEquals("2.77 kB ad NativeAdView span 3", row(row(grid, 19).itemView));
        backend.data.getJSONArray("images").clear();
        grid.scrollToPosition(20);
        idle(() -> count(grid) == 20);
        grid.scrollToPosition(0);
        row(grid, 19);
        assertEquals("1/10 2/10 3/10", pages("/gallery/listImages"));
        assertEquals(20, count(grid));
    }

    @Test
    public void failedPageIsAskedForAgain() throws Exception {
        Object images = backend.data.put("images", "none"); // the backend fails on a non-list
        RecyclerView grid = grid(0);
        idle(() -> pages("/gallery/listImages").length() > 12);
        backend.data.put("images", images);
        idle(() -> count(grid) > 1);
        assertTrue(pages("/gallery/listImages").matches("(1/10 )+1/10"));
        row(grid, 10);
        idle(() -> count(grid) > 11);
        assertTrue(pages("/gallery/listImages").endsWith("1/10 2/10"));
    }

    @Test
    public void videoRowsShowPlayCountsAndAnEmptyAdSlotAndOpenThePreview() throws Exception {
        RecyclerView grid = grid(1);
        idle(() -> count(grid) > 1 && thumb(grid));
        assertTrue(thumb(grid));
        assertEquals("1/10", pages("/gallery/listVideo"));
        assertEquals("37 8.25 kB span 1", row(grid.getChildAt(0)));
        assertEquals("370 8.25 kB ad  span 3", row(row(grid, 9).itemView));
        grid.scrollToPosition(0);
        row(grid, 1).itemView.performClick();
        Intent next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, JSON.parseObject(next.getStringExtra("datas")).getIntValue("id"));
    }
}
