// Stand-in for eightbitlab.com.blurview.BlurViewFacade (BlurView, not served): the settings that
// BlurView.setupWith hands back.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public interface BlurViewFacade {

    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);
}
