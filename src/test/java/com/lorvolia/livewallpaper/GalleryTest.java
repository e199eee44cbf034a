/*
 * Checks the image and video gallery grids against a StubBackend by reading them back as text: row
 * renders a bound item as its labels, ad slot and span, and pages lists the offset/pageSize of
 * each list request in the order received. Scrolling, waiting and the backend come from
 * BackendTest, and ad fill is switched on part way through a test.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.alibaba.fastjson.*;
import com.google.android.gms.ads.*;
import com.google.android.material.tabs.*;
import java.time.*;
import java.util.*;
import org.junit.*;

public class GalleryTest extends BackendTest {

    /** A row's labels, its ad slot when shown (with what it holds) and its span. */
    static String row(View v) {
        TextView play = v.findViewById(R.id.tvPlayCount);
        ViewGroup ad = v.findViewById(R.id.nativeAdLayoutsub0);
        // An ad slot that is shown but empty yields "ad " with nothing after it, hence the double
        // space before span in video rows.
        return (play.getVisibility() == View.VISIBLE ? play.getText() + " " : "") + ((TextView) v.findViewById(R.id.tvSize)).getText()
                + (v.findViewById(R.id.nativeAdLayout).isShown() ? " ad " + (ad.getChildCount() > 0 ? ad.getChildAt(0).getClass().getSimpleName() : "") : "")
                + " span " + ((GridLayoutManager.LayoutParams) v.getLayoutParams()).getSpanSize();
    }

    static boolean thumb(RecyclerView grid) {
        // Any other drawable, or none, counts as not loaded.
        return ((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable;
    }

    /** offset/pageSize of each request to path. */
    String pages(String path) {
        // Empty when no request hit the path; the leading space of the first match is trimmed
        // away.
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
        // From here on ads fill, so position 19, the full-width row that ends the second page,
        // holds a NativeAdView.
        MobileAds.setTestFill(true);
        row(grid, 10);
        idle(() -> count(grid) > 11);
        assertEquals("2.89 kB span 1", row(row(grid, 18).itemView));
        assertEquals("2.77 kB ad NativeAdView span 3", row(row(grid, 19).itemView));
        // An empty third page must end paging: the count stays at 20, and returning to row 19 asks
        // for nothing more.
        backend.data.getJSONArray("images").clear();
        grid.scrollToPosition(20);
        idle(() -> count(grid) == 20);
        grid.scrollToPosition(0);
        row(grid, 19);
        // Offsets count pages from 1, with ten items in each.
        assertEquals("1/10 2/10 3/10", pages("/gallery/listImages"));
        assertEquals(20, count(grid));
    }

    static View bar(RecyclerView grid) {
        return ((View) grid.getParent()).findViewById(R.id.progressbar010101);
    }

    /** Each failure asks for the same page again three seconds later, while the grid is shown. */
    @Test
    public void failedPageIsAskedForAgainAfterAPause() throws Exception {
        Object images = backend.data.put("images", "none"); // the backend fails on a non-list
        backend.data.put("videos", "none");
        RecyclerView grid = grid(0);
        View bar = bar(grid);
        idle(() -> !bar.isShown());
        // Two seconds after the failure no retry has started; one more second reaches the
        // three-second pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isShown()); // not yet asked again
        backend.data.put("images", images);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle(() -> count(grid) > 1);
        // The failed request for page 1 and at least one retry.
        assertTrue(pages("/gallery/listImages").matches("(1/10 )+1/10"));
        row(grid, 10);
        idle(() -> count(grid) > 11);
        assertTrue(pages("/gallery/listImages").endsWith("1/10 2/10"));
        MainActivity main = (MainActivity) grid.getContext();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        main.getSupportFragmentManager().executePendingTransactions();
        View live = bar(main.findViewById(R.id.itemList));
        idle(() -> !live.isShown());
        tabs.getTabAt(0).select(); // LIVE is gone before its retry
        // The LIVE page failed too, since videos is not a list; its bar stays gone after the pause
        // because the removed grid is not asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, live.getVisibility());
    }

    @Test
    public void videoRowsShowPlayCountsAndAnEmptyAdSlotAndOpenThePreview() throws Exception {
        RecyclerView grid = grid(1);
        idle(() -> count(grid) > 1 && thumb(grid));
        assertTrue(thumb(grid));
        assertEquals("1/10", pages("/gallery/listVideo"));
        assertEquals("37 8.25 kB span 1", row(grid.getChildAt(0)));
        // No ad fill in this test, so the slot is shown empty.
        assertEquals("370 8.25 kB ad  span 3", row(row(grid, 9).itemView));
        grid.scrollToPosition(0);
        row(grid, 1).itemView.performClick();
        Intent next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The clicked item at position 1 reaches the preview as JSON in the datas extra.
        assertEquals(202, JSON.parseObject(next.getStringExtra("datas")).getIntValue("id"));
    }
}
