package app.image.circle

import android.graphics.Bitmap
import b.d.a.l.i.y.d_2
import b.d.a.l.k.c.f_2
import java.security.MessageDigest

class CircleCrop(): f_2() {
    /**
     * Requested output size is ignored; the crop depends only on toTransform.
     */
    override fun a(pool: d_2, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return AppUtils.circleCrop(pool, toTransform)
    }

    override fun a(messageDigest: MessageDigest) {
    }
}
