/*
 * Runs a vertical wheel picker. A fixed ring of visibleCount + 2 inflated rows is bound by
 * ItemAdapter from a list of maps and moved by a pixel scrollOffset, and the value under the
 * center row is the picker's value. Drags feed scrollBy directly. Flings, tap steps, D-pad keys
 * and auto-scroll start one of two Scrollers, and computeScroll drains them into scrollBy,
 * snapping to a row when flingScroller finishes. Each whole-row step in scrollBy shifts
 * displayValues, rotates displayIndices, rebinds the one row that moved to the far end and passes
 * the new center value to changeValue. setAdapter must come before setMaxValue, and row steps need
 * the itemHeight that onLayout reads from the first row.
 */
package com.fenvevia.counter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.view.b1;
import androidx.core.view.j7;
import androidx.core.view.w3;

import com.fenvevia.counter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * scrollBy is overridden and never calls the View implementation. Rows move only through the
 * translation and scale that onDraw sets on each child.
 */
public final class ItemPicker extends FrameLayout {
    public static final int ORIGIN = 0;
    /**
     * Marks a min or max size attribute that was not given; resolveMeasureSpec and onMeasure then
     * leave that bound out.
     */
    private static final int SIZE_UNSPECIFIED = -1;
    /**
     * One shared highlight task. reset removes any pending post before each reuse, so at most one
     * press highlight is scheduled.
     */
    public final PressStateTask pressTask;
    /**
     * Drawn twice per frame as thin lines at topBound and bottomBound; when null, that drawing is
     * skipped.
     */
    public final Drawable edgeDrawable;

    /**
     * Thickness of each edge line, 2dp when the attribute is absent.
     */
    public final int edgeHeight;
    /**
     * Height of the band framed by the edge lines, 48dp when absent. With a 240px view and 2px
     * edges, topBound is 94 and bottomBound is 146.
     */
    public final int defaultHeight;

    /**
     * Set by PressStateTask for a press below bottomBound; reset clears it and redraws that strip.
     */
    public boolean bottomPressed;

    /**
     * Set by PressStateTask for a press above topBound; reset clears it without a redraw.
     */
    public boolean topPressed;
    public final int solidColor;

    public OnScrollListener scrollListener;
    /**
     * Inflated rows, one per slot and assigned only in setAdapter. The row position a slot shows
     * is kept in displayIndices, so scrollBy never reorders this array.
     */
    public final View[] childViews;
    /**
     * Value per row position from the top. Position centerIndex holds the current value and the
     * rest count outward: value 4 with centerIndex 3 gives 1..7 across positions 0..6. Without
     * wrapping, values may fall outside 0..maxValue, and bindView hides those rows.
     */
    public final int[] displayValues;
    /**
     * displayIndices[i] is the row position of childViews[i]. It starts as 0, 1, 2… and scrollBy
     * only rotates it, so each position belongs to exactly one slot.
     */
    public final int[] displayIndices;
    /**
     * Row position of the selected value: visibleCount / 2 + 1, which is 3 for the default of 5.
     * The +1 skips the spare position 0 above the top row.
     */
    public final int centerIndex;
    public OnValueChangedListener valueListener;

    /**
     * Rows placed from the top edge down, 5 when the attribute is absent. The arrays add a spare
     * position at each end for the row entering and the row leaving.
     */
    public final int visibleCount;
    public Paint paint;

    /**
     * Optional size limits in pixels, and the constructor rejects a min above its max. Max limits
     * shape the spec given to FrameLayout, and min limits raise the result afterwards.
     */
    public final int minHeight;
    public final int maxHeight;
    public final int minWidth;
    public int maxWidth;

    /**
     * Outer edges of the two edge lines, set in onLayout when the layout changes. Touches above
     * topBound or below bottomBound act as step zones.
     */
    public int topBound;
    public int bottomBound;

    /**
     * Wrapping as requested through setWrapSelectorWheel. wrapSelectorWheel is the effective flag,
     * which updateWrapState sets only when there are also more values than row positions.
     */
    public boolean wrapEnabled = true;
    public boolean wrapSelectorWheel;

    public AutoScrollTask autoScrollTask;
    public LongPressTask longPressTask;
    /**
     * Delay in ms between repeated auto-scroll flicks.
     */
    public long longPressInterval = 300;

    /**
     * Carries flings, key and auto-scroll flicks and tap steps; when it finishes, computeScroll
     * snaps to a row and reports idle.
     */
    public final Scroller flingScroller;
    /**
     * Used only for the final snap to a row. The strong DecelerateInterpolator moves it fast at
     * first, then eases in, and its finish changes no scroll state.
     */
    public final Scroller smoothScroller;

