package com.fenvevia.counter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevia.counter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {
    /** The default row layout's 48dp at Robolectric's density of 1. */
    private static final int ROW = 48;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static List<String> items(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) items.add("i" + i);
        return items;
    }

    /** A picker with the given items, laid out five rows high in the activity. */
    private ItemPicker shown(AttributeSet attrs, int count) {
        ItemPicker picker = new ItemPicker(activity, attrs);
        picker.setAdapter(items(count));
        activity.setContentView(picker, new ViewGroup.LayoutParams(240, 5 * ROW));
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        return picker;
    }

    /** Draws the picker and gives its rows' texts from top to bottom, "-" for a hidden row. */
    static String rows(ItemPicker picker) {
        picker.draw(new Canvas(Bitmap.createBitmap(240, 5 * ROW, Bitmap.Config.ARGB_8888)));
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
        assertEquals(5, picker.getChildViews().length);
        assertEquals(0xff112233, picker.getSolidColor());
        picker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(100, picker.getMeasuredHeight());
        assertEquals(80, picker.getMeasuredWidth());
        assertThrows(IllegalArgumentException.class, () -> new ItemPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minWidth, "20px").addAttribute(R.attr.maxWidth, "10px").build()));
    }

    @Test
    public void showsAList() {
        ItemPicker picker = shown(null, 3);
        assertEquals("-,-,-,i0,i1,i2,-", rows(picker));
        picker.setAdapter(new String[0]);
        assertEquals("-,-,-,,-,-,-", rows(picker));
    }
}
