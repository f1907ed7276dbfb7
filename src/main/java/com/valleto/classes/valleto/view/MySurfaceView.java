/*
 * Draws text, read from preferences, that fades in and out while it crawls across and down a
 * transparent surface placed above its window. The surface callbacks own a drawing thread.
 * Creation starts the thread; destruction clears the running flag and waits for the thread to
 * finish, so drawing stops before the surface goes away. The thread draws a frame about every 100
 * ms, and while paused it only polls every 300 ms. The position and alpha fields are touched only
 * inside drawFrame.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;

import com.valleto.classes.valleto.utils.PreferenceUtils;

public class MySurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private SurfaceHolder surfaceHolder;
    private Paint paint;
    private Thread drawThread;
    private Canvas canvas;
    /**
     * Volatile since the UI thread clears it while the drawing thread reads it in its loop.
     */
    private volatile boolean running;
    private int textX = 100;
    private int textY = 100;
    private boolean alphaIncreasing = true;
    private int alpha = 0;
    private boolean paused = false;

    public MySurfaceView(Context context) {
        super(context);

        surfaceHolder = getHolder();
        // Puts the surface above the window and makes it translucent, so only the drawn text
        // covers the content below.
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);

        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        setKeepScreenOn(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            // Blocks until the thread leaves its loop, so no frame is drawn after this returns; an
            // interrupt is re-flagged on the calling thread.
            drawThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void drawFrame() {
        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                // Clears the whole canvas to transparent first, so text from earlier frames does
                // not pile up.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                paint.setAlpha(alpha);
                canvas.drawText(getDrawText(), textX, textY, paint);

                // Alpha steps by 10 and turns at the ends: rising through 0, 10 ... 240, it flips
                // once 250 is set, and falling back to 0 flips it again, so drawn values stay
                // within 0 to 250.
                if (alphaIncreasing) {
                    alpha += 10;
                } else {
                    alpha -= 10;
                }
                if (alpha > 240) {
                    alphaIncreasing = false;
                }
                if (alpha < 10) {
                    alphaIncreasing = true;
                }

                // Moves 10 px right per frame; past the right edge it restarts at x 0 one 40 px
                // line lower, and past the bottom it returns to the top.
                textX += 10;
                if (textX > getWidth()) {
                    textX = 0;
                    textY += 40;
                    if (textY > getHeight()) {
                        textY = 0;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                try {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } catch (Exception localException) {
                }
            }
        }
    }

    private String getDrawText() {
        // Read on every frame, so changed marquee text shows on the next frame.
        return PreferenceUtils.getMarquee();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void run() {
        while (running) {
            if (paused) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            drawFrame();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
    }

    /**
     * Unlike the one-argument constructor, this uses dark gray 50 px text and skips z-order and
     * format in the layout editor preview.
     */
    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawThread = new Thread(this);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        if (!isInEditMode()) {
            setZOrderOnTop(true);
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(50);
        setKeepScreenOn(true);

    }
}
