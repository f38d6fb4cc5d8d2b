/*
 * Fills a unit's source column from the dataset at the root of its tree. Colour and tooltip come
 * from UnitColumnLabelProvider.
 */
package t3.eldanex.gui.mapping;

import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.ImportUnit;
import t3.utils.dataset.TableDataset;
import mongo.utils.PluralText;

/**
 * The source of a unit: its table, or a summary of its query.
 */
final class UnitSourceLabelProvider extends UnitColumnLabelProvider {
    final MigrationFromSqlTab owner;

    UnitSourceLabelProvider(MainTabComposite mainTab, MigrationFromSqlTab owner) {
        super(mainTab);
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // A table shows its display name, a custom query shows its text shortened by
        // PluralText.summarize, and any other dataset shows its name.
        Dataset root = ((ImportUnit) element).getTree().getDataset();
        if (root instanceof TableDataset) {
            return ((TableDataset) root).getDisplayName();
        }
        return root instanceof CustomQueryDataset ? PluralText.summarize(((CustomQueryDataset) root).getQuery()) : root.getName();
    }
}
