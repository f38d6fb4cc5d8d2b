/*
 * Maps document field types to icon images. The constructor fills two maps: field type to icon
 * name, and icon name to resource path built from the theme icon folder and the subclass's
 * iconFolder(). A lookup goes from type to name to path, then loads the path as an SWT image
 * through ImageLoader, as a JavaFX image, or as an AWT image from the class path. Missing mappings
 * give null or an empty Optional.
 */
package t3.utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.apache.mina.core.RuntimeIoException;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.utils.document.FieldType;
import app.utils.gui.ImageLoader;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.theming.ThemeManager;

public abstract class TypeIconCache {

    /**
     * Raw maps whose keys and values are cast back to IconNames and String on lookup; both are
     * filled only in the constructor.
     */
    private final Map iconPaths = new HashMap<>();
    private final Map typeIcons = new HashMap<>();

    public TypeIconCache() {
        // Runs inside the superclass constructor, so iconFolder() is called before subclass fields
        // are set; an override must not rely on its instance fields, and the shown subclasses
        // return constants.
        mapIconPaths();
        mapTypeIcons();
    }


    /**
     * File names are appended to it directly, so the shown subclasses end it with a slash.
     */
    abstract protected String iconFolder();


    private void mapTypeIcons() {
        // OBJECT and DOCUMENT share the object icon, and field types not listed here have no icon,
        // so getImage returns null for them.
        typeIcons.put(FieldType.OBJECT, IconNames.iconObject);
        typeIcons.put(FieldType.DOCUMENT, IconNames.iconObject);
        typeIcons.put(FieldType.UNKNOWN, IconNames.iconOther);
        typeIcons.put(FieldType.ARRAY, IconNames.iconArray);
        typeIcons.put(FieldType.BINARY, IconNames.iconBinary);
        typeIcons.put(FieldType.BOOLEAN, IconNames.iconBool);
        typeIcons.put(FieldType.CODE, IconNames.iconCode);
        typeIcons.put(FieldType.CODE_WITH_SCOPE, IconNames.iconCodePlus);
        typeIcons.put(FieldType.DATE, IconNames.iconDate);
        typeIcons.put(FieldType.OBJECT_ID, IconNames.iconId);
        typeIcons.put(FieldType.NUMBER, IconNames.iconNumber);
        typeIcons.put(FieldType.NUMBER_INT, IconNames.iconInt32);
        typeIcons.put(FieldType.NUMBER_LONG, IconNames.iconInt64);
        typeIcons.put(FieldType.NUMBER_DECIMAL, IconNames.iconDecimal128);
        typeIcons.put(FieldType.DBREF, IconNames.iconDBRef);
        typeIcons.put(FieldType.STRING, IconNames.iconString);
        typeIcons.put(FieldType.SYMBOL, IconNames.iconSymbol);
        typeIcons.put(FieldType.TIMESTAMP, IconNames.iconTimestamp);
        typeIcons.put(FieldType.REGEX, IconNames.iconRegex);
        typeIcons.put(FieldType.MIN_KEY, IconNames.iconMinKey);
        typeIcons.put(FieldType.MAX_KEY, IconNames.iconMaxKey);
        typeIcons.put(FieldType.COLLECTION, IconNames.Collection);
    }

