/*
 * A Glide bitmap transformation that ignores the requested output size and returns whatever
 * AppUtils.createCircularBitmap builds from the source bitmap and the bitmap pool.
 */
package app.image.circle

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleCrop(): BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return AppUtils.createCircularBitmap(pool, toTransform)
    }

    /**
     * Adds nothing to the digest.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    }
}
