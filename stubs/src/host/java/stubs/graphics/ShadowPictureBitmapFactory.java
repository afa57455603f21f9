// Stands in for a part of Android's BitmapFactory that Robolectric's (default, legacy) graphics leaves out: on a
// device, decodeFile also reports the picture's MIME type in Options.outMimeType.
package stubs.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/** Robolectric's legacy BitmapFactory, with outMimeType filled by decodeFile as on a device. */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowPictureBitmapFactory.Picker.class)
public class ShadowPictureBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, options);
        if (options != null && options.outWidth > 0) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new File(pathName))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                options.outMimeType = readers.hasNext() ? readers.next().getOriginatingProvider().getMIMETypes()[0] : null;
            } catch (IOException e) {
                options.outMimeType = null;
            }
        }
        return bitmap;
    }

    /** Keeps Robolectric's native BitmapFactory for tests that ask for native graphics. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowPictureBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }
}
