/*
 * One line of a unit's custom query, shown as a leaf under its UnitEntry. Only the label carries
 * text, and every column getter returns null. It is never stale and always terminal, so the icon
 * column gives it no warning.
 */
package t3.utils.export.tab;

public class UnitDetailNode implements ExportNode {

    private String text;
    private UnitEntry parent;

    public UnitDetailNode(String query, UnitEntry parent) {
        this.text = query;
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getKind() {
        return null;
    }

    @Override
    public String getDetails() {
        return null;
    }

    @Override
    public String getValueText() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public UnitEntry getEntry() {
        return parent;
    }

    @Override
    public boolean isStale() {
        return false;
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

}
