/*
 * Draws a ring-shaped seek control: a background arc, a pointer the user drags around it, and,
 * starting at the pointer, a pie wedge for a window of 30000 (3000 when type is 2) on the 0..max
 * scale, with a second wedge on top for the part already played. Attributes supply colors, sizes,
 * max, progress and the start and end angles. onMeasure sets the radii and calls recalculate,
 * which derives the sweep, end angles, paths and pointer position in a fixed order; onDraw then
 * uses them. Dragging turns touch angles into progress and pins it to 0 or max when the finger
 * wraps past either end. It reports start, change and stop to a listener that must be a
 * CutSeekListener.
 */
package com.vallevel.rbt.baseline.util.cut.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallevel.rbt.du.R;
import app.ui.home.CutSeekListener;

/**
 * Circular seek bar with a draggable pointer, a progress arc and a played arc.
 */

public class CircularSeekBar extends View {

    // Default values for variables
    public static final int DEFAULT_POINTER_COLOR = Color.argb(235, 74, 138, 255); // Argb(ALPHA, RED, GREEN, BLUE)
    public static final int DEFAULT_POINTER_HALO_COLOR = Color.argb(135, 74, 138, 255); // Argb(ALPHA, RED, GREEN, BLUE);
    public static final int DEFAULT_POINTER_HALO_COLOR_ON_TOUCH = Color.argb(135, 74, 138, 255); // Argb(ALPHA, RED, GREEN, BLUE);
    /**
     * Field initializers run after View's constructor, so resources are already available here; it
     * turns dp defaults into pixels, e.g. 10 * density.
     */
    public final float density = getResources().getDisplayMetrics().density; // Gets the device's density

    // Internal variables
    public Paint backgroundPaint;
    public Paint progressPaint;
    public Paint playedPaint;
    public Paint secondaryPlayedPaint;
    public OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Touch angle in degrees, measured clockwise from startAngle and kept in 0..360; it is
     * compared with sweepAngle to tell whether the finger is on the arc.
     */
    public float touchAngle;
    public float radiusX; // the radius of the oval/circle
    public float radiusY; // the radius of the oval/circle
    public RectF arcBounds = new RectF(); // Defines the oval/circle itself
    public Path backgroundPath; // Used for drawing the background
    public Path progressPath; // Used to place the pointer
    public Path playedPath; // Arc of the played part
    public Paint pointerPaint;
    public Paint pointerCirclePaint;
    public Paint pointerHaloPaint;
    public Paint pointerHaloStrokePaint;
    /**
     * When true, a drag that wraps past either end pins progress to 0 or max instead of following
     * the finger.
     */
    public boolean lockEnabled = true;
    public float pointerRadius;
    public float pointerHaloRadius;
    public float pointerHaloStrokeWidth;
    public float startAngle; // For wheels and semi-circles
    /**
     * Loaded from attributes, then overwritten by updateAngles as 270 minus playedAngle, so later
     * sweepAngle values follow the played window.
     */
    public float endAngle;
    /**
     * Recomputed in updateSweepAngle and kept in (0, 360].
     */
    public float sweepAngle; // How long the progress bar is
    public float progressAngle; // Angle of the progress bar (for progress bar ONLY)
    public int pointerColor = DEFAULT_POINTER_COLOR;
    public int progressColor = DEFAULT_POINTER_COLOR;
    public int playedColor = DEFAULT_POINTER_COLOR;
    public int secondaryPlayedColor = DEFAULT_POINTER_COLOR;

    public int pointerHaloColor = DEFAULT_POINTER_HALO_COLOR;
    public int pointerHaloColorOnTouch = DEFAULT_POINTER_HALO_COLOR_ON_TOUCH;

