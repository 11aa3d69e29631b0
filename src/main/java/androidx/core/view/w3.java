package androidx.core.view;

import com.fenvevia.counter.R;

/**
 * The ItemPicker styleable, read by index in ItemPicker's constructor.
 */
public final class w3 {
    public static final int[] b = R.styleable.ItemPicker;
}
