/*
 * A lazily created, synchronized singleton TypeIconCache that looks up type icons under the
 * "treeTypeIcons/" subfolder of the theme icon folder.
 */
package t3.utils.docsview;

public class TreeTypeIcons extends TypeIconCache {


    protected static TypeIconCache instance;

    @Override
    protected String iconFolder() {
        return "treeTypeIcons/";
    }


    public static synchronized TypeIconCache getInstance() {
        if (instance == null) {
            instance = new TreeTypeIcons();
        }
        return instance;
    }
}
