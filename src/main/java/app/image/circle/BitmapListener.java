/*
 * Callback interface whose one method receives a loaded Bitmap.
 */
package app.image.circle;

import android.graphics.Bitmap;

public interface BitmapListener
{
	public void onBitmapLoaded(Bitmap bitmap);
}