    public int backgroundColor = android.graphics.Color.TRANSPARENT;
    public int pointerAlpha = 135;
    public int pointerAlphaOnTouch = 100;
    /**
     * Scale of the progress value; getProgress and setProgressBasedOnAngle map it onto sweepAngle.
     */
    public int max;
    public int progress = 0;
    /**
     * Played position, measured against 30000 (3000 when type is 2) and turned into playedSweep by
     * updatePlayedSweep.
     */
    public int playedProgress = 0;
    /**
     * Angle of the played wedge, a share of playedAngle.
     */
    public float playedSweep;
    /**
     * Absolute angle, 0..360, where the pointer sits.
     */
    public float progressEndAngle;
    /**
     * Absolute angle where the played window ends.
     */
    public float playedEndAngle;
    public float playedAngle; // Angle of the played bar
    public float touchAngleFromEnd;
    public float reverseTouchAngle;
    /**
     * Touch angle of the previous event; a jump of more than 180 degrees from it marks a wrap
     * across startAngle.
     */
    public float lastTouchAngle;
    public float touchOffsetAngle; // Angle between the touch and the pointer
    public float reverseTouchOffsetAngle; // Same angle, measured the other way round
    public boolean reachedStart = true; // getProgress() == 0?
    public boolean reachedEnd = false; // getProgress() == getMax()?
    public boolean pointerPressed = false;
    /**
     * Set by small forward moves and cleared by small backward moves; it decides whether a jump
     * over 180 degrees counts as reaching the start or the end.
     */
    public boolean crossedZero;
    /**
     * x and y of the pointer centre, relative to the view centre because onDraw translates the
     * canvas there.
     */
    public float[] pointerPosition = new float[2];
    public boolean touchEnabled = true;

    public int type = 1; // 1 by default; 2 uses the short scale and the secondary played paint


