package com.melrevo.mibody.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class ImageManager {
    // image cache
    private static HashMap<String, Bitmap> imageLibrary_m;

    // resources to get the images from
    private static Resources imageResources_m;

    // sets the resource that will be queried
    public static void setImageResources(Resources res) {
        imageResources_m = res;
    }

    // this method will cache resized images with the requested size
    // if the image is already cached, it returns the cached version.
    public static Bitmap getImageAtHeight(int id, int targetHeight) {
        // Returns null until setImageResources has been given non-null resources.
        if (!resourceCheck())
            return null;
        initLibrary();

        Bitmap b;
        // The key holds both height and id, e.g. height 120 for id 7 gives "120_7", so each size
        // is cached separately. The underscore keeps pairs like 1/23 and 12/3 apart.
        String key = Integer.toString(targetHeight) + "_" + Integer.toString(id);

        if (imageLibrary_m.containsKey(key)) {
            b = imageLibrary_m.get(key);
        }
        else {
            Bitmap original = BitmapFactory.decodeResource(imageResources_m, id);

            // Width scales by the same factor to keep the aspect ratio. For example, 400x200 at
            // target 100 gives scale 0.5 and 200x100. The cast truncates fractional widths.
            float scale = (float) targetHeight / (float) original.getHeight();
                  b     = Bitmap.createScaledBitmap(
                              original,
                  (int) (original.getWidth() * scale),
                              targetHeight,
                              true
                          );

            // Entries are never evicted; bitmaps stay referenced until clearImageLibrary.
            imageLibrary_m.put(key, b);
        }

        return b;
    }

    public static void clearImageLibrary() {
        // The map is created lazily by getImageAtHeight, so it may not exist yet.
        if (imageLibrary_m != null)
            imageLibrary_m.clear();
    }

    // private to enforce the static class pattern
    private ImageManager() {}

    private static boolean resourceCheck() {
        return (imageResources_m != null);
    }

    private static void initLibrary() {
       if (imageLibrary_m == null)
           imageLibrary_m = new HashMap<String, Bitmap>();
    }
}
