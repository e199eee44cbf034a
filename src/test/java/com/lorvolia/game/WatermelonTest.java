/*
 * Runs the Watermelon game inside a Robolectric activity on GdxHost's GL surface and checks drops
 * and merges by counting the fruit bodies in the physics world. start must run first in each test:
 * it sets g and w and resets the static Watermelon.frameCount, which would otherwise carry over
 * between tests. drop puts a chosen fruit next and touches at a screen x, so a test can place
 * fruits without waiting for the timed drops.
 */
package com.lorvolia.game;

import static com.lorvolia.host.GdxHost.frames;
import static com.lorvolia.host.GdxHost.surface;
import static com.lorvolia.host.GdxHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

@RunWith(RobolectricTestRunner.class)
public class WatermelonTest {
    AndroidGraphics g;
    Watermelon w;

    /** frame: the static frame count to go on from; a fruit drops at each multiple of 20. */
    void start(int frame) {
        WatermelonActivity a = Robolectric.buildActivity(WatermelonActivity.class).setup().get();
        g = surface(a.getGraphics(), 1080, 1920);
        w = (Watermelon) a.getApplicationListener();
        Watermelon.frameCount = frame;
    }

    Stream<Body> fruits() {
        Array<Body> all = new Array<>();
        w.world.getBodies(all);
        // Only bodies that carry a Fruit are counted; any other body in the world is left out.
        return StreamSupport.stream(all.spliterator(), false).filter(b -> b.getUserData() instanceof Fruit);
    }

    List<Integer> levels() {
        return fruits().map(b -> ((Fruit) b.getUserData()).level).sorted().collect(Collectors.toList());
    }

    void drop(int level, int x) {
        // fruitTextures counts from 0 while levels start at 1, so level 10 takes entry 9.
        w.next = w.fruitTextures.get(level - 1);
        w.touchDown(x, 0, 0, 0);
    }

    @Test
    public void dropsEvery20FramesAndWhereTouched() {
        start(0);
        // frames 0 and 20 drop one each; by frame 39 both have fallen clear of the drop height
        frames(g, 39);
        assertEquals(2, levels().size());
        touch(g.getView(), MotionEvent.ACTION_DOWN, 270, 300);
        frames(g, 1);
        assertEquals(3, levels().size());
        // 270 of 1080 px is x = 0.75 of the 3 wide world
        assertTrue(fruits().anyMatch(b -> Math.abs(b.getPosition().x - 0.75f) < 0.01f));
    }

    @Test
    public void twoOfALevelMergeOthersStay() {
        // Starting at frame 1 keeps the timed drop, which comes on multiples of 20, out of the few
        // frames run here.
        start(1);
        drop(1, 200);
        drop(1, 200);
        drop(1, 200);
        drop(3, 800);
        frames(g, 2);
        // a fruit merges once: the third of the level stays
        assertEquals(Arrays.asList(1, 2, 3), levels());
    }

    @Test
    public void tenMergesElevenDoesNot() {
        start(1);
        // 216 and 864 of 1080 px put the two pairs at x = 0.6 and 2.4 of the 3 wide world, well
        // apart.
        drop(10, 216);
        drop(10, 216);
        drop(11, 864);
        drop(11, 864);
        frames(g, 5);
        // The two 10s become one 11 and the two 11s stay, leaving three 11s.
        assertEquals(Arrays.asList(11, 11, 11), levels());
    }
}