    public int touchSlop;
    public int minFlingVelocity;
    /**
     * Taken from ViewConfiguration. maxFlingVelocity is a sixth of the system maximum, and
     * setMaximumFlingVelocityAdjust rescales it.
     */
    public int maxFlingVelocity;
    /**
     * Recorded at ACTION_DOWN in onInterceptTouchEvent. downY and downTime serve the slop and tap
     * tests, and lastTouchY gives the delta per move.
     */
    public float downY;
    public float lastTouchY;
    public long downTime;
    public int scrollState;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int SCROLL_STATE_FLING = 2;

    /**
     * Scroller Y already applied by computeScroll. It is reset to 0 before each new scroll so the
     * next computeScroll seeds from the scroller's start.
     */
    public int lastScrollY;

    /**
     * Row height, read from the first row in onLayout once an adapter exists. It is the divisor
     * for row steps, snaps, scaling and tapped rows.
     */
    public int itemHeight = Integer.MAX_VALUE;
    public int value;
    public int maxValue;

    public VelocityTracker velocityTracker;

    public final SparseArray<String> valueTexts = new SparseArray<>();
    public final SparseArray<ViewGroup> childViewCache = new SparseArray<>();

    /**
     * Key whose ACTION_DOWN started a flick, so its matching ACTION_UP is consumed; -1 when there
     * is none.
     */
    public int pendingKeyCode = -1;

    /**
     * Pixel shift of every row from rest, added to each row's translation in onDraw. scrollBy
     * keeps it strictly between -itemHeight and itemHeight by turning each full row into a value
     * step; a positive shift moves rows down and lowers the value.
     */
    public int scrollOffset;

    public ItemAdapter adapter;