    private void mapIconPaths() {
        // The theme folder is read once at construction, so a singleton subclass keeps the paths
        // of the theme active when it was created; NUMBER_INT in TableTypeIcons resolves to that
        // folder plus "tableTypeIcons/Type-int32-color.png".
        String iconPathPrefix = ThemeManager.CURRENT.getIconFolder();
        iconPaths.put(IconNames.iconObject, iconPathPrefix + iconFolder() + "Type-object-color.png");
        iconPaths.put(IconNames.iconOther, iconPathPrefix + iconFolder() + "Type-other-color.png");
        iconPaths.put(IconNames.iconArray, iconPathPrefix + iconFolder() + "Type-array-color.png");
        iconPaths.put(IconNames.iconBinary, iconPathPrefix + iconFolder() + "Type-binary-color.png");
        iconPaths.put(IconNames.iconBool, iconPathPrefix + iconFolder() + "Type-boolean-color.png");
        iconPaths.put(IconNames.iconCode, iconPathPrefix + iconFolder() + "Type-code-color.png");
        iconPaths.put(IconNames.iconCodePlus, iconPathPrefix + iconFolder() + "Type-code-plus-color.png");
        iconPaths.put(IconNames.iconDate, iconPathPrefix + iconFolder() + "Type-date-color.png");
        iconPaths.put(IconNames.iconId, iconPathPrefix + iconFolder() + "Type-id-color.png");
        iconPaths.put(IconNames.iconNumber, iconPathPrefix + iconFolder() + "Type-number-color.png");
        iconPaths.put(IconNames.iconInt32, iconPathPrefix + iconFolder() + "Type-int32-color.png");
        iconPaths.put(IconNames.iconInt64, iconPathPrefix + iconFolder() + "Type-int64-color.png");
        iconPaths.put(IconNames.iconDecimal128, iconPathPrefix + iconFolder() + "Type-decimal128-color.png");
        iconPaths.put(IconNames.iconDBRef, iconPathPrefix + iconFolder() + "Type-ref-color.png");
        iconPaths.put(IconNames.iconString, iconPathPrefix + iconFolder() + "Type-string-color.png");
        iconPaths.put(IconNames.iconSymbol, iconPathPrefix + iconFolder() + "Type-symbol-color.png");
        iconPaths.put(IconNames.iconTimestamp, iconPathPrefix + iconFolder() + "Type-timestamp-color.png");
        iconPaths.put(IconNames.iconRegex, iconPathPrefix + iconFolder() + "Type-regex-color.png");
        iconPaths.put(IconNames.iconMinKey, iconPathPrefix + iconFolder() + "Type-minkey-color.png");
        iconPaths.put(IconNames.iconMaxKey, iconPathPrefix + iconFolder() + "Type-maxkey-color.png");
        // The collection icon's path comes from IconPaths and not from the type-icon folder.
        iconPaths.put(IconNames.Collection, IconPaths.getPath(IconNames.Collection));
    }


    public Image getImage(FieldType type) {
        if (typeIcons.containsKey(type)) {
            // Goes through the caching variant of loadImage.
            return loadImage((IconNames) typeIcons.get(type));
        } else {
            return null;
        }
    }


    /**
     * Load the image of an icon.
     * @param iconName  the icon
     * @param cache whether to cache the image. See {@link ImageLoader#loadImage(String, boolean)}
     * @return  the image or null if no path is mapped for the icon
     */
    public Image loadImage(IconNames iconName, boolean cache) {
        // An icon name with no path returns null before ImageLoader is reached.
        String iconPath = (String) iconPaths.get(iconName);
        if (iconPath == null) return null;
        else return ImageLoader.loadImage(iconPath, cache);
    }


    /**
     * Load the image of an icon, cached.
     * @param iconName  the icon
     * @return  the image or null if no path is mapped for the icon
     */
    public Image loadImage(IconNames iconName) {
        return loadImage(iconName, true);
    }


    public Optional<String> getIconPath(FieldType type) {
        IconNames name = (IconNames) typeIcons.get(type);
        // Empty both when the type has no icon name and when the name has no path.
        if (name == null) return Optional.empty();
        else return Optional.ofNullable((String) iconPaths.get(name));
    }


    public Optional<javafx.scene.image.Image> getFxImage(FieldType type) {
        // Empty when no path is mapped or when the loader returns null, since Optional.map turns a
        // null result into empty.
        return getIconPath(type).map(TypeIconCache::loadFxImage);
    }


    public static javafx.scene.image.Image loadFxImage(String path) {
        return ImageLoader.loadFxImage(path);
    }


    public Optional<BufferedImage> getAwtImage(FieldType type) {
        // Unlike the other lookups, a mapped path whose resource is missing throws from
        // loadAwtImage instead of giving an empty result.
        return getIconPath(type).map(TypeIconCache::loadAwtImage);
    }


    public static BufferedImage loadAwtImage(String path) {
        // The path is resolved by the class loader, so it is a class-path resource name with no
        // leading slash. A null stream is turned into an IOException so that missing resources and
        // read errors share one path: logged, then rethrown as RuntimeIoException.
        try (InputStream inputStream = TypeIconCache.class.getClassLoader().getResourceAsStream(path)) {
            if (inputStream ==  null) throw new IOException();
            return ImageIO.read(inputStream);
        } catch (IOException e) {
            Logger.error(e, "Could not load image at resource path '" + path + "'.");
            throw new RuntimeIoException("Could not load image at resource path '" + path + "'.", e);
        }
    }
}
