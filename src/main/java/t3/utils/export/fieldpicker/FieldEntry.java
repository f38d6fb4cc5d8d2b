package t3.utils.export.fieldpicker;

/**
 * A field offered for export: its dotted path, whether it is exported, and whether the user added
 * it rather than a scan finding it.
 */
public class FieldEntry {

    private final String name;
    /**
     * Fixed at creation. Only entries with custom set can be removed from the list.
     */
    private final boolean custom;
    /**
     * The only state that changes after creation.
     */
    private boolean ticked;

    public FieldEntry(String name, boolean ticked, boolean custom) {
        this.name = name;
        this.ticked = ticked;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public boolean isTicked() {
        return ticked;
    }

    public void setTicked(boolean ticked) {
        this.ticked = ticked;
    }

    public boolean isCustom() {
        return custom;
    }
}
