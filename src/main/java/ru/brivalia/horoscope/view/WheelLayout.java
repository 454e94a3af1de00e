/*
 * Arranges its visible children evenly on a circle and lets the user turn that circle by dragging
 * any child. onLayout places visible child j at angle 2π(j − currentOffset)/n + offsetAngle + π
 * around the centre (x0, y0), and dispatchDraw draws the dashed ring and spokes at the same
 * angles. move and promote change only offsetAngle and then request a layout. Down and move events
 * make the wheel follow the finger; an up event snaps the wheel to the nearest slot, reports the
 * child now at the top and may play a click.
 */
package ru.brivalia.horoscope.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ru.brivalia.horoscope.R;
import ru.brivalia.horoscope.config.HoroscopeConfigure;

/**
 * размещение объектов в виде колеса
 */
public class WheelLayout extends ViewGroup {
    /**
     * Radius of the ring in pixels. onLayout also uses it to place the centre vertically.
     */
    private float radius = 10;
    private int countShow = 1;
    /**
     * Index of the visible child that sits at the top when offsetAngle is 0; for example, with 12
     * items and offset 3, the fourth visible child is at the top.
     */
    private int currentOffset = 0;
    /**
     * Rotation in radians added to every child's angle. move and promote keep it within (−2π, 2π),
     * and after promote it is a whole multiple of 2π/n.
     */
    private double offsetAngle = 0;
    /**
     * Wheel centre in this layout's coordinates, written only by onLayout and read by touch
     * handling and drawing.
     */
    private double x0 = 0;
    private double y0 = 0;
    /**
     * Bearing of the finger at the previous event, measured clockwise from the top of the wheel in
     * [0, 2π).
     */
    private double lastAngle = 0;
    /**
     * Total finger rotation since the last down event, positive when clockwise; only its sign is
     * used, to choose which way promote snaps.
     */
    private double deltaAngle = 0;
    /**
     * Each child is laid out into a box of this size centred on its point of the ring.
     */
    private float itemSizeX = 150;
    private float itemSizeY = 150;
    private Paint cyclePaint = null;

    private OnItemSelectedListener listener = null;
    /**
     * The click sound played after a snap; if it cannot be created, shrp stays null as well and no
     * sound is ever played.
     */
    private MediaPlayer mediaPlayer = null;
    private SharedPreferences shrp = null;

