package app.utils.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Loads images from the classpath, cached by path. A path with no image behind it is served the
 * blank placeholder. Built images (colour swatches, overlays) are cached by what they show.
 */
public final class ImageLoader {

    private static final String PLACEHOLDER = "t3/utils/gui/icons/placeholder.png";

    /** Width of the colour strip at the left of a connection swatch. */
    private static final int STRIP = 3;

    /**
     * Cached images are shared, so callers must not dispose them.
     */
    private static final Map<String, Image> CACHE = new HashMap<>();

    /**
     * Reverse map by identity, so overlays of a built image are keyed on its cache key.
     */
    private static final Map<Image, String> KEYS = new IdentityHashMap<>();

    private ImageLoader() {
    }

    public static Image loadImage(String path) {
        return loadImage(path, true);
    }

    /** An uncached image belongs to the caller, who must dispose it. */
    public static Image loadImage(String path, boolean cache) {
        if (!cache) {
            // Not cached, so each call reads the resource again.
            return new Image(Display.getDefault(), readData(path));
        }
        return cached(path, () -> readData(path));
    }

    public static javafx.scene.image.Image loadFxImage(String path) {
        try (InputStream in = open(path)) {
            return new javafx.scene.image.Image(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A transparent image of the given size; with a colour, a strip of it runs down the left edge.
     * The type names what the image stands for when there is no colour.
     */
    public static Image create(Color color, int width, int height, String type) {
        // e.g. a 16x16 red swatch gives "base:16x16:RGB {255, 0, 0}"; with no colour the type
        // tells apart blanks of the same size.
        String key = "base:" + width + "x" + height + ":" + (color != null ? color.getRGB() : type);
        return cached(key, () -> {
            ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            // All-zero alpha: every pixel is transparent except the strip set below.
            data.alphaData = new byte[width * height];
            if (color != null) {
                int pixel = data.palette.getPixel(color.getRGB());
                for (int y = 0; y < height; y++) {
                    // The strip is three pixels wide, or narrower when the image is.
                    for (int x = 0; x < Math.min(STRIP, width); x++) {
                        data.setPixel(x, y, pixel);
                        data.setAlpha(x, y, 255);
                    }
                }
            }
            return data;
        });
    }

    /** The base image with the image at path drawn over its top-left corner. */
    public static Image overlay(Image base, String path) {
        // An image not built here has no cache key and is keyed on its identity hash.
        String baseKey = KEYS.containsKey(base) ? KEYS.get(base) : String.valueOf(System.identityHashCode(base));
        return cached(baseKey + "+" + path, () -> {
            ImageData under = base.getImageData();
            ImageData over = readData(path);
            ImageData out = new ImageData(under.width, under.height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
            out.alphaData = new byte[under.width * under.height];
            for (int y = 0; y < under.height; y++) {
                for (int x = 0; x < under.width; x++) {
                    RGB rgb = under.palette.getRGB(under.getPixel(x, y));
                    int alpha = under.getAlpha(x, y);
                    // The overlay covers only its own size from the top-left; the rest is copied
                    // as is.
                    if (x < over.width && y < over.height) {
                        int a = over.getAlpha(x, y);
                        RGB top = over.palette.getRGB(over.getPixel(x, y));
                        rgb = new RGB(blend(top.red, rgb.red, a), blend(top.green, rgb.green, a), blend(top.blue, rgb.blue, a));
                        // Source-over alpha: e.g. a=128 over alpha 255 gives 255, and over alpha 0
                        // gives 128.
                        alpha = a + alpha * (255 - a) / 255;
                    }
                    out.setPixel(x, y, out.palette.getPixel(rgb));
                    out.setAlpha(x, y, alpha);
                }
            }
            return out;
        });
    }

    private static int blend(int top, int bottom, int alpha) {
        // e.g. top 255, bottom 0 and alpha 128 give 128.
        return (top * alpha + bottom * (255 - alpha)) / 255;
    }

    private static Image cached(String key, java.util.function.Supplier<ImageData> source) {
        Image image = CACHE.get(key);
        // A disposed image is rebuilt on the next request.
        if (image == null || image.isDisposed()) {
            image = new Image(Display.getDefault(), source.get());
            CACHE.put(key, image);
            KEYS.put(image, key);
        }
        return image;
    }

    private static ImageData readData(String path) {
        try (InputStream in = open(path)) {
            return new ImageData(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open(String path) {
        ClassLoader loader = ImageLoader.class.getClassLoader();
        // A leading slash is dropped because ClassLoader resource names are never absolute.
        InputStream in = loader.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        // A missing resource falls back to the placeholder, so a bad path shows a blank image.
        return in != null ? in : loader.getResourceAsStream(PLACEHOLDER);
    }
}
