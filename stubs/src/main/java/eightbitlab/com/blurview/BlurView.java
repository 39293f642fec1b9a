// Stand-in for eightbitlab.com.blurview.BlurView (BlurView, not served). It draws, under its
// children, the part of the root view it covers, scaled down by 8, blurred and scaled back up; with
// auto update it is redrawn before every frame, else when set up and when its size changes.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout implements BlurViewFacade {

    private static final float SCALE_FACTOR = 8f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootLocation = new int[2];
    private final int[] blurViewLocation = new int[2];

    private ViewGroup rootView;
    private Drawable frameClearDrawable;
    private BlurAlgorithm algorithm;
    private float radius = 16f;
    private boolean autoUpdate = true;
    private boolean fixedTransformationMatrix;
    private boolean capturing;
    private Bitmap blurred;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (!capturing) {
            updateBlur();
        }
        return true;
    };

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlurViewFacade setupWith(ViewGroup rootView) {
        removePreDrawListener();
        this.rootView = rootView;
        if (autoUpdate && isAttachedToWindow()) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        updateBlur();
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        return this;
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        this.algorithm = algorithm;
        updateBlur();
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        this.radius = radius;
        updateBlur();
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        // The flag is stored but never read, and updateBlur recomputes the offset between root and
        // view every time. The library uses this flag to skip recalculating the transformation on
        // each frame.
        this.fixedTransformationMatrix = hasFixedTransformationMatrix;
        return this;
    }

    @Override
    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        autoUpdate = enabled;
        removePreDrawListener();
        if (enabled && rootView != null && isAttachedToWindow()) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoUpdate && rootView != null) {
            rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removePreDrawListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBlur();
    }

    @Override
    public void draw(Canvas canvas) {
        // While the root is drawn into the blur source, this view leaves itself out.
        if (capturing) {
            return;
        }
        if (blurred != null) {
            canvas.save();
            canvas.scale(getWidth() / (float) blurred.getWidth(), getHeight() / (float) blurred.getHeight());
            canvas.drawBitmap(blurred, 0, 0, paint);
            canvas.restore();
        }
        super.draw(canvas);
    }

    private void removePreDrawListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    private void updateBlur() {
        if (rootView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width = (int) Math.ceil(getWidth() / SCALE_FACTOR);
        int height = (int) Math.ceil(getHeight() / SCALE_FACTOR);
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        rootView.getLocationOnScreen(rootLocation);
        getLocationOnScreen(blurViewLocation);
        canvas.scale(1f / SCALE_FACTOR, 1f / SCALE_FACTOR);
        canvas.translate(rootLocation[0] - blurViewLocation[0], rootLocation[1] - blurViewLocation[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
            frameClearDrawable.draw(canvas);
        }
        capturing = true;
        try {
            rootView.draw(canvas);
        } finally {
            capturing = false;
        }
        blurred = algorithm != null ? algorithm.blur(source, radius) : source;
    }
}
