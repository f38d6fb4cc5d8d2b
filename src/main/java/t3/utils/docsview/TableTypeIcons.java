/*
 * A lazily created, synchronized singleton TypeIconCache that looks up type icons under the
 * "tableTypeIcons/" subfolder of the theme icon folder.
 */
package t3.utils.docsview;

public class TableTypeIcons extends TypeIconCache {
    protected static TypeIconCache instance;

    @Override
    protected String iconFolder() {
        return "tableTypeIcons/";
    }


    public static synchronized TypeIconCache getInstance() {
        if (instance == null) {
            instance = new TableTypeIcons();
        }
        return instance;
    }
}
