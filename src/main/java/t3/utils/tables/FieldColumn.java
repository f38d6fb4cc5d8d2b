package t3.utils.tables;

/**
 * A column of a field mapping table: its title and width, where its cell text comes from, and
 * optionally how a cell is edited.
 */
public class FieldColumn {

    /** Gives the text of the column's cell in a row. */
    public interface TextProvider {
        String getText(Object[] row);
    }

    /** Edits the column's cells: with a list to choose from, or free text when there is none. */
    public interface Editor {
        /**
         * Null means free text; an array opens a list to choose from.
         */
        String[] getChoices(Object[] row);

        void edited(int rowIndex, Object[] row, String value);
    }

    String text = "";
    int width = 100;
    /**
     * Defaults give an empty title, width 100 and empty cells.
     */
    TextProvider textProvider = row -> "";
    /**
     * Null means the column's cells are not editable.
     */
    Editor editor;

    public void setText(String text) {
        this.text = text;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Only one provider is kept; a second call replaces the first.
     */
    public void addListener(TextProvider provider) {
        this.textProvider = provider;
    }

    public void addListener(Editor editor) {
        this.editor = editor;
    }
}
