/*
 * Robolectric tests drive ItemPicker, a wheel-style picker, through its public methods and through
 * touch, key and trackball events, then check its value, listener calls and drawn rows. Helpers
 * build a 240 by 240 px picker that is five 48 px rows high. They send events that share one down
 * time, and they advance the main looper in 16 ms frames while calling computeScroll so that
 * scroll animations progress. The rows helper draws once and reads each child's vertical
 * translation and text, giving a top-to-bottom snapshot of the row slots, where the fourth slot is
 * the selected value.
 */
package com.fenvevia.counter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevia.counter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {
    /** The default row layout's 48dp at Robolectric's density of 1. */
    private static final int ROW = 48;

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so content set on it later
        // is attached to a window and gets laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each item is named "i" plus its index, so a row's text shows which value it holds; items(3)
     * gives i0, i1, i2.
     */
    static List<String> items(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) items.add("i" + i);
        return items;
    }

    /** A picker with the given items, laid out five rows high in the activity. */
    private ItemPicker shown(int count) {
        ItemPicker picker = new ItemPicker(activity, null);
        picker.setAdapter(items(count));
        // 5 * ROW makes the view exactly five rows tall, 240 px, which the row positions and pixel
        // checks below assume.
        activity.setContentView(picker, new ViewGroup.LayoutParams(240, 5 * ROW));
        // Idling the looper for 20 ms lets the pending layout and posted work run before the test
        // reads or touches the picker.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return picker;
    }

    /** Draws the picker and gives its rows' texts from top to bottom, "-" for a hidden row. */
    static String rows(ItemPicker picker) {
        // Drawing first makes the picker place its rows for the current scroll, so the
        // translations read next match what is shown.
        picker.draw(new Canvas(Bitmap.createBitmap(240, 5 * ROW, Bitmap.Config.ARGB_8888)));
        // Keying by translation sorts rows top to bottom whatever the child order, so a child at
        // -48 comes before one at 0.
        TreeMap<Float, String> rows = new TreeMap<>();
        for (View row : picker.getChildViews()) {
            rows.put(row.getTranslationY(), row.getVisibility() == View.VISIBLE ? ((TextView) row).getText().toString() : "-");
        }
        return String.join(",", rows.values());
    }

    @Test
    public void configuresFromAttributes() {
        ItemPicker picker = new ItemPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.visibleCount, "3").addAttribute(R.attr.solidColor, "#ff112233")
                .addAttribute(R.attr.maxHeight, "100px").addAttribute(R.attr.minWidth, "80px").build());
        // With three visible rows the picker is expected to hold five children, while the default
        // picker used elsewhere gives seven slots.
        assertEquals(5, picker.getChildViews().length);
        assertEquals(0xff112233, picker.getSolidColor());
        // An UNSPECIFIED width and an AT_MOST 500 height leave the minimum width and the maximum
        // height as the only limits, so the measured size is 80 by 100.
        picker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(100, picker.getMeasuredHeight());
        assertEquals(80, picker.getMeasuredWidth());
        // A minimum width of 20 above a maximum of 10 must be refused while the attributes are
        // read.
        assertThrows(IllegalArgumentException.class, () -> new ItemPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minWidth, "20px").addAttribute(R.attr.maxWidth, "10px").build()));
    }

    @Test
    public void showsAList() {
        ItemPicker picker = shown(3);
        // Three items are too few to wrap, so the slots above value 0 stay hidden and i0 sits in
        // the fourth, selected slot.
        assertEquals("-,-,-,i0,i1,i2,-", rows(picker));
        picker.setAdapter(new String[0]);
        // With an empty adapter the selected slot stays visible with empty text, which gives the
        // empty entry between the dashes.
        assertEquals("-,-,-,,-,-,-", rows(picker));
    }

    @Test
    public void showsAnAdaptersOwnLayout() {
        ItemPicker picker = shown(1);
        Map<String, Object> item = new HashMap<>();
        item.put("text", "star");
        item.put("icon", android.R.drawable.star_on);
        // ItemAdapter maps each key to a view id in the given layout: "text" fills text1, and the
        // drawable resource under "icon" fills the image view.
        picker.setAdapter(new ItemPicker.ItemAdapter(Collections.singletonList(item), android.R.layout.activity_list_item,
                new String[]{"text", "icon"}, new int[]{android.R.id.text1, android.R.id.icon}));
        // Index 3 is the child in the selected slot, which holds the first item.
        View centre = picker.getChildViews()[3];
        assertEquals("star", ((TextView) centre.findViewById(android.R.id.text1)).getText().toString());
        assertNotNull(((ImageView) centre.findViewById(android.R.id.icon)).getDrawable());
    }

    private static void touch(ItemPicker picker, int action, float y, long downTime) {
        // x 120 is the horizontal centre of the 240 px picker.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 120, y, 0);
        picker.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the given time pass, one frame each 16 ms. */
    private static void frames(ItemPicker picker, int ms) {
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // computeScroll is called by hand after each 16 ms step, so scroller-driven motion
            // follows the advanced clock.
            picker.computeScroll();
        }
    }

    private static void drag(ItemPicker picker, int... ys) {
        long down = SystemClock.uptimeMillis();
        touch(picker, MotionEvent.ACTION_DOWN, ys[0], down);
        for (int i = 1; i < ys.length; i++) {
            // Each later point comes 100 ms after the previous one, so the moves are slow and the
            // final ones carry no velocity.
            frames(picker, 100);
            touch(picker, i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, ys[i], down);
        }
    }

    @Test
    public void selectsAValue() {
        ItemPicker picker = shown(10);
        List<String> calls = new ArrayList<>();
        picker.setOnValueChangedListener((view, oldVal, newVal) -> calls.add(oldVal + ">" + newVal));
        // Moving from 0 to 4 puts i4 in the fourth slot with i1 on top, and it reports one change,
        // 0 to 4.
        picker.setValue(4);
        assertEquals(4, picker.getValue());
        assertEquals("i1,i2,i3,i4,i5,i6,i7", rows(picker));
        assertEquals(Collections.singletonList("0>4"), calls);
    }

    @Test
    public void setValueWrapsOrClampsAndCallsTheListenerOnlyForAChange() {
        ItemPicker picker = shown(10);
        List<String> calls = new ArrayList<>();
        picker.setOnValueChangedListener((view, oldVal, newVal) -> calls.add(oldVal + ">" + newVal));
        // With ten items and wrapping on, 25 becomes 5 and -12 becomes 8 (-12 + 20). Setting 8
        // again is no change and gives no call.
        picker.setValue(25);
        picker.setValue(-12);
        picker.setValue(8);
        picker.setWrapSelectorWheel(false);
        // With wrapping off, out-of-range values clamp: 12 becomes 9, a repeated 12 gives no call,
        // and -3 becomes 0.
        picker.setValue(12);
        picker.setValue(12);
        picker.setValue(-3);
        assertEquals(Arrays.asList("0>5", "5>8", "8>9", "9>0"), calls);
    }

    @Test
    public void setMaxValueRefusesBelowZeroAndPullsTheValueDown() {
        ItemPicker picker = shown(10);
        picker.setValue(7);
        // Lowering the maximum below the current value 7 pulls the value to 4. Five items no
        // longer wrap, so the slots after i4 are hidden.
        picker.setMaxValue(4);
        assertEquals(4, picker.getValue());
        assertEquals("i1,i2,i3,i4,-,-,-", rows(picker));
        assertThrows(IllegalArgumentException.class, () -> picker.setMaxValue(-1));
    }

    @Test
    public void wrapsOnlyWithEnoughItemsAndShowsTheNewRuleAtOnce() {
        ItemPicker picker = shown(10);
        // Ten items wrap, so the three slots above i0 show i7 to i9.
        assertEquals("i7,i8,i9,i0,i1,i2,i3", rows(picker));
        picker.setWrapSelectorWheel(false);
        assertEquals("-,-,-,i0,i1,i2,i3", rows(picker));
        picker.setValue(9);
        picker.setWrapSelectorWheel(true);
        // Turning wrapping back on takes effect at once around value 9, with i0 after it.
        assertEquals("i6,i7,i8,i9,i0,i1,i2", rows(picker));
        // Eight items keep wrapping on, but seven turn it off. Once wrapping is turned off by
        // hand, a larger adapter does not turn it back on.
        picker.setAdapter(items(8));
        assertTrue(picker.getWrapSelectorWheel());
        picker.setAdapter(items(7));
        assertFalse(picker.getWrapSelectorWheel());
        picker.setWrapSelectorWheel(false);
        picker.setAdapter(items(10));
        assertFalse(picker.getWrapSelectorWheel());
    }

    @Test
    public void dragScrollsRowByRowAndSnaps() {
        ItemPicker picker = shown(10);
        List<Integer> states = new ArrayList<>();
        // States are recorded as 1 while the finger scrolls, 2 while flinging and 0 when idle.
        picker.setOnScrollListener((view, state) -> states.add(state));
        // After the first move to 140, the finger goes 2 rows and 10 px further down and then
        // holds still, so there is no fling. Dragging down brings earlier values to the centre, so
        // 0 becomes 8.
        drag(picker, 120, 140, 140 + 2 * ROW + 10, 140 + 2 * ROW + 10, 140 + 2 * ROW + 10);
        assertEquals(8, picker.getValue());
        // The leftover 10 px is under half a row, so the snap settles on 8 with i5 on top.
        frames(picker, 1000);
        assertEquals("i5,i6,i7,i8,i9,i0,i1", rows(picker));
        assertEquals(Arrays.asList(1, 0), states);
    }

    @Test
    public void snapsToTheNearerRow() {
        ItemPicker picker = shown(10);
        // The finger goes 30 px past 140, more than half of a 48 px row, so the snap carries on to
        // value 9 with no offset left.
        drag(picker, 120, 140, 140 + 30, 140 + 30, 140 + 30);
        frames(picker, 1000);
        assertEquals(9, picker.getValue());
        assertEquals(0, picker.computeVerticalScrollOffset());
    }

    @Test
    public void flingsWithinTheVelocityCap() {
        ItemPicker picker = shown(10);
        List<Integer> states = new ArrayList<>();
        picker.setOnScrollListener((view, state) -> states.add(state));
        // Each swipe step moves 40 px up in 10 ms, about 4000 px/s, which is fast enough to fling
        // under the default cap.
        swipe(picker);
        assertEquals(Arrays.asList(1, 2), states);
        frames(picker, 5000);
        assertEquals(Arrays.asList(1, 2, 0), states);
        // Moving up brings later values in, so the fling ends past value 2 and settles exactly on
        // a row.
        assertTrue(picker.getValue() > 2);
        assertEquals(0, picker.computeVerticalScrollOffset());
        // Scaling the velocity cap to 1% keeps the same swipe from flinging, so the state goes
        // straight from scrolling to idle.
        picker.setMaximumFlingVelocityAdjust(0.01f);
        states.clear();
        swipe(picker);
        assertEquals(Arrays.asList(1, 0), states);
    }

    private static void swipe(ItemPicker picker) {
        long down = SystemClock.uptimeMillis();
        touch(picker, MotionEvent.ACTION_DOWN, 120, down);
        // Moves at 100 and 60 follow the down at 120, and the last step, at 20, is the up.
        for (int y = 100; y >= 20; y -= 40) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            touch(picker, y > 20 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, y, down);
        }
    }

    @Test
    public void tapsAndHolds() {
        ItemPicker picker = shown(10);
        long down = SystemClock.uptimeMillis();
        // The top row on screen shows the value two before the centre.
        touch(picker, MotionEvent.ACTION_DOWN, 10, down);
        touch(picker, MotionEvent.ACTION_UP, 10, down);
        frames(picker, 1000);
        assertEquals(8, picker.getValue());
        picker.setOnLongPressUpdateInterval(300);
        down = SystemClock.uptimeMillis();
        // y 230 lies in the bottom slot, two slots after the centre, so holding there steps
        // forward two rows at a time: 8, then 0, then 2.
        touch(picker, MotionEvent.ACTION_DOWN, 5 * ROW - 10, down);
        // Two steps of two rows, after the long-press timeout and 300 ms later, then none after up.
        frames(picker, 900);
        touch(picker, MotionEvent.ACTION_UP, 5 * ROW - 10, down);
        frames(picker, 2000);
        assertEquals(2, picker.getValue());
        boolean[] longClicked = {false};
        picker.setOnLongClickListener(view -> longClicked[0] = true);
        // A press held on the centre slot is expected to reach the long-click listener.
        touch(picker, MotionEvent.ACTION_DOWN, 120, SystemClock.uptimeMillis());
        frames(picker, 1000);
        assertTrue(longClicked[0]);
    }

    @Test
    public void cancelTrackballUpAndDetachStopPendingSteps() {
        ItemPicker picker = shown(10);
        long down = SystemClock.uptimeMillis();
        // Each press below starts on the top slot and is ended by a cancel, a trackball up or
        // removal from the window. If any of them left a step pending, the value would move from
        // 0.
        touch(picker, MotionEvent.ACTION_DOWN, 10, down);
        touch(picker, MotionEvent.ACTION_CANCEL, 10, down);
        frames(picker, 1000);
        touch(picker, MotionEvent.ACTION_DOWN, 10, down);
        picker.dispatchTrackballEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 0, 0, 0));
        frames(picker, 1000);
        touch(picker, MotionEvent.ACTION_DOWN, 10, down);
        activity.setContentView(new View(activity));
        frames(picker, 1000);
        assertEquals(0, picker.getValue());
    }

    @Test
    public void keysScrollTwoRowsOrPassOnAtTheEnd() {
        ItemPicker picker = shown(10);
        // Both the key down and the key up are consumed, and the down scrolls two rows, from 0 to
        // 2.
        assertTrue(picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
        frames(picker, 1000);
        assertEquals(2, picker.getValue());
        // A key during the snap after a drag settles on the nearer row (one back), then scrolls two.
        drag(picker, 120, 140, 140 + 30, 140 + 30, 140 + 30);
        // The key arrives while the drag's snap is still running, so the value ends one back on 1
        // and the two-row step then gives 3.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        frames(picker, 1000);
        assertEquals(3, picker.getValue());
        picker.setWrapSelectorWheel(false);
        picker.setValue(0);
        // Without wrapping, an up key at value 0 has nowhere to go, so it is not consumed and the
        // value stays.
        assertFalse(picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        frames(picker, 1000);
        assertEquals(0, picker.getValue());
    }

    public static class PickerActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            ItemPicker picker = new ItemPicker(this, null);
            // Android saves and restores a view's state only when the view has an id, and the test
            // also finds the picker by this id.
            picker.setId(1);
            picker.setAdapter(items(10));
            setContentView(picker);
        }
    }

    @Test
    public void keepsTheValueAcrossRecreation() {
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class).setup();
        ((ItemPicker) controller.get().findViewById(1)).setValue(6);
        // Recreating builds a new activity and a new picker, so value 6 can only come back through
        // the saved state.
        controller.recreate();
        assertEquals(6, ((ItemPicker) controller.get().findViewById(1)).getValue());
    }

    @Test
    public void drawsRowsDividersAndScrollBar() {
        ItemPicker picker = new ItemPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.edgeDrawable, "#ffff0000").addAttribute(R.attr.edgeHeight, "3px").build());
        activity.setContentView(picker, new ViewGroup.LayoutParams(240, 5 * ROW));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        picker.setAdapter(items(10));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Bitmap bitmap = Bitmap.createBitmap(240, 5 * ROW, Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(bitmap));
        View[] rows = picker.getChildViews();
        for (int i = 0; i < rows.length; i++) {
            // Slot i sits at (i - 1) * 48, so the first slot is above the view at -48 and the
            // fourth spans 96 to 144, the middle of 240.
            assertEquals((i - 1) * ROW, rows[i].getTranslationY(), 0);
        }
        assertEquals(1f, rows[3].getScaleX(), 0);
        assertTrue(rows[2].getScaleX() < 1 && rows[1].getScaleX() < rows[2].getScaleX());
        // The band is 48 px high in the middle, with a 3 px divider above and below it.
        assertEquals(Color.RED, bitmap.getPixel(5, 2 * ROW - 2));
        assertEquals(Color.RED, bitmap.getPixel(5, 3 * ROW + 2));
        // The upper divider covers y 93 to 96, so y 91 lies above it and stays transparent.
        assertEquals(0, bitmap.getPixel(5, 2 * ROW - 5));
        // The scroll range covers all ten rows, 480 px, against an extent of one screen, 240 px.
        assertEquals(10 * ROW, picker.computeVerticalScrollRange());
        assertEquals(5 * ROW, picker.computeVerticalScrollExtent());
        assertTrue(picker.isVerticalFadingEdgeEnabled());
    }
}
