/*
 * Draws a circular progress indicator on its own surface: a full ring in the track color, with an
 * arc over it that starts at 12 o'clock, runs clockwise and sweeps progress/max of 360 degrees.
 * surfaceCreated computes the geometry from the view width and starts a ProgressRunnable thread,
 * which redraws while the volatile running flag stays set. setProgress and setMax only store
 * numbers, and the loop picks them up on its next frame.
 */
package com.torsatra.liveness.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.torsatra.liveness.R;

public class RoundProgressBar extends SurfaceView implements SurfaceHolder.Callback {
    private Paint circlePaint;
    private Paint arcPaint;
    private int centerX;
    private int radius;
    private RectF rectF;

    private int circleColor;//圆环颜色
    private int circleProgressColor;//圆环进度的颜色
    private float roundWidth;//圆环宽度
    private int backgroundColor;
    private int max;//最大进度
    private int progress;//当前进度
    /**
     * Volatile so the drawing thread sees a stop that surfaceDestroyed requests from the UI
     * thread.
     */
    private volatile boolean progressRunnable;
    private SurfaceHolder holder = getHolder();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        holder.addCallback(this);
        // Places this surface above a regular media SurfaceView in the same window.
        setZOrderMediaOverlay(true);
        circlePaint = new Paint();
        arcPaint = new Paint();

        Resources resources = context.getResources();
        circleColor = resources.getColor(R.color.htjc_round_color);
        circleProgressColor = resources.getColor(R.color.htjc_progress_color);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The integer resource is treated as dp: for example, 4 on a density-3.0 screen gives a 12
        // px stroke.
        roundWidth = resources.getInteger(R.integer.htjc_round_width) * displayMetrics.density;
        // Default scale: a progress of 100 against this max sweeps 90 degrees, a quarter of the
        // ring.
        max = 400;

        backgroundColor = resources.getColor(R.color.htjc_main_bg);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(roundWidth);
        circlePaint.setColor(circleColor); // 设置背景圆环的颜色
        circlePaint.setAntiAlias(true);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(roundWidth);
        arcPaint.setColor(circleProgressColor); // 设置圆弧颜色
        arcPaint.setAntiAlias(true);
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setProgressRunnable(true);
        centerX = getWidth() / 2;
        // The stroke is centered on the radius, so half its width is taken off: a width of 300
        // with a 12 px stroke gives centerX 150 and radius 144, keeping the ring inside 6..294.
        // The vertical center also uses centerX, so the ring sits in the top square of the view.
        radius = (int) (centerX - roundWidth / 2);
        rectF = new RectF(centerX - radius, centerX - radius, centerX + radius, centerX + radius);
        // A new drawing thread starts on every surface creation and runs while getProgressRunnable
        // is true, until surfaceDestroyed.
        new Thread(new ProgressRunnable(this)).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Ends this surface's drawing thread; surfaceCreated starts a new one.
        setProgressRunnable(false);
    }

    final class ProgressRunnable implements Runnable {
        private RoundProgressBar owner;

        public ProgressRunnable(RoundProgressBar owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            while (this.owner.getProgressRunnable()) {
                try {
                    // Frames are drawn back to back with no pause; any exception, including one
                    // from a null canvas returned by lockCanvas, is swallowed and the loop tries
                    // again.
                    Canvas canvas = this.owner.holder.lockCanvas();
                    canvas.drawColor(owner.backgroundColor);
                    canvas.drawCircle(this.owner.centerX, this.owner.centerX, this.owner.radius, this.owner.circlePaint);
                    // The sweep is computed in ints before the cast, so it truncates. 1/400 gives
                    // 0 degrees and 200/400 gives 180; a max of 0 draws no arc.
                    canvas.drawArc(this.owner.rectF, -90.0F, this.owner.max == 0 ? 0 : ((float) (this.owner.progress * 360 / this.owner.max)), false, this.owner.arcPaint);
                    this.owner.holder.unlockCanvasAndPost(canvas);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getMax() {
        return max;
    }

    /**
     * Zero is accepted, and a progress already stored is not clamped again to the new max.
     */
    public void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        } else {
            this.max = max;
        }
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * Negative values throw and values above max are clamped: with max 400, a value of 500 stores
     * 400, a full ring.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
        }
    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * Stores the value only; the paints took their colors in the constructor.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    /**
     * Stores the value only; arcPaint keeps the color it was given in the constructor.
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * Stores the value only; the stroke widths of both paints and the radius were set earlier and
     * are not recomputed.
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public final boolean getProgressRunnable() {
        return this.progressRunnable;
    }

    /**
     * Passing false ends the drawing loop after its current frame.
     */
    public void setProgressRunnable(boolean running) {
        this.progressRunnable = running;
    }
}
