/*
 * A collection node in the import tree that registers itself with its parent database on
 * construction; its display text and format options combine the parent's and its own names.
 */
package t3.utils.export.csvimport;

import java.nio.file.Path;

import mongo.utils.ImportScope;
import t3.utils.export.formatoptions.FormatOptionsItem;

public class ImportCollection extends ImportNode {

    public ImportCollection(String name, ImportDatabase parent,
            Path path, ImportScope importScope) {
        super(name, importScope, parent);
        this.addSource(path);
        parent.addChild(this);
    }

    @Override
    public String toString() {
        return getParent().getName() + "." + getName();
    }

    /**
     * Original names are passed before current ones, so a renamed node can still be matched to the
     * names it was found under.
     */
    public FormatOptionsItem toFormatOptions() {
        return new FormatOptionsItem(getParent().getOriginalName(),
                getOriginalName(), getParent().getName(), getName());
    }
}
