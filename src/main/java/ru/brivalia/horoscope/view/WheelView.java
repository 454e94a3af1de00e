/*
 * A plain View for one wheel element: its owner calls changed after moving it, so the system
 * schedules a redraw.
 */
package ru.brivalia.horoscope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * элемент колеса
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * элемент сдвинут: перерисовать
     */
    public void changed(){
        invalidate();
    }
}