    public ItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The indices read below are positions in the styleable array passed here. The TypedArray
        // is recycled only after every read.
        final TypedArray a = context.obtainStyledAttributes(attrs, w3.b, 0, 0);
        visibleCount = a.getInteger(9, 5);
        // All three arrays share the length visibleCount + 2, so any array index is also a valid
        // row position.
        childViews = new View[visibleCount + 2];
        displayValues = new int[visibleCount + 2];
        displayIndices = new int[visibleCount + 2];
        centerIndex = visibleCount / 2 + 1;
        solidColor = a.getColor(8, 0);
        final Drawable edge = a.getDrawable(5);
        if (edge != null) {
            // setCallback lets the drawable invalidate this view. A stateful drawable takes the
            // current drawable state at once.
            edge.setCallback(this);
            if (edge.isStateful()) {
                edge.setState(getDrawableState());
            }
        }
        edgeDrawable = edge;
        edgeHeight = a.getDimensionPixelSize(6, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        defaultHeight = a.getDimensionPixelSize(7, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        minHeight = a.getDimensionPixelSize(3, SIZE_UNSPECIFIED);
        maxHeight = a.getDimensionPixelSize(1, SIZE_UNSPECIFIED);
        if (minHeight != SIZE_UNSPECIFIED && maxHeight != SIZE_UNSPECIFIED && minHeight > maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }
        minWidth = a.getDimensionPixelSize(4, SIZE_UNSPECIFIED);
        maxWidth = a.getDimensionPixelSize(2, SIZE_UNSPECIFIED);
        if (minWidth != SIZE_UNSPECIFIED && maxWidth != SIZE_UNSPECIFIED && minWidth > maxWidth) {
            throw new IllegalArgumentException("minWidth > maxWidth");
        }
        a.recycle();
        pressTask = new PressStateTask();
        // FrameLayout skips onDraw by default; this is needed for the row transforms and edge
        // lines drawn there.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        paint.setStrokeWidth(j7.o(context, 1.0f));
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Caps the fling speed that onTouchEvent passes to computeCurrentVelocity.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 6;
        flingScroller = new Scroller(getContext(), null, true);
        smoothScroller = new Scroller(getContext(), new DecelerateInterpolator(8));
    }

    @Override
    public void computeScroll() {
        Scroller scroller = flingScroller;
        if (scroller.isFinished()) {
            scroller = smoothScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currY = scroller.getCurrY();
        // A fling with upward velocity starts at Integer.MAX_VALUE, so seeding from getStartY
        // keeps the first delta small instead of near MAX_VALUE.
        if (lastScrollY == 0) {
            // initial flywheel state
            lastScrollY = scroller.getStartY();
        }
        scrollBy(0, currY - lastScrollY);
        lastScrollY = currY;
        // Only a finished flingScroller snaps and goes idle. A finished snap just stops, since
        // nothing invalidates again.
        if (scroller.isFinished()) {
            if (scroller == flingScroller) {
                snapToItem();
                setScrollState(SCROLL_STATE_IDLE);
            }
        } else {
            // Keeps the draw and computeScroll cycle going while the scroller still moves.
            invalidate();
        }
    }

    /**
     * Reschedules the single AutoScrollTask with a new direction; removing the old post first
     * keeps at most one pending. forward true raises the value.
     */
    public final void postAutoScroll(boolean forward, long delay) {
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        } else {
            removeCallbacks(autoScrollTask);
        }
        autoScrollTask.forward = forward;
        postDelayed(autoScrollTask, delay);
    }

    public final void changeValue(int value, boolean notify) {
        // Values are wrapped or clamped to [getMinValue(), getMaxValue()] before storing, and the
        // listener gets that final value. When that is the current value nothing happens: no
        // listener call and no redraw.
        int current;
        if (wrapSelectorWheel) {
            current = wrapValue(value);
        } else {
            current = Math.min(Math.max(value, getMinValue()), getMaxValue());
        }
        if (this.value == current) {
            return;
        }
        int previous = this.value;
        this.value = current;
        if (notify && valueListener != null) {
            valueListener.onValueChanged(this, previous, current);
        }
        updateDisplayValues();
        invalidate();
    }

    /**
     * Starts a 300 ms, two-row step on flingScroller. A negative distance makes scrollBy step the
     * value up, so forward means value + 2, clamped without wrapping. Any running scroll is first
     * settled onto a row boundary.
     */
    public final void flick(boolean forward) {
        if (!settleScroller(flingScroller)) {
            settleScroller(smoothScroller);
        }
        // When the first call settled a running snap, the snap itself must not resume afterwards.
        smoothScroller.forceFinished(true);
        // startScroll below begins at Y 0, which matches the seed computeScroll uses when
        // lastScrollY is 0.
        lastScrollY = 0;
        if (forward) {
            flingScroller.startScroll(0, 0, 0, -2 * itemHeight, 300);
        } else {
            flingScroller.startScroll(0, 0, 0, 2 * itemHeight, 300);
        }
        invalidate();
    }

    /**
     * Starts an 800 ms snap to the nearer row boundary. With itemHeight 100, an offset of 30 snaps
     * back by 30, while 70 moves on by 30 to a full row, which scrollBy turns into a value step.
     * Returns false when already aligned.
     */
    public final boolean snapToItem() {
        int snapScrollOffset = -scrollOffset;
        if (snapScrollOffset != 0) {
            lastScrollY = 0;
            if (Math.abs(snapScrollOffset) > itemHeight / 2) {
                snapScrollOffset += (snapScrollOffset > 0 ? -itemHeight : itemHeight);
            }
            smoothScroller.startScroll(0, 0, 0, snapScrollOffset, 800);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * With wrapping on, folds a value that has run past either end back onto the other end: with
     * min 0 and max 9, 10 becomes 0, 25 becomes 5 and -1 becomes 9. The divisor is the number of
     * values, max - min + 1.
     */
    public final int wrapValue(int v) {
        if (v > getMaxValue()) {
            return (v - getMaxValue() - 1) % (getMaxValue() - getMinValue() + 1) + getMinValue();
        } else {
            // -1 gives 9 - (0 + 1 - 1) % 10 = 9, and -11 gives 9 - 10 % 10 = 9.
            return v < getMinValue() ? getMaxValue() - (getMinValue() - v - 1) % (getMaxValue() - getMinValue() + 1) : v;
        }
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollRange() {
        // Range counts one row per value, so 10 values of 100px give 1000. The offset reported is
        // only the in-row scrollOffset.
        return ((getMaxValue() - getMinValue()) + 1) * itemHeight;
    }

    /**
     * Rebuilds the value of each row position around the current value. With max 9, value 0 and
     * centerIndex 3, positions 0..2 wrap to 7, 8, 9. Rows are not rebound here; setValue does
     * that.
     */
    public final void updateDisplayValues() {
        valueTexts.clear();
        childViewCache.clear();
        int current = getValue();
        for (int i = 0; i < displayValues.length; i++) {
            int display = i - centerIndex + current;
            if (wrapSelectorWheel) {
                display = wrapValue(display);
            }
            displayValues[i] = display;
        }
    }

    public final void updateWrapState() {
        // With 7 row positions, wrapping needs maxValue of at least 7, which means 8 or more
        // values.
        wrapSelectorWheel = (getMaxValue() - getMinValue() >= displayValues.length) && wrapEnabled;
    }

    /**
     * Stops the scroller at once and applies its unfinished distance, less a correction from
     * (scrollOffset + remaining) % itemHeight, in one scrollBy, so it ends on the nearer row.
     * Returns false, with nothing moved, when that sum is already a multiple of itemHeight.
     */
    public final boolean settleScroller(Scroller scroller) {
        scroller.forceFinished(true);
        int yDelta = scroller.getFinalY() - scroller.getCurrY();
        // With itemHeight 100, offset 20 and 150 left to run, delta is 70. That is over half, so
        // it becomes -30 and scrollBy applies 180, ending at 200, two full steps.
        int delta = (scrollOffset + yDelta) % itemHeight;
        //移动的距离不到一半时直接归位
        if (delta != 0) {
            //向往前方移动至合适位置
            if (Math.abs(delta) > itemHeight / 2) {
                if (delta > 0) {
                    delta -= itemHeight;
                } else {
                    delta += itemHeight;
                }
            }
            scrollBy(0, yDelta - delta);
            return true;
        }
        return false;
    }

    public final void setScrollState(int state) {
        // Reports only real changes, so the repeated idle calls after taps and snaps notify once.
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                cancelPendingTasks();
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN: {
                        if (!wrapSelectorWheel) {
                            int v = getValue();
                            // Without wrapping, a key pressing past either end goes to super
                            // unconsumed instead of starting a flick.
                            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? (v >= getMaxValue()) : (v <= getMinValue())) {
                                return super.dispatchKeyEvent(event);
                            }
                        }
                        requestFocus();
                        pendingKeyCode = keyCode;
                        cancelPendingTasks();
                        // Repeated ACTION_DOWNs from a held key start a new flick only after the
                        // previous one ends.
                        if (flingScroller.isFinished()) {
                            flick(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
                        }
                        return true;
                    }
                    case KeyEvent.ACTION_UP: {
                        // Consumes only the release of the key whose press this picker took.
                        if (pendingKeyCode == keyCode) {
                            pendingKeyCode = -1;
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cancelPendingTasks();
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cancelPendingTasks();
                break;
            }
        }
        return super.dispatchTrackballEvent(event);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        final Drawable edge = edgeDrawable;
        if (edge != null && edge.isStateful()) {
            edge.setState(state);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        final Drawable edge = edgeDrawable;
        if (edge != null) {
            edge.jumpToCurrentState();
        }
    }

    /**
     * 设置在组件上拖拽或点击时内容的更新间隔
     */
    public void setOnLongPressUpdateInterval(long interval) {
        longPressInterval = interval;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the self-reposting AutoScrollTask and other posts so none run after detach.
        cancelPendingTasks();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (adapter != null) {
            //设置条目的缩放和位置
            for (int i = 0; i < displayValues.length; i++) {
                float scrollRate = (float) scrollOffset / itemHeight;
                // Integer division; (visibleCount + 2) / 2 equals centerIndex for any
                // visibleCount.
                float parentCenterIndex = displayIndices.length / 2;
                float scaleRate = Math.abs((scrollRate + displayIndices[i]) / parentCenterIndex - 1);
                childViews[i].setScaleX(1 - (scaleRate * (1 - 0.8f)));
                childViews[i].setScaleY(1 - (scaleRate * (1 - 0.8f)));
                childViews[i].setTranslationY((displayIndices[i] - 1) * itemHeight + scrollOffset);
            }
        }
        if (edgeDrawable != null) {
            // The top line runs from topBound down by edgeHeight and the bottom line from
            // bottomBound up by edgeHeight, framing the defaultHeight band from outside.
            int top = topBound;
            int bottom = top + edgeHeight;
            edgeDrawable.setBounds(0, top, getRight(), bottom);
            edgeDrawable.draw(canvas);
            top = bottomBound;
            bottom = top - edgeHeight;
            edgeDrawable.setBounds(0, bottom, getRight(), top);
            edgeDrawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every row is inflated from one layout, so the first row's height serves for all.
        if (adapter != null)
            itemHeight = childViews[0].getMeasuredHeight();
        if (changed) {
            updateDisplayValues();

            setVerticalFadingEdgeEnabled(true);
            // Half the view height fades at each end, with strength 0.9 from the fading-edge
            // getters.
            setFadingEdgeLength((getBottom() - getTop()) / 2);
            topBound = (getHeight() - defaultHeight) / 2 - edgeHeight;
            bottomBound = topBound + edgeHeight * 2 + defaultHeight;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setValue(bundle.getInt("CURRENT_ITEM"));
            super.onRestoreInstanceState(bundle.getParcelable("INSTANCE_STATUS"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("INSTANCE_STATUS", super.onSaveInstanceState());
        bundle.putInt("CURRENT_ITEM", getValue());
        return bundle;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(resolveMeasureSpec(widthMeasureSpec, maxWidth), resolveMeasureSpec(heightMeasureSpec, maxHeight));
        int widthSize = minWidth == SIZE_UNSPECIFIED ? getMeasuredWidth() : resolveSizeAndState(Math.max(minWidth, getMeasuredWidth()), widthMeasureSpec, 0);
        int heightSize = minHeight == SIZE_UNSPECIFIED ? getMeasuredHeight() : resolveSizeAndState(Math.max(minHeight, getMeasuredHeight()), heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Turns a spec plus a max size into an exact spec. AT_MOST 500 with max 300 becomes EXACTLY
     * 300, UNSPECIFIED becomes EXACTLY 300, and an EXACTLY spec is kept as the parent set it.
     */
    public final int resolveMeasureSpec(int measureSpec, int size) {
        if (size == SIZE_UNSPECIFIED) {
            return measureSpec;
        }
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST: {
                return MeasureSpec.makeMeasureSpec(Math.min(specSize, size), MeasureSpec.EXACTLY);
            }
            case MeasureSpec.EXACTLY: {
                return measureSpec;
            }
            case MeasureSpec.UNSPECIFIED:
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        throw new IllegalArgumentException(b1.d("Unknown measure mode: ", MeasureSpec.getMode(measureSpec)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                cancelPendingTasks();
                downY = event.getY();
                lastTouchY = downY;
                downTime = event.getEventTime();
                // A press above topBound is the decrement zone and one below bottomBound the
                // increment zone. The highlight appears only after the tap timeout, and only when
                // idle.
                if (downY < topBound) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        pressTask.reset();
                        // pressState 2 makes run() set topPressed and redraw the area above
                        // topBound. pressState 1 sets bottomPressed and redraws below bottomBound.
                        pressTask.pressPhase = 1;
                        pressTask.pressState = 2;
                        postDelayed(pressTask, ViewConfiguration.getTapTimeout());
                    }
                } else if (downY > bottomBound) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        pressTask.reset();
                        pressTask.pressPhase = 1;
                        pressTask.pressState = 1;
                        postDelayed(pressTask, ViewConfiguration.getTapTimeout());
                    }
                }
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch during a fling stops it where it is and reports idle. A touch during a
                // snap only stops the snap, leaving rows off a boundary until release. In both
                // cases no auto-scroll or long click is posted.
                if (!flingScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    smoothScroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_IDLE);
                } else if (!smoothScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    smoothScroller.forceFinished(true);
                } else if (downY < topBound) {
                    postAutoScroll(false, ViewConfiguration.getLongPressTimeout());
                } else if (downY > bottomBound) {
                    postAutoScroll(true, ViewConfiguration.getLongPressTimeout());
                } else {
                    // Holding in the band calls performLongClick after the long-press timeout
                    // unless the gesture moves past the slop or ends first.
                    if (longPressTask == null) {
                        longPressTask = new LongPressTask();
                    } else {
                        removeCallbacks(longPressTask);
                    }
                    postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float currentMoveY = event.getY();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Movement since the previous event, applied as is; a finger moving down gives
                    // a positive delta and a lower value.
                    int deltaMoveY = (int) (currentMoveY - lastTouchY);
                    scrollBy(0, deltaMoveY);
                    invalidate();
                } else if ((int) Math.abs(currentMoveY - downY) > touchSlop) {
                    cancelPendingTasks();
                    setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                }
                lastTouchY = currentMoveY;
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (longPressTask != null) {
                    removeCallbacks(longPressTask);
                }
                if (autoScrollTask != null) {
                    removeCallbacks(autoScrollTask);
                }
                pressTask.reset();
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    //松指时飞轮滚动
                    lastScrollY = 0;
                    // Starting at 0 for downward flings and at Integer.MAX_VALUE for upward ones,
                    // with bounds 0 to MAX_VALUE, leaves room to run either way; computeScroll
                    // uses only the change in Y.
                    flingScroller.fling(0, initialVelocity > 0 ? 0 : Integer.MAX_VALUE, 0, initialVelocity, 0, 0, 0, Integer.MAX_VALUE);
                    invalidate();
                    setScrollState(SCROLL_STATE_FLING);
                } else {
                    //尝试点击
                    int touchY = (int) event.getY();
                    int dragDistance = (int) Math.abs(touchY - downY);
                    long deltaTime = event.getEventTime() - downTime;
                    int offset;
                    // offset is the tapped visible row minus the center. With itemHeight 100 and
                    // centerIndex 3, a tap at y 50 gives -2 and lowers the value by 2, y 250 gives
                    // 0 and falls through to the snap, and y 450 gives 2.
                    if (dragDistance <= touchSlop && deltaTime < ViewConfiguration.getTapTimeout() && (offset = touchY / itemHeight - centerIndex + 1) != 0) {
                        if (!settleScroller(flingScroller)) {
                            settleScroller(smoothScroller);
                        }
                        lastScrollY = 0;
                        flingScroller.startScroll(0, 0, 0, -offset * itemHeight, 300);
                        invalidate();
                    } else if (flingScroller.isFinished()) {
                        // A step still running ends on a row by itself: computeScroll snaps then.
                        snapToItem();
                    }
                    // Idle is set even while a tap step runs; computeScroll sets it again when the
                    // step ends, and setScrollState ignores that repeat.
                    setScrollState(SCROLL_STATE_IDLE);
                }
                // Recycled and dropped so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                this.velocityTracker = null;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture neither flings nor taps: it snaps and ends idle.
                if (flingScroller.isFinished()) {
                    snapToItem();
                }
                setScrollState(SCROLL_STATE_IDLE);
                velocityTracker.recycle();
                this.velocityTracker = null;
            }
            break;
        }
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (!wrapSelectorWheel && y > 0 && displayValues[centerIndex] <= getMinValue()) {
            scrollOffset = 0;
            return;
        }
        if (!wrapSelectorWheel && y < 0 && displayValues[centerIndex] >= getMaxValue()) {
            scrollOffset = 0;
            return;
        }
        scrollOffset += y;
        // 每滚过一个条目高度，显示值整体后移一位，并在最前面补入新值
        while (scrollOffset >= itemHeight) {
            scrollOffset -= itemHeight;
            System.arraycopy(displayValues, 0, displayValues, 1, displayValues.length - 1);
            int lastIndex = displayIndices[0];
            System.arraycopy(displayIndices, 1, displayIndices, 0, displayValues.length - 1);
            displayIndices[displayIndices.length - 1] = lastIndex;
            // The new top value is one below its neighbour, wrapping to maxValue; with max 9 and
            // the next row at 0, it becomes 9.
            int newValue = displayValues[1] - 1;
            if (wrapSelectorWheel && newValue < getMinValue()) {
                newValue = getMaxValue();
            }
            displayValues[0] = newValue;
            // Only the slot that rotated to position 0 is rebound; the other slots keep their
            // content and just move.
            for (int i = 0; i < displayIndices.length; i++) {
                if (displayIndices[i] == 0) {
                    ItemAdapter.bindView(adapter, newValue, childViews[i]);
                    break;
                }
            }
            changeValue(displayValues[centerIndex], true);
            // Reaching the minimum drops any leftover offset so the wheel stops exactly on it.
            if (!wrapSelectorWheel && displayValues[centerIndex] <= getMinValue()) {
                scrollOffset = 0;
            }
        }
        // 反方向滚动时，显示值整体前移一位，并在最后面补入新值
        while (scrollOffset <= -itemHeight) {
            scrollOffset += itemHeight;
            System.arraycopy(displayValues, 1, displayValues, 0, displayValues.length - 1);
            int firstIndex = displayIndices[displayIndices.length - 1];
            System.arraycopy(displayIndices, 0, displayIndices, 1, displayValues.length - 1);
            displayIndices[0] = firstIndex;
            // The new bottom value is one above its neighbour, wrapping to 0 past maxValue.
            int newValue = displayValues[displayValues.length - 2] + 1;
            if (wrapSelectorWheel && newValue > getMaxValue()) {
                newValue = getMinValue();
            }
            displayValues[displayValues.length - 1] = newValue;
            for (int i = 0; i < displayIndices.length; i++) {
                if (displayIndices[i] == displayIndices.length - 1) {
                    ItemAdapter.bindView(adapter, newValue, childViews[i]);
                    break;
                }
            }
            changeValue(displayValues[centerIndex], true);
            if (!wrapSelectorWheel && displayValues[centerIndex] >= getMaxValue()) {
                scrollOffset = 0;
            }
        }
    }

    /**
     * 返回数据{@link ItemAdapter}
     *
     * @return List ItemAdapter
     */
    public ItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 0.9f;
    }

    /**
     * 返回此对象包含的所有子View
     */
    public View[] getChildViews() {
        // Returns the live array, indexed by slot rather than by position; displayIndices tells
        // which position each slot shows.
        return childViews;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        // The lower bound is fixed at ORIGIN; only the maximum can be set.
        return ORIGIN;
    }

    @Override
    public int getSolidColor() {
        return solidColor;
    }

    /**
     * 返回当前的值
     */
    public int getValue() {
        return value;
    }

    /**
     * 返回当前滚动到最底或最顶时是否自动滚动到另一端
     * 如果数值个数小于所有可见控件的个数{@code true}也不会生效
     *
     * @return boolean 是否循环
     */
    public boolean getWrapSelectorWheel() {
        return wrapSelectorWheel;
    }

    /**
     * Called at every gesture start and end, on D-pad and Enter handling, and on detach.
     */
    public final void cancelPendingTasks() {
        if (autoScrollTask != null) {
            removeCallbacks(autoScrollTask);
        }
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
        }
        pressTask.reset();
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return 0.9f;
    }

    /**
     * 设置适配器
     *
     * @param list 数据
     */
    public void setAdapter(List list) {
        // Each element becomes a one-entry map under KEY_TV, shown through toString in the default
        // layout's text view; a null element shows empty text.
        List<HashMap<String, Object>> items = new ArrayList<>();
        for (Object o : list) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("KEY_TV", o);
            items.add(map);
        }
        setAdapter(new ItemAdapter(items, R.layout.item_picker_textview_default,
                new String[]{"KEY_TV"}, new int[]{R.id.item_picker_tv_default}));
    }

    /**
     * 设置显示的列表内容
     *
     * @param contents 内容
     */
    public void setAdapter(String[] contents) {
        // The List overload copies the elements into new maps, so this array-backed list is never
        // added to.
        setAdapter(Arrays.asList(contents));
    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器
     */
    public void setAdapter(ItemAdapter adapter) {
        // Slot i starts at position i, and the value is reset to 0, notifying the listener only if
        // it changes.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        this.adapter = adapter;
        // The field is assigned first because setMaxValue writes into the adapter.
        setMaxValue(this.adapter.maxIndex);
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < childViews.length; i++) {
            // Inflated with this as parent only for layout params, so addView attaches each row
            // once.
            childViews[i] = inflater.inflate(adapter.layout, this, false);
            addView(childViews[i]);
            displayIndices[i] = i;
            ItemAdapter.bindView(adapter, displayValues[displayIndices[i]], childViews[i]);
            if (!wrapSelectorWheel && displayValues[displayIndices[i]] > displayValues[centerIndex]) {
                //如果不循环且显示值大于当前项的值，设置不可见
                childViews[i].setVisibility(View.INVISIBLE);
            }
        }
        // setValue rebinds every row afterwards, which also shows or hides rows by range.
        setValue(0);
    }

    public void setMaxValue(int maxValue) {
        // adapter must be set before this is called. The adapter's maxIndex is capped at its last
        // item, while the picker's own maxValue keeps the requested number. The current value is
        // pulled down if it now exceeds the maximum, and rows already shown are rebound.
        if (this.maxValue == maxValue) return;
        // A negative maximum is rejected, while 0 leaves a single value.
        if (maxValue < ORIGIN) throw new IllegalArgumentException("maxValue must be >= 0");
        adapter.maxIndex = maxValue > adapter.items.size() - 1 ? adapter.items.size() - 1 : maxValue;
        this.maxValue = maxValue;
        if (this.maxValue < value) {
            value = this.maxValue;
        }
        updateWrapState();
        updateDisplayValues();
        invalidate();
        // Before setAdapter inflates rows there are no children, so nothing is rebound.
        if (getChildCount() != 0) setValue(getValue());
    }

    /**
     * 设置最大飞滚惯性
     * 该参数影响的是松开时循环刷新的速度
     *
     * @param adjust 相对于默认值的倍数
     */
    public void setMaximumFlingVelocityAdjust(float adjust) {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // adjust 1 restores the constructor's value; with a system maximum of 8000, adjust 3 gives
        // 4000 px/s.
        maxFlingVelocity = (int) (configuration.getScaledMaximumFlingVelocity() * adjust / 6);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }

    public void setValue(int value) {
        // Rebinds every slot even when changeValue stored nothing new, so it also refreshes rows
        // after wrap or range changes.
        changeValue(value, true);
        if (adapter == null) return;
        for (int i = 0; i < childViews.length; i++) {
            ItemAdapter.bindView(adapter, displayValues[displayIndices[i]], childViews[i]);
            // With a single value, every row except the one at the center position is hidden.
            if (displayIndices[i] != centerIndex && getMaxValue() == ORIGIN) {
                childViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        // Only records the request; updateWrapState decides whether wrapping takes effect, and
        // setValue then rebinds every row.
        this.wrapEnabled = wrapSelectorWheel;
        updateWrapState();
        updateDisplayValues();
        setValue(getValue());
    }

    /**
     * 当前处于内容更新循环运行状态
     */
    public class AutoScrollTask implements Runnable {
        public boolean forward;

        @Override
        public void run() {
            flick(forward);
            postDelayed(this, longPressInterval);
        }
    }

    /**
     * 当前的按压任务
     * 根据按压的位置显示处按下的效果
     */
    public class PressStateTask implements Runnable {
        /**
         * pressState picks the zone, 2 for the top and 1 for the bottom. pressPhase picks the
         * behaviour: 1 sets the highlight once, 2 flashes it.
         */
        public int pressState;
        public int pressPhase;

        /**
         * Always clears topPressed, but redraws only when bottomPressed was set.
         */
        public void reset() {
            pressPhase = ORIGIN;
            pressState = ORIGIN;
            removeCallbacks(this);
            if (bottomPressed) {
                bottomPressed = false;
                invalidate(0, bottomBound, getRight(), getBottom());
            }
            topPressed = false;
        }

        @Override
        public void run() {
            // In phase 2 the first run sets the flag and reposts itself after the pressed-state
            // duration, and the second run clears it, giving a short flash.
            switch (pressPhase) {
                case 1: {
                    switch (pressState) {
                        case 1: {
                            bottomPressed = true;
                            invalidate(0, bottomBound, getRight(), getBottom());
                        }
                        break;
                        case 2: {
                            topPressed = true;
                            invalidate(0, 0, getRight(), topBound);
                        }
                        break;
                    }
                }
                break;
                case 2: {
                    // 通过按压时间来显示按压效果
                    switch (pressState) {
                        case 1: {
                            if (!bottomPressed) postDelayed(this, ViewConfiguration.getPressedStateDuration());
                            bottomPressed = !bottomPressed;
                            invalidate(0, bottomBound, getRight(), getBottom());
                            break;
                        }
                        case 2: {
                            if (!topPressed) postDelayed(this, ViewConfiguration.getPressedStateDuration());
                            topPressed = !topPressed;
                            invalidate(0, 0, getRight(), topBound);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 当前处于长按状态
     */
    public class LongPressTask implements Runnable {
        @Override
        public void run() {
            performLongClick();
        }
    }

    /**
     * Binds one list entry into one row view: keys[i] selects the map entry shown in the view with
     * id ids[i], and maxIndex bounds which positions bind.
     */
    public static class ItemAdapter {
        /**
         * 用于显示信息的{@link View} ID
         */
        public int[] ids;
        /**
         * 用于查找{@link List}里数据的{@link Map} key
         */
        public String[] keys;
        /**
         * 数据源{@link List}
         */
        public List<? extends Map<String, ?>> items;
        /**
         * Last bindable position, never above items.size() - 1; positions beyond it are hidden by
         * bindView.
         */
        public int maxIndex;
        public int layout;

        /**
         * Returns false for a hidden out-of-range position or a null map, and true once the row is
         * bound. keys must hold at least as many entries as ids, since both are read by the same
         * index.
         */
        public static boolean bindView(@NonNull ItemAdapter adapter, int position, @NonNull View view) {
            if (position > adapter.maxIndex || position < ORIGIN) {
                // 超出范围后使视图不可见
                view.setVisibility(View.INVISIBLE);
                return false;
            }
            // 如果原来不可见，先恢复可见
            view.setVisibility(View.VISIBLE);
            Map<String, ?> data = adapter.items.get(position);
            if (data == null) return false;
            String[] keys = adapter.keys;
            int[] ids = adapter.ids;
            int count = ids.length;
            for (int i = 0; i < count; i++) {
                View v = view.findViewById(ids[i]);
                if (v != null) {
                    Object d = data.get(keys[i]);
                    String text = d == null ? "" : d.toString();
                    if (text == null) text = "";
                    // A Checkable takes a Boolean as its checked state; other data falls back to
                    // text only when the view is also a TextView.
                    if (v instanceof Checkable) {
                        if (d instanceof Boolean) ((Checkable) v).setChecked((Boolean) d);
                        else if (v instanceof TextView) ((TextView) v).setText(text);
                    } else if (v instanceof TextView) ((TextView) v).setText(text);
                    else if (v instanceof ImageView) {
                        ImageView iv = (ImageView) v;
                        // An Integer is an image resource id. Other data is first parsed as a
                        // number for a resource id, and if that fails it is used as a URI string.
                        if (d instanceof Integer) iv.setImageResource((int) d);
                        else {
                            try {
                                iv.setImageResource(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                iv.setImageURI(Uri.parse(text));
                            }
                        }
                    }
                }
            }
            return true;
        }

        /**
         * 构造器
         *
         * @param items 数据源
         * @param ids   用于显示信息的{@code View} ID
         * @param keys  用于查找来自{@code List}数据源内{@code Map}数据的{@code key}
         */
        public ItemAdapter(List<? extends Map<String, ?>> items, @LayoutRes int layout,
                           String[] keys, @IdRes int[] ids) {
            this.items = items;
            this.layout = layout;
            this.keys = keys;
            this.ids = ids;
            // An empty list gets one empty map added in place, so maxIndex is 0 and the single row
            // binds empty text; the list must accept add in that case.
            if (this.items.size() == 0) {
                ((List) this.items).add(new HashMap<String, Void>());
            }
            maxIndex = this.items.size() - 1;
        }
    }

    /**
     * Called from setScrollState only when the state actually changes.
     */
    public interface OnScrollListener {
        /**
         * 滚动状态发生变化时被调用
         *
         * @param view        触发此监听器的{@link ItemPicker}
         * @param scrollState 新的滚动状态：0为静止，1为拖动滚动，2为飞滚
         */
        void onScrollStateChanged(@NonNull ItemPicker view, int scrollState);
    }

    /**
     * Fires once per row step during scrolls, so a two-row flick reports each row it passes.
     */
    public interface OnValueChangedListener {
        /**
         * 控件值改变时通知调用者
         *
         * @param picker 触发此监听器的{@link ItemPicker}
         * @param oldVal 值改变前
         * @param newVal 值改变后
         */
        void onValueChanged(ItemPicker picker, int oldVal, int newVal);
    }
}
