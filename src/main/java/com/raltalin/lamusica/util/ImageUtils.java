package com.raltalin.lamusica.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.raltalin.lamusica.model.images.Image;

import java.util.List;

/**
 * Picks images for the screen: the URL of the device's density, the smallest image as wide as
 * the screen, a catalogue cover at a given size, a drawable by name.
 */
public class ImageUtils {

    /**
     * The value for the device's density, from the lowest (mdpi) to the highest (xxxhdpi).
     */
    public static String chooseStringForDensity(Resources r, String mdpi, String hdpi, String xhdpi,
                                                String xxhdpi, String xxxhdpi) {
        // The limits are 160, 240, 320 and 480 dpi. For example, 420 dpi picks xxhdpi, and
        // anything above 480 picks xxxhdpi.
        int dpi = r.getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return mdpi;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return hdpi;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return xhdpi;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return xxhdpi;
        return xxxhdpi;
    }

    /**
     * The drawable of that name, or 0 when the app has none.
     */
    public static int getResourceId(String name, Context context) {
        // The lookup is by name at run time, so renaming a drawable is not caught at compile time
        // and gives 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The narrowest image at least as wide as the screen; the widest one when none is; null for
     * no images.
     */
    public static Image getUrlFromScreenSize(List<Image> images) {
        // Uses the system's display metrics, not those of an activity's window.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Image fitting = null;
        Image widest = null;
        // Example: with a 1080 px screen and widths 720, 1280 and 1920, the pick is 1280. With a
        // 2000 px screen, nothing fits, so 1920 is chosen.
        for (Image image : images) {
            int width = width(image);
            if (widest == null || width > width(widest)) widest = image;
            if (width >= screenWidth && (fitting == null || width < width(fitting)))
                fitting = image;
        }
        return fitting != null ? fitting : widest;
    }

    private static int width(Image image) {
        try {
            // A null or non-numeric width counts as 0. Such an image never fits a screen and is
            // chosen only when no image is wider.
            return Integer.parseInt(image.width);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A catalogue cover URL ends in its size ("..._50.jpg"): the same cover at the given size.
     */
    public static String getBraraTraImageSizing(String coverUrl, int size) {
        if (coverUrl == null) return null;
        // With size 300, "..._50.jpg" becomes "..._300.jpg". A URL that does not end this way
        // comes back unchanged.
        return coverUrl.replaceFirst("_\\d+\\.jpg$", "_" + size + ".jpg");
    }
}