    /**
     * Listener type; callbacks are delivered through {@link CutSeekListener}
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTracking(CircularSeekBar seekBar);

        void onStartTracking(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context) {
        super(context);
        readStyledAttributes(null, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyledAttributes(attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyledAttributes(attrs, defStyle);
    }

    /**
     * Called once from each constructor. It reads the attributes, frees the TypedArray, then
     * builds paints from the loaded colors, so initPaints must come after loadAttributes. With
     * null attrs the values come from defStyle or from the defaults in loadAttributes.
     */
    public void readStyledAttributes(AttributeSet attrs, int defStyle) {
        // Load the styled attributes and set their properties
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircularSeekBar, defStyle, 0);
        loadAttributes(attributeArray);
        // The TypedArray goes back to the pool and must not be read after this.
        attributeArray.recycle();
        initPaints();
    }

    public void loadAttributes(TypedArray attributeArray) {
        // Indices into the CircularSeekBar styleable
        pointerRadius = attributeArray.getDimension(13, 10 * density);
        pointerHaloRadius = attributeArray.getDimension(14, 10 * density);
        pointerHaloStrokeWidth = attributeArray.getDimension(9, 2 * density);
        pointerColor = attributeArray.getColor(8, DEFAULT_POINTER_COLOR);
        pointerHaloColor = attributeArray.getColor(10, DEFAULT_POINTER_HALO_COLOR);
        pointerHaloColorOnTouch = attributeArray.getColor(11, DEFAULT_POINTER_HALO_COLOR_ON_TOUCH);
        backgroundColor = attributeArray.getColor(0, Color.TRANSPARENT);
        progressColor = attributeArray.getColor(1, DEFAULT_POINTER_COLOR);
        playedColor = attributeArray.getColor(6, DEFAULT_POINTER_COLOR);
        secondaryPlayedColor = attributeArray.getColor(5, DEFAULT_POINTER_COLOR);
        // The normal halo alpha comes from the halo color itself, not from its own attribute.
        pointerAlpha = Color.alpha(pointerHaloColor);
        // A touch alpha outside 0..255 falls back to 100.
        pointerAlphaOnTouch = attributeArray.getInt(7, 100);
        if (pointerAlphaOnTouch > 255 || pointerAlphaOnTouch < 0) {
            pointerAlphaOnTouch = 100;
        }
        max = attributeArray.getInt(4, 100);
        progress = attributeArray.getInt(15, 0);
        lockEnabled = attributeArray.getBoolean(3, true);
        // Normalises to 0..360: -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 + 360) % 360
        // = 90. Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock.
        startAngle = (attributeArray.getFloat(16, 270) % 360.0f + 360.0f) % 360.0f;
        endAngle = (attributeArray.getFloat(2, 270) % 360.0f + 360.0f) % 360.0f;
        // Equal angles would give a zero sweep; moving the end back by 0.1 makes updateSweepAngle
        // produce 360 - 0.1 = 359.9 degrees.
        if (startAngle == endAngle)
            endAngle = endAngle - 0.1f;
    }

    /**
     * Builds every paint from the current color and size fields, so it must run again after those
     * change, as onRestoreInstanceState does. The three extra pointer paints copy pointerPaint
     * first, then change color, alpha, width or style.
     */
    public void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setDither(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setStrokeWidth(pointerRadius);
        pointerHaloPaint = new Paint();
        pointerHaloPaint.set(pointerPaint);
        pointerHaloPaint.setColor(pointerHaloColor);
        pointerHaloPaint.setAlpha(pointerAlpha);
        pointerHaloPaint.setStrokeWidth(pointerRadius);
        pointerCirclePaint = new Paint();
        pointerCirclePaint.set(pointerPaint);
        pointerCirclePaint.setStrokeWidth(pointerHaloRadius);
        pointerHaloStrokePaint = new Paint();
        pointerHaloStrokePaint.set(pointerPaint);
        pointerHaloStrokePaint.setColor(pointerHaloColorOnTouch);
        pointerHaloStrokePaint.setStrokeWidth(pointerHaloStrokeWidth);
        // STROKE makes this paint draw only the ring around the pressed pointer.
        pointerHaloStrokePaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        playedPaint = new Paint();
        playedPaint.setAntiAlias(true);
        playedPaint.setDither(true);
        playedPaint.setStyle(Paint.Style.FILL);
        playedPaint.setColor(playedColor);
        secondaryPlayedPaint = new Paint();
        secondaryPlayedPaint.setAntiAlias(true);
        secondaryPlayedPaint.setDither(true);
        secondaryPlayedPaint.setStyle(Paint.Style.FILL);
        secondaryPlayedPaint.setColor(secondaryPlayedColor);
    }

    public boolean getIsTouchEnabled() {
        return this.touchEnabled;
    }

    public synchronized int getMax() {
        return max;
    }

    public int getProgress() {
        // Derived from the angle, not from the stored progress: max 100, progressAngle 90 and
        // sweepAngle 360 give round(25.0) = 25.
        return Math.round(((float) max * progressAngle / sweepAngle));
    }

    public void updateSweepAngle() {
        // Start 270 with end 269.9 gives (360 - 0.1) % 360 = 359.9; start 270 with end 180 gives
        // 270. A result of 0 or below, as when the ends meet, means a full circle.
        sweepAngle = ((360 - (startAngle - endAngle)) % 360);
        if (sweepAngle <= 0) {
            sweepAngle = 360;
        }
    }

    public void updateProgressEndAngle() {
        // Maps progress onto the arc, then wraps: progress 25, max 100, sweep 360 and start 270
        // give 90 + 270 = 360, stored as 0.
        float angle = (float) progress / (float) max * sweepAngle + startAngle;
        progressEndAngle = angle % 360.0f;
    }

    public void updatePlayedEndAngle() {
        // The played window covers 30000 (3000 when type is 2) out of max: max 60000, sweep 360
        // and start 270 give 0.5 * 360 + 270 = 450, stored as 90. A max smaller than the window
        // gives a factor above 1, and the angle wraps.
        float factor = type == 2 ? (float) 3000 / max : (float) 30000 / max;
        float pangle = factor * sweepAngle + startAngle;
        playedEndAngle = pangle % 360.0f;
    }

    /**
     * Turns the absolute end angles into spans measured from startAngle and wrapped into 0..360:
     * playedEndAngle 90 with start 270 gives -180 + 360 = 180.
     */
    public void updateAngles() {
        progressAngle = progressEndAngle - startAngle;
        progressAngle = progressAngle < 0 ? progressAngle + 360.0f : progressAngle;
        playedAngle = playedEndAngle - startAngle;
        playedAngle = playedAngle < 0 ? playedAngle + 360.0f : playedAngle;
        // In recalculate, updateSweepAngle runs before this line, so a change in playedAngle
        // reaches sweepAngle only on the following recalculate.
        endAngle = 270f - playedAngle;
    }

    public void updateArcBounds() {
        // Centred on the origin, matching the canvas translation in onDraw and the centred touch
        // coordinates.
        arcBounds.set(-radiusX, -radiusY, radiusX, radiusY);
    }

    /**
     * Builds new paths on each call. backgroundPath and progressPath both start at startAngle, so
     * the end of progressPath is where the pointer goes.
     */
    public void updatePaths() {
        backgroundPath = new Path();
        backgroundPath.addArc(arcBounds, startAngle, sweepAngle);
        progressPath = new Path();
        progressPath.addArc(arcBounds, startAngle, progressAngle);

        playedPath = new Path();
        playedPath.addArc(arcBounds, startAngle, playedSweep);
    }

    public void updatePlayedSweep() {
        // Integer division first cuts the share down to a whole percent: playedProgress 15000
        // gives 15000 * 100 / 30000 = 50, so playedSweep is half of playedAngle. With type 2, 299
        // gives 29900 / 3000 = 9 percent. playedAngle here is the value left by the last
        // updateAngles.
        playedSweep = (playedProgress * 100 / 30000) * playedAngle / 100;
        if (type == 2) {
            playedSweep = (playedProgress * 100 / 3000) * playedAngle / 100;
        }
        // A negative result is shifted up by a full turn.
        if (playedSweep < 0)
            playedSweep += 360;
    }

    /**
     * Takes the end point of progressPath as the pointer centre; if getPosTan reports failure, the
     * pointer falls back to the start of backgroundPath.
     */
    public void updatePointerPosition() {
        PathMeasure pathMeasure = new PathMeasure(progressPath, false);
        float pathLength = pathMeasure.getLength();
        if (!pathMeasure.getPosTan(pathLength, pointerPosition, null)) {
            pathMeasure = new PathMeasure(backgroundPath, false);
            pathMeasure.getPosTan(0, pointerPosition, null);
        }
    }

    /**
     * The order matters: first the sweep, then the end angles that use it, then the spans, bounds
     * and paths built from those, and last the pointer read from the paths. Any change to max,
     * progress, radii or type needs this before the next draw.
     */
    public void recalculate() {
        updateSweepAngle();
        updateProgressEndAngle();
        updatePlayedEndAngle();
        updateAngles();
        updateArcBounds();
        updatePaths();
        updatePointerPosition();
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the view centre; arcBounds and pointerPosition are both measured
        // from it.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Draw the background
        canvas.drawPath(backgroundPath, backgroundPaint);

        // Draw the progress
        canvas.drawArc(arcBounds, progressAngle + startAngle, playedAngle, true, progressPaint);

        // Both wedges start at the pointer (progressAngle + startAngle), and useCenter true makes
        // them filled pie slices. The first spans the whole played window; this one spans the
        // played part and is drawn over it, in playedPaint for type 1 and secondaryPlayedPaint
        // otherwise.
        if (type == 1) {
            canvas.drawArc(arcBounds, progressAngle + startAngle, playedSweep, true, playedPaint);
        } else {
            canvas.drawArc(arcBounds, progressAngle + startAngle, playedSweep, true, secondaryPlayedPaint);
        }

        // Halo, then pointer, at the same radius; the pointer is drawn last and covers the halo.
        canvas.drawCircle(
                pointerPosition[0],
                pointerPosition[1],
                pointerRadius,
                pointerHaloPaint
        );
        canvas.drawCircle(
                pointerPosition[0],
                pointerPosition[1],
                pointerRadius,
                pointerPaint
        );
        // When pressed, a ring is added. Its stroke is centred on pointerHaloRadius + strokeWidth
        // / 2, so its inner edge meets the filled circle of pointerHaloRadius.
        if (pointerPressed) {
            canvas.drawCircle(
                    pointerPosition[0],
                    pointerPosition[1],
                    pointerHaloRadius + (pointerHaloStrokeWidth / 2),
                    pointerHaloStrokePaint
            );
            canvas.drawCircle(
                    pointerPosition[0],
                    pointerPosition[1],
                    pointerHaloRadius,
                    pointerCirclePaint
            );
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
        // The radii are reduced by the halo radius and stroke so the halo stays inside the view at
        // the arc's edge: width 400, halo 30 and stroke 6 give radiusX 200 - 30 - 6 = 164.
        radiusY = height / 2.0f - pointerHaloRadius - pointerHaloStrokeWidth;
        radiusX = width / 2.0f - pointerHaloRadius - pointerHaloStrokeWidth;
        // The paths that onDraw uses are first built here, so drawing depends on a measure pass
        // having run.
        recalculate();
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        // The state must be the Bundle built by onSaveInstanceState; any other Parcelable fails
        // this cast.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("PARENT"));
        max = bundle.getInt("MAX");
        progress = bundle.getInt("PROGRESS");
        pointerColor = bundle.getInt("mPointerColor");
        pointerHaloColor = bundle.getInt("mPointerHaloColor");
        pointerHaloColorOnTouch = bundle.getInt("mPointerHaloColorOnTouch");
        pointerAlpha = bundle.getInt("mPointerAlpha");
        pointerAlphaOnTouch = bundle.getInt("mPointerAlphaOnTouch");
        lockEnabled = bundle.getBoolean("lockEnabled");
        touchEnabled = bundle.getBoolean("isTouchEnabled");
        // Paints are rebuilt from the restored colors, and the geometry from the restored max and
        // progress. Fields not in the bundle keep the values the constructor loaded.
        initPaints();
        recalculate();
    }

    @Override public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent's state is stored under PARENT so onRestoreInstanceState can hand it back to
        // View; the keys must stay in step with that method.
        bundle.putParcelable("PARENT", super.onSaveInstanceState());
        bundle.putInt("MAX", max);
        bundle.putInt("PROGRESS", progress);
        bundle.putInt("mPointerColor", pointerColor);
        bundle.putInt("mPointerHaloColor", pointerHaloColor);
        bundle.putInt("mPointerHaloColorOnTouch", pointerHaloColorOnTouch);
        bundle.putInt("mPointerAlpha", pointerAlpha);
        bundle.putInt("mPointerAlphaOnTouch", pointerAlphaOnTouch);
        bundle.putBoolean("lockEnabled", lockEnabled);
        bundle.putBoolean("isTouchEnabled", touchEnabled);
        return bundle;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // Touch position relative to the view centre, the same frame that arcBounds uses.
        float xPos = (event.getX() - getWidth() / 2);
        float yPos = (event.getY() - getHeight() / 2);
        float deltaX = arcBounds.centerX() - xPos;
        float deltaY = arcBounds.centerY() - yPos;
        float distanceFromCenter = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        // A touch band of 24 dp on each side: density 2 gives 48 px, so with radii of 164 the
        // touch must lie between 116 and 212 px from the centre.
        float buffer = 48 * density / 2;
        float outerRadius = Math.max(radiusY, radiusX) + buffer;
        float innerRadius = Math.min(radiusY, radiusX) - buffer;
        // Compares the pointer radius with the touch buffer; the result is not used further
        int methodnum;
        if (pointerRadius < buffer) {
            methodnum = -1;
        } else {
            if (pointerRadius == buffer)
                methodnum = 0;
            else
                methodnum = 1;
        }
        // Absolute angle of the touch, 0 at 3 o'clock
        float angle = (float) ((Math.atan2(yPos, xPos) / Math.PI * 180) % 360);
        // atan2 gives -180..180 degrees, and negatives move up by 360. Screen y grows downward, so
        // a touch straight up gives -90, which becomes 270.
        angle = (angle < 0) ? (angle + 360) : angle;
        // Angle from the start: a touch at 90 (straight down) with start 270 gives -180 + 360 =
        // 180.
        touchAngle = angle - startAngle;
        touchAngle = (touchAngle < 0) ? touchAngle + 360 : touchAngle;
        // Distance back to the start going the other way round; used to spot a fast sweep past the
        // start.
        reverseTouchAngle = (360 - touchAngle);
        // Angle past endAngle, wrapped into 0..360; used to spot a fast sweep past the end.
        touchAngleFromEnd = angle - endAngle;
        touchAngleFromEnd = touchAngleFromEnd < 0 ? touchAngleFromEnd + 360 : touchAngleFromEnd;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The angle, in degrees, whose arc on the larger radius equals pointerRadius.
                // pointerRadius 30 and radius 300 give 30 * 180 / (π * 300) ≈ 5.7, so a touch
                // within about 5.7 degrees of the pointer on either side grabs it.
                float halfAngleRadians = (float) (pointerRadius * 180 / (Math.PI * (Math.max(radiusY, radiusX))));
                // The offset is measured both ways, so a touch just before or just after the
                // pointer counts.
                touchOffsetAngle = angle - progressEndAngle;
                touchOffsetAngle = touchOffsetAngle < 0 ? touchOffsetAngle + 360 : touchOffsetAngle;
                reverseTouchOffsetAngle = 360 - touchOffsetAngle;
                if ((distanceFromCenter >= innerRadius &&
                        distanceFromCenter <= outerRadius) &&
                        (touchOffsetAngle <= halfAngleRadians ||
                                reverseTouchOffsetAngle <= halfAngleRadians)) {
                    // Derives progress again from the pointer's angle, so the stored value matches
                    // what getProgress returns.
                    setProgressBasedOnAngle(progressEndAngle);
                    // set the last touched angle and mark that zero is being crossed
                    lastTouchAngle = touchAngle;
                    // A new drag counts as moving forward, so a later backward jump over 180
                    // degrees reads as reaching the end.
                    crossedZero = true;
                    pointerHaloPaint.setAlpha(pointerAlphaOnTouch);
                    pointerHaloPaint.setColor(pointerHaloColorOnTouch);
                    recalculate();
                    invalidate();
                    if (seekBarChangeListener != null) {
                        ((CutSeekListener) seekBarChangeListener).onStartTracking(this);
                    }
                    // Only a press that hit the pointer enables MOVE handling; both end flags are
                    // cleared for the new drag.
                    pointerPressed = true;
                    reachedEnd = false;
                    reachedStart = false;
                    break;
                } else {
                    // Every miss returns false, so the view declines the gesture and gets none of
                    // its later events; the pressed flag is cleared either way.
                    if (touchAngle > sweepAngle) {
                        pointerPressed = false;
                        return false;
                    }
                }
                if ((distanceFromCenter >= innerRadius &&
                        distanceFromCenter <= outerRadius)) {
                    pointerPressed = false;
                    return false;
                } else {
                    pointerPressed = false;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (!pointerPressed) {
                    return false;
                }
                // Checks the direction against the previous event: a small forward step sets
                // crossedZero, a small backward step clears it, and a jump over 180 degrees means
                // the finger wrapped across the start. With start 270, last 5 and now 355, and
                // crossedZero false, that is a backward wrap, so reachedStart is set.
                if (lastTouchAngle < touchAngle) {
                    if (touchAngle - lastTouchAngle > 180 && !crossedZero) {
                        reachedStart = true;
                        reachedEnd = false;
                    } else {
                        crossedZero = true;
                    }
                } else {
                    // A drop over 180 degrees after moving forward means the finger went past the
                    // end and wrapped to the start side, e.g. last 355, now 5.
                    if (lastTouchAngle - touchAngle > 180) {
                        if (crossedZero) {
                            reachedEnd = true;
                            reachedStart = false;
                        }
                    } else {
                        crossedZero = false;
                    }
                }
                // If the user tried to cross zero but crossed to the other
                // side, let's not let that happen anymore
                if (reachedStart && crossedZero) {
                    reachedStart = false;
                }
                // If the user tried to cross zero but crossed to the other
                // side, let's not let that happen anymore
                if (reachedEnd && !crossedZero) {
                    reachedEnd = false;
                }
                // This one detects the case where the user is sweeping
                // across the start marker too fast and thus does not land
                // on the other side of 0.
                if (reachedStart && !crossedZero && reverseTouchAngle > 90)
                    reachedStart = false;
                // This one detects the case where the user is sweeping
                // across the end marker too fast and thus does not land on
                // the other side of getMax().
                if (reachedEnd && crossedZero && touchAngleFromEnd > 90)
                    reachedEnd = false;
                // The end is also reached when the finger steps forward from inside the sweep to
                // beyond it without wrapping.
                if (!reachedEnd) {
                    if (touchAngle > sweepAngle && crossedZero && lastTouchAngle < sweepAngle) {
                        reachedEnd = true;
                    }
                }
                // A locked end pins progress to 0 or max while the finger stays out; the listener
                // gets fromUser false in every branch.
                if (reachedStart && lockEnabled) {
                    progress = 0;
                    recalculate();
                    invalidate();
                    if (seekBarChangeListener != null) {
                        ((CutSeekListener) seekBarChangeListener)
                                .onProgressChanged(this, progress, false);
                    }
                } else if (reachedEnd && lockEnabled) {
                    progress = max;
                    recalculate();
                    invalidate();
                    if (seekBarChangeListener != null) {
                        ((CutSeekListener) seekBarChangeListener)
                                .onProgressChanged(this, progress, false);
                    }
                } else {
                    // Follow the finger only while it stays within the sweep
                    if (!(touchAngle > sweepAngle)) {
                        // Progress follows the absolute touch angle; outside the sweep the last
                        // progress is kept but is still redrawn and reported.
                        setProgressBasedOnAngle(angle);
                    }
                    recalculate();
                    invalidate();
                    if (seekBarChangeListener != null) {
                        ((CutSeekListener) seekBarChangeListener)
                                .onProgressChanged(this, progress, false);
                    }
                }
                // Saved for the direction check on the next MOVE.
                lastTouchAngle = touchAngle;
                break;
            case MotionEvent.ACTION_UP:
                //return back to regular colors
                pointerHaloPaint.setAlpha(pointerAlpha);
                pointerHaloPaint.setColor(pointerHaloColor);
                if (pointerPressed) {
                    pointerPressed = false;
                    invalidate();
                    if (seekBarChangeListener != null) {
                        ((CutSeekListener) seekBarChangeListener).onStopTracking(this);
                    }
                    break;
                }
                return false;
            // Cancel clears the pressed state and redraws, but does not call onStopTracking.
            case MotionEvent.ACTION_CANCEL:
                pointerHaloPaint.setAlpha(pointerAlpha);
                pointerHaloPaint.setColor(pointerHaloColor);
                pointerPressed = false;
                invalidate();
                break;
        }

        // Keep the parent from intercepting the drag
        if (event.getAction() == MotionEvent.ACTION_MOVE && this.getParent() != null) {
            // Reached only after a pressed pointer, because unpressed moves return false earlier;
            // ViewGroup clears this request when a new gesture starts.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Events consumed here are a pointer press, moves during a drag, an UP after a press, and
        // CANCEL.
        return true;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        this.touchEnabled = isTouchEnabled;
    }

    public void setLockEnabled(boolean lockAtEnd) {
        this.lockEnabled = lockAtEnd;
    }

    public void setMax(int max) {
        // Only accept positive values
        if (max > 0) {
            // A new max at or below the current progress resets progress to 0 and notifies the
            // listener before max changes, e.g. progress 80 with setMax(50).
            if (max <= progress) {
                progress = 0;
                if (seekBarChangeListener != null) {
                    ((CutSeekListener) seekBarChangeListener).onProgressChanged(this, progress, false);
                }
            }
            this.max = max;
            recalculate();
            invalidate();
        }
    }

    /**
     * Every callback casts this listener to CutSeekListener, so it must implement that type too.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    public void setPlayedColor(int playedColor) {
        // Rebuilds only playedPaint and does not redraw, so the new color shows at the next draw.
        this.playedColor = playedColor;
        playedPaint = new Paint();
        playedPaint.setAntiAlias(true);
        playedPaint.setDither(true);
        playedPaint.setStyle(Paint.Style.FILL);
        playedPaint.setColor(this.playedColor);
    }

    public void setPlayedProgress(int progress) {
        if (this.playedProgress != progress) {
            this.playedProgress = progress;
        }
        // updatePlayedSweep reads playedAngle from the last recalculate, and recalculate then
        // rebuilds playedPath with the new sweep. The view redraws even when the value has not
        // changed.
        updatePlayedSweep();
        recalculate();
        invalidate();

    }

    // Moves the progress end to the given angle and derives the progress from it
    public void setProgressBasedOnAngle(float angle) {
        // Takes an absolute angle, which updateAngles turns into progressAngle: angle 0 with start
        // 270 gives progressAngle 90, and with max 100 and sweep 360, progress 25. There is no
        // redraw or callback here; callers do that.
        progressEndAngle = angle;
        updateAngles();
        progress = Math.round(((float) max * progressAngle / sweepAngle));
    }

    public void setProgress(int progress, boolean fromUser) {
        // An equal value does nothing, not even a callback; otherwise the listener hears the new
        // value before the geometry is rebuilt.
        if (this.progress != progress) {
            this.progress = progress;
            if (seekBarChangeListener != null) {
                ((CutSeekListener) seekBarChangeListener).onProgressChanged(this, progress, fromUser);
            }
            recalculate();
            invalidate();
        }
    }

    public void setType(int type) {
        // Only stores the value: the other scale and paint take effect through later recalculate,
        // setPlayedProgress or draw calls.
        this.type = type;
    }
}
