package t3.utils.gui;

/** Identifies a kind of tab by a key string, which saved tab state refers to. */
public abstract class TabType {

    public static final TabType SQL = new TabType() {
        @Override
        public String getType() {
            // Saved tab state refers to this key, so changing it stops saved SQL tabs from being
            // restored.
            return "SqlTab";
        }
    };

    public abstract String getType();
}