    /**
     * обработка касаний элементов колеса
     */
    private class TouchViewListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event){
            if(event != null){

                // changed() is called on every event for a WheelView child, before the event type
                // is examined.
                if(v instanceof WheelView){
                    ((WheelView)v).changed();
                }

                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        move(v, event.getRawX(), event.getRawY(), false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        move(v, event.getRawX(), event.getRawY(), true);
                        break;
                    case MotionEvent.ACTION_UP:
                        promote(v, event.getRawX(), event.getRawY());
                        break;
                    default:
                        // Any other action, such as a cancel, is treated as a move, so it neither
                        // snaps the wheel nor notifies the listener.
                        move(v, event.getRawX(), event.getRawY(), false);
                        break;
                }
            }
            // Returning true consumes the event, so the child's own onTouchEvent does not run and
            // the rest of the gesture keeps coming here.
            return true;
        }
    }

    /**
     * вызываемый при выборе очередного элемента
     */
    public interface OnItemSelectedListener{
        public void action(int id);
    }

    private void init(Context context, AttributeSet attrs){

        if(context != null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.change);
            if(mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                // Preferences are read only when the player exists, since their only use is to
                // decide whether to play it.
                shrp =
                        context.getSharedPreferences(HoroscopeConfigure.CONFIGURE_SHARED_PRFR, Context.MODE_PRIVATE);
            }
        }

        cyclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cyclePaint.setColor(Color.WHITE);
        cyclePaint.setStyle(Paint.Style.STROKE);
        cyclePaint.setAntiAlias(true);
        // Dashes of 30 pixels drawn and 10 skipped, used for both the ring and the spokes.
        cyclePaint.setPathEffect(new DashPathEffect(new float[] { 30 , 10 }, 0));

        if(context != null && attrs != null){
            Resources.Theme theme = context.getTheme();
            if(theme != null){
                TypedArray typedArray =
                        theme.obtainStyledAttributes(attrs, R.styleable.WheelLayout, 0, 0);

                // Missing attributes keep the field's initial value as the default. Clipping is
                // turned off only inside this branch, so a wheel built from code without
                // attributes keeps the default clipping.
                if(typedArray != null){
                    radius = typedArray.getDimension(R.styleable.WheelLayout_radius, radius);
                    itemSizeX = typedArray.getDimension(R.styleable.WheelLayout_itemSizeX, itemSizeX);
                    itemSizeY = typedArray.getDimension(R.styleable.WheelLayout_itemSizeY, itemSizeY);
                    countShow = typedArray.getInt(R.styleable.WheelLayout_countShow, countShow);
                    currentOffset = typedArray.getInt(R.styleable.WheelLayout_currentOffset, currentOffset);
                    typedArray.recycle();

                    // чтобы рисованные потом элемены были видны, те, которые вылезли за пределы
                    setClipChildren(false);
                    setClipToPadding(false);
                }
            }
        }

    }


    public WheelLayout(Context context) {
        super(context);

        init(context, null);
    }

    public WheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public WheelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * установка текущего смещения относительно нуля
     * @param currentOffset
     */
    public void setCurrentOffset(int currentOffset){
        // Only the layout depends on this value, so both a redraw and a new layout are requested.
        this.currentOffset = currentOffset;
        invalidate();
        requestLayout();
    }

    /**
     * получение текущего смещения относительно нуля
     * @return
     */
    public int getCurrentOffset(){
        return this.currentOffset;
    }

    /**
     * установка количества видимых в проеме элементов
     * @param countShow
     */
    public void setCountShow(int countShow){
        this.countShow = countShow;
        this.invalidate();
        this.requestLayout();
    }

    /**
     * получение количества видимых в проеме элементов
     * @return
     */
    public int getCountShow(){
        return this.countShow;
    }

    /**
     * установка радиуса колеса
     * @param radius
     */
    public void setRadius(float radius){
        this.radius = radius;
        invalidate();
        requestLayout();
    }

    /**
     * получение радиуса колеса
     * @return
     */
    public float getRadius(){
        return this.radius;
    }

    /**
     * получение текущего выбранного объекта
     */
    public void getCurrent(){
        // Nothing is reported when there is no listener or when no child is within 1E-8 of the
        // top, as can happen while offsetAngle is between slots.
        if(listener != null){
            // The visible count comes first because every child's angle depends on it.
            int numberElement = 0;
            for(int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                if(child != null && child.getVisibility() != GONE){
                    numberElement++;
                }
            }

            int currentOffset = this.getCurrentOffset();
            int j = 0;
            for(int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                if(child != null && child.getVisibility() != GONE){
                    // Item j sits at angle 2π(j − currentOffset)/n + offsetAngle + π. The one
                    // whose angle, reduced by whole turns into [0, 2π), is π within 1E-8 is
                    // reported. For example, with offsetAngle 0 and currentOffset 3, item 3 gets
                    // exactly π.
                    double alfa = 2.0 * Math.PI * (j - currentOffset) / numberElement + offsetAngle + Math.PI;

                    j++;

                    if(Math.abs(alfa - 2.0 * Math.PI * Math.floor(alfa /2.0 / Math.PI)
                            - Math.PI) < 1E-8){
                        listener.action(child.getId());
                        break;
                    }
                }
            }
        }
    }

    public void setOnChangeListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);

        if(child != null) {
            // The other addView overloads of ViewGroup reach this one, so every added child gets
            // its own touch listener.
            child.setOnTouchListener(new TouchViewListener());
        }
    }

    /**
     * выравнивание элементов и центрирование
     * @param child
     * @param rawX
     * @param rawY
     */
    private void promote(View child, float rawX, float rawY){
        if(child != null) {
            // Centre of the touched child in this layout's coordinates.
            double x = (child.getRight() + child.getLeft()) / 2.0;
            double y = (child.getBottom() + child.getTop()) / 2.0;

            // смещаем координаты в дочернем отсносительно экрана с учетом смещения текущего дочернего
            double alfa = Math.asin((x - x0) / Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0)));

            // asin gives the horizontal part of the direction in [−π/2, π/2]; these branches turn
            // it into a bearing clockwise from the top in [0, 2π): top 0, right π/2, bottom π,
            // left 3π/2. The upper right quarter keeps the asin value.
            if(y >= y0 && x >= x0){ // 2 четверть
                alfa = Math.PI - Math.abs(alfa);
            } else
            if(y >= y0 && x < x0){ // 3 четверть
                alfa = Math.PI + Math.abs(alfa);
            } else
            if(y <= y0 && x < x0){ // 4 четверть
                alfa = 2.0 * Math.PI - Math.abs(alfa);
            }

            int numberElement = 0;
            for(int i = 0, count = getChildCount(); i < count; i++) {
                View child1 = getChildAt(i);
                if(child1 != null && child1.getVisibility() != GONE){
                    numberElement++;
                }
            }

            // Example with 12 items and the child at bearing 1.0: index is 12 × 1.0 / 2π ≈ 1.91.
            // After a clockwise drag, snap is −1 and floor(−1.91) = −2, so the child moves on to
            // bearing 2π·2/12 ≈ 1.047. After a counter-clockwise drag it falls back to 2π/12 ≈
            // 0.524. With no drag, snap is −0.0, index becomes 0 and the tapped child goes to the
            // top.
            double snap = -Math.signum(deltaAngle);
            double index = numberElement * alfa / Math.PI / 2.0;
            index = Math.abs(Math.floor(snap*index));
            double fullAlfa = 2 * Math.PI * index / numberElement;

            // вращаем против часовой стрелки
            offsetAngle = offsetAngle + (-fullAlfa + alfa);
            // Removes whole turns but keeps the sign: 7.0 becomes 7.0 − 2π ≈ 0.717, and −7.0
            // becomes about −0.717.
            offsetAngle = offsetAngle - Math.signum(offsetAngle) * 2.0 * Math.PI * Math.floor(Math.abs(offsetAngle / 2.0 / Math.PI));

            // производим центрирование

            double leftBoundaryAngle = Math.floor(offsetAngle / (2 * Math.PI / numberElement)) * (2 * Math.PI / numberElement);
            double rightBoundaryAngle = Math.ceil(offsetAngle / (2 * Math.PI / numberElement)) * (2 * Math.PI / numberElement);

            // Rounds offsetAngle to the nearer multiple of one slot, choosing the lower one on a
            // tie. This cleans up rounding error so that the 1E-8 test below matches the child at
            // the top.
            if(Math.abs(offsetAngle - leftBoundaryAngle) > Math.abs(offsetAngle - rightBoundaryAngle)){
                offsetAngle = rightBoundaryAngle;

            } else {
                offsetAngle = leftBoundaryAngle;
            }

            // Same search as getCurrent, run on the snapped offset.
            if(listener != null){
                int currentOffset = this.getCurrentOffset();
                int j = 0;
                for(int i = 0, count = getChildCount(); i < count; i++) {
                    View child1 = getChildAt(i);
                    if(child1 != null && child1.getVisibility() != GONE){
                        double alfa1 = 2.0 * Math.PI * (j - currentOffset) / numberElement + offsetAngle + Math.PI;

                        j++;

                        if(Math.abs(alfa1 - 2.0 * Math.PI * Math.floor(alfa1 /2.0 / Math.PI)
                                - Math.PI) < 1E-8){
                            listener.action(child1.getId());
                            break;
                        }
                    }
                }
            }

            requestLayout();

            if(mediaPlayer != null && shrp != null) {
                // Sound is on unless the preference has been stored as false.
                if(shrp.getBoolean(HoroscopeConfigure.SOUND_ENABLE, true))
                    mediaPlayer.start();
            }
        }
    }

    /**
     * логика перемещения колеса
     * @param child
     * @param rawX
     * @param rawY
     * @param down
     */
    private void move(View child, float rawX, float rawY, boolean down){
        if(child != null){
            // Bearing of the touched child, computed the same way as in promote.
            double x = (child.getRight() + child.getLeft()) / 2.0;
            double y = (child.getBottom() + child.getTop()) / 2.0;

            // //переводим относительно экрана
            int[] location = new int[2];

            // смещаем координаты в дочернем отсносительно экрана с учетом смещения текущего дочернего
            double alfa = Math.asin((x - x0) / Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0)));

            if(y >= y0 && x >= x0){ // 2 четверть
                alfa = Math.PI - Math.abs(alfa);
            } else
            if(y >= y0 && x < x0){ // 3 четверть
                alfa = Math.PI + Math.abs(alfa);
            } else
            if(y <= y0 && x < x0){ // 4 четверть
                alfa = 2.0 * Math.PI - Math.abs(alfa);
            }

            // считаем дельту угла
            this.getLocationOnScreen(location);
            // смещаем координаты в пальца в дочернем отсносительно экрана с учетом смещения текущего дочернего
            double alfa1 = 0.0;

            // Bearing of the finger from the centre, with the same convention as the child's. When
            // the finger is level with the centre, atan would divide by zero, so the bearing is
            // set directly to π/2 on the right or 3π/2 on the left.
            if(rawY - (y0 + location[1]) != 0){
                alfa1 = Math.atan((rawX - (x0 + location[0])) / ((y0 + location[1]) - rawY));
                if(rawY >= y0 + location[1] && rawX >= x0 + location[0]){ // 2 четверть
                    alfa1 = Math.PI - Math.abs(alfa1);
                } else
                if(rawY >= y0 + location[1] && rawX < x0 + location[0]){ // 3 четверть
                    alfa1 = Math.PI + Math.abs(alfa1);
                } else
                if(rawY <= y0 + location[1] && rawX <= x0 + location[0]){ // 4 четверть
                    alfa1 = 2.0 * Math.PI - Math.abs(alfa1);
                }

            } else {
                if(rawX >= x0 + location[0]){ // 2 четверть
                    alfa1 = 0.5 * Math.PI;
                } else
                if(rawX < x0 + location[0]){ // 3 четверть
                    alfa1 = 1.5 * Math.PI;
                }
            }

            // для начального случая
            // вращаем против часовой стрелки
            offsetAngle = offsetAngle + (-alfa1 + alfa);
            offsetAngle = offsetAngle - Math.signum(offsetAngle) * 2.0 * Math.PI * Math.floor(Math.abs(offsetAngle / 2.0 / Math.PI));
            // берем дельту вектора
            if(!down){
                // Handles crossing the top of the wheel. For example, lastAngle 6.2 then alfa1 0.1
                // adds 2π − 6.2 ≈ 0.083 plus 0.1, about 0.183 clockwise, instead of a jump of
                // −6.1.
                if(alfa1 < Math.PI && lastAngle >= 1.5 * Math.PI){
                    // переход через 0
                    deltaAngle = deltaAngle + 2 * Math.PI - lastAngle;
                    lastAngle = 0;
                } else if (alfa1 > 1.5 * Math.PI && lastAngle < Math.PI) {
                    deltaAngle = deltaAngle - lastAngle;
                    lastAngle = 2 * Math.PI;
                }

                deltaAngle = deltaAngle + alfa1 - lastAngle;

            } else {
                // A down event starts a new gesture, so the accumulated rotation is cleared.
                deltaAngle = 0.0;
            }

            // Stored on every event, including down, so the next move measures from here.
            lastAngle = alfa1;

            // перекомпоновываю
            requestLayout();
        }
    }

    // для разметки
    @Override
    protected void onMeasure(int widthSpec, int heightSpec){
        super.onMeasure(widthSpec, heightSpec);
        // надо
        int childMeasureWidthSpec =  MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childMeasureHeightSpec =  MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingBottom() - getPaddingTop(), MeasureSpec.EXACTLY);
        for(int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if(child != null && child.getVisibility() != GONE)
                this.measureChild(child, childMeasureWidthSpec, childMeasureHeightSpec);
        }
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // position for center
        double x = (right + left) / 2.0 - left + getPaddingLeft();
        // (right + left)/2 − left is half the width, so the centre is horizontally in the middle,
        // shifted by the left padding. y0 puts the top of the ring 100 pixels below the top
        // padding.
        x0 = x;

        double y = getRadius() + 100 + getPaddingTop();
        y0 = y;

        int currentOffset = this.getCurrentOffset();

        int numberElement = 0;
        for(int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if(child != null && child.getVisibility() != GONE){
                numberElement++;
            }
        }

        int j = 0;
        for(int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if(child != null && child.getVisibility() != GONE){
                double alfa = 2.0 * Math.PI * (j - currentOffset) / numberElement + offsetAngle + Math.PI;

                j++;

                // At angle π, sin is 0 and cos is −1, so the child sits straight above the centre.
                // This angle grows counter-clockwise on screen, the reverse of the bearing used by
                // move and promote, so angle = π − bearing.
                double xi = getRadius() * Math.sin(alfa);
                double yi = getRadius() * Math.cos(alfa);

                xi += x;
                yi += y;

                child.layout((int)(xi - itemSizeX/2.0), (int)(yi - itemSizeY/2.0), (int)(xi + itemSizeX/2.0), (int)(yi + itemSizeY/2.0));
            }
        }

        ViewParent parent = getParent();
        if(parent != null && parent instanceof View){
            View view = (View)parent;
            if(view != null) {
                // The parent is invalidated because, with clipping off, children can draw outside
                // this layout's bounds.
                view.invalidate(0, 0, right, bottom);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        if(canvas != null){
            try {
                // The ring and spokes are drawn before super.dispatchDraw, so the children appear
                // on top of them.
                canvas.drawCircle((float) x0  , (float) y0, getRadius(), cyclePaint);

                int numberElement = 0;
                for(int i = 0, count = getChildCount(); i < count; i++) {
                    View child = getChildAt(i);
                    if(child != null && child.getVisibility() != GONE){
                        numberElement++;
                    }
                }

                // Four floats per spoke, from the centre to a child's centre, in the pairs
                // drawLines expects.
                float[] list = new float[numberElement * 4];

                int currentOffset = this.getCurrentOffset();

                int j = 0;
                for(int i = 0, count = getChildCount(); i < count; i++) {
                    View child = getChildAt(i);
                    if(child != null && child.getVisibility() != GONE){

                        double alfa = 2.0 * Math.PI * (j - currentOffset) / numberElement + offsetAngle + Math.PI;

                        double xi = getRadius() * Math.sin(alfa);
                        double yi = getRadius() * Math.cos(alfa);

                        xi += x0;
                        yi += y0;

                        list[j * 4] = (float) x0;
                        list[j * 4 + 1] = (float) y0;

                        list[j * 4 + 2] = (float) xi;
                        list[j * 4 + 3] = (float) yi;

                        j++;
                    }
                }

                canvas.drawLines(list, 0, list.length, cyclePaint);

            } catch (Throwable e) {
                // If the ring or spokes fail, the children are still drawn before the error is
                // rethrown.
                super.dispatchDraw(canvas);
                throw e;
            }
        }

        super.dispatchDraw(canvas);
    }
}
