/*
 * A FloatingActionButton that the user can drag around the screen and that snaps to a side edge
 * when released. Every constructor reads the screen metrics once, and these bound each move and
 * each snap. A touch down posts a timer that turns on drag mode. Only after the timer fires do
 * move events shift the button, each by the difference from the last raw pointer position kept in
 * dX and dY. On release, the distance from the down point decides the outcome. A tap's events
 * reach the superclass, so it still clicks. A drag is consumed and the button is animated to an
 * edge.
 */
package com.valleto.classes.valleto.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valleto.classes.valleto.utils.ScreenUtils;
import com.valleto.classes.valleto.utils.DensityUtils;

import java.util.Calendar;

public class DragFloatActionButton extends FloatingActionButton {

    private int screenWidth;
    private int screenWidthHalf;
    private int screenHeight;
    private int statusHeight;
    private int virtualHeight;

    public DragFloatActionButton(Context context) {
        super(context);
        initScreenMetrics();
    }

    private void initScreenMetrics() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getScreenHeight(getContext());
        statusHeight = ScreenUtils.getStatusBarHeight(getContext());
        virtualHeight = ScreenUtils.getVirtualBarHeight(getContext());
    }

    /**
     * Last raw pointer position seen, set on down and after every applied move; each move adds
     * only the difference since then.
     */
    private int dX;
    private int dY;
    private boolean isMove; //判断是点击还是拖拽的标志
    private boolean mode;//为true时,进行移动操作
    /**
     * In milliseconds; with 1, drag mode turns on almost at once after a down, so a press needs no
     * real hold before it can move the button.
     */
    private static final long LONG_PRESS_DELAY = 1;
    private Handler handler = new Handler();
    private LongPressRunnable longPressRunnable;  // 计时器
    private int downX;
    private int downY;
    private long start;//按下时刻


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isMove = false;
                mode = false;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // Keeps a scrolling parent from taking the gesture away while the button is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true); //通知不要拦截我的事件
                //长按
                dX = curX;
                dY = curY;
                start = Calendar.getInstance().getTimeInMillis();
                longPressRunnable = new LongPressRunnable();
                handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                String s = "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf;
            }
            break;
            case MotionEvent.ACTION_MOVE: {  //拖拽
                if (mode) { //进行移动
                    isMove = true; //当且仅当移动时,才判断为拖拽
                    int dx = curX - dX; //X方向位移
                    int dy = curY - dY; //Y方向位移

                    float x = getX() + dx;  //按钮X坐标
                    float y = getY() + dy;  //按钮Y坐标

                    // Keeps the button fully on screen horizontally; e.g. with screenWidth 1080
                    // and a width of 150, x is held within 0 to 930, and y likewise within 0 to
                    // the screen height less the status bar and button height.
                    if (x < 0) {
                        x = 0;
                    } else if (x > screenWidth - getWidth()) {
                        x = screenWidth - getWidth();
                    }

                    if (y < 0) {
                        y = 0;
                    }
                    if (y > screenHeight - statusHeight - getHeight()) {
                        y = screenHeight - statusHeight - getHeight();
                    }

                    setX(x);
                    setY(y);

                    // Advances the reference point only after a real move, so the next delta is
                    // measured from here.
                    dX = curX;
                    dY = curY;

                    String ss = "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf + " " + isMove + "  statusHeight=" + statusHeight + " virtualHeight" + virtualHeight + " screenHeight" + screenHeight + "  getHeight=" + getHeight() + " y" + y;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Measures from the down point to the last applied move position, not to the
                // release point; e.g. down at (100, 200) and last move at (110, 205) gives
                // sqrt(100 + 25) = 11, under 20, so the gesture counts as a tap.
                int offx = downX - dX;
                int offy = downY - dY;

                // Stops the pending timer so it cannot switch drag mode on after the finger is
                // lifted.
                handler.removeCallbacks(longPressRunnable);

                int i = (int) Math.sqrt(offx * offx + offy * offy);
                String s = i + "";
                if (i < 20) {
                    isMove = false;
                }
                if (isMove) {//移动了

                    setPressed(false);//还原状态
                    String ss = "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf;
                    int margin = DensityUtils.dpToPx(20.0f);
                    // Chooses the side by where the finger was lifted, not by the button's
                    // position; the right snap moves by the delta that leaves a 20 dp margin to
                    // the right edge, while the left snap goes straight to x equal to that margin.
                    if (curX >= screenWidthHalf) {//放右边
                        this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX() - margin).start();
                    } else {//放左边
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", getX(), margin);
                        animatorX.setInterpolator(new DecelerateInterpolator());
                        animatorX.setDuration(500);
                        animatorX.start();
                    }


                    //处理Y轴
                    int bottomMargin = DensityUtils.dpToPx(120.0f);
                    // Only when released within 120 dp of the bottom limit is the button lifted to
                    // sit 120 dp above it; elsewhere y stays where the drag left it.
                    if (curY >= screenHeight - statusHeight - bottomMargin) {
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "y", getY(), screenHeight - statusHeight - getHeight() - bottomMargin);
                        animatorY.setInterpolator(new DecelerateInterpolator());
                        animatorY.setDuration(500);
                        animatorY.start();
                    }
                }

                String ss = isMove + "";
            }
            break;
        }
        // A drag is consumed here without the superclass seeing the release, so it does not turn
        // into a click.
        return isMove || super.onTouchEvent(event);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScreenMetrics();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenMetrics();
    }

    /**
     * Runs on the main thread through the handler; it enables drag mode and gives a 20 ms
     * vibration as feedback.
     */
    public class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            // 长按事件触发
            mode = true;
            Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(20);
        }
    }
}
