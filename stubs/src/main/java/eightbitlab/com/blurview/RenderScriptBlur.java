// Stand-in for eightbitlab.com.blurview.RenderScriptBlur (BlurView, not served). It blurs in Java
// with a two-pass box blur instead of RenderScript; the radius is capped at 25 as RenderScript's is.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs by averaging each channel over neighbours within the radius, first along rows and then
 * along columns, with fewer neighbours near the edges.
 */
public class RenderScriptBlur implements BlurAlgorithm {

    /**
     * The context is ignored here, while the library's constructor uses it to create a
     * RenderScript instance.
     */
    public RenderScriptBlur(Context context) {
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        int radius = Math.max(1, Math.min(25, Math.round(blurRadius)));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, pass, width, height, radius, true);
        boxBlur(pass, pixels, width, height, radius, false);
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[horizontal ? line * width + i : i * width + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
