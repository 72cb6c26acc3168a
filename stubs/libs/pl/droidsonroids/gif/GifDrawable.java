// Stand-in for android-gif-drawable's GifDrawable: its AAR needs native code that is not here.
// This one is a still drawable of the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's GifDrawable, which is Animatable, this one has no start or stop.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(Resources res, int id) throws IOException {
		super(res, firstFrame(res, id));
	}

	private static Bitmap firstFrame(Resources res, int id) throws IOException {
		Bitmap bitmap;
		try (InputStream in = res.openRawResource(id)) {
			bitmap = BitmapFactory.decodeStream(in);
		}
		if (bitmap == null) {
			throw new IOException("cannot decode resource " + id);
		}
		return bitmap;
	}
}
