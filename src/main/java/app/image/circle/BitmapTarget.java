package app.image.circle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class BitmapTarget extends b.d.a.p.j.c_2 {
        public final BitmapListener callback;

        /**
         * url and rootHeight are accepted but not stored. Only the callback is kept.
         */
        public BitmapTarget(String url, int rootHeight, BitmapListener callback) {
            this.callback = callback;
        }

        @Override
        public void a(Object resource, b.d.a.p.k.b_2 transition) {
            // The cast requires this target to be used only for bitmap loads.
            Bitmap bitmap = (Bitmap)resource;
            callback.onBitmapLoaded(bitmap);
        }

        @Override
        public void c(Drawable errorDrawable) {
            // this callback is not used
        }
    }
