/*
 * Glide target that hands a loaded image to a BitmapListener; of the constructor arguments, only
 * the callback is kept.
 */
package app.image.circle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class BitmapTarget extends CustomTarget<Object> {
        public final BitmapListener callback;

        public BitmapTarget(String url, int rootHeight, BitmapListener callback) {
            this.callback = callback;
        }

        @Override
        public void onResourceReady(Object resource, Transition<? super Object> transition) {
            // The resource is cast to Bitmap, so this target is for bitmap loads; any other type
            // throws ClassCastException.
            Bitmap bitmap = (Bitmap)resource;
            callback.onBitmapLoaded(bitmap);
        }

        @Override
        public void onLoadCleared(Drawable errorDrawable) {
            // this callback is not used
        }
    }
