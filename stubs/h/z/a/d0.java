// Stand-in for Picasso's Transformation interface (minified h.z.a.d0; Picasso is not a dependency here).
package h.z.a;

import android.graphics.Bitmap;

public interface d0 {
    Bitmap transform(Bitmap source);

    String key();
}
