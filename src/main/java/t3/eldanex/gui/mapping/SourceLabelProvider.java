/*
 * Labels the Table/Query column of the unused dataset chooser with a link icon on every row and
 * text naming where the joined dataset's rows come from.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import mongo.utils.PluralText;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.JoinDefinition;
import t3.utils.dataset.TableDataset;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;

class SourceLabelProvider extends ColumnLabelProvider {
  
  final UnusedDatasetChooser owner;
  
  SourceLabelProvider (UnusedDatasetChooser owner) {
    this.owner = owner;
  }
  
  @Override
  public Image getImage (Object element) {
    return IconPaths.getImage (IconNames.Link);
  }
  
  @Override
  public String getText (Object element) {
    Dataset dataset = ((JoinDefinition) element).getDataset ();
    
    if (dataset instanceof TableDataset) {
      return ((TableDataset) dataset).getTableName ();
    } else if (dataset instanceof CustomQueryDataset) {
      // A custom query is shortened by PluralText.summarize rather than shown whole.
      return PluralText.summarize (((CustomQueryDataset) dataset).getQuery ());
    } else {
      // Any other dataset type gets empty text.
      return "";
    }
  }
  
  
}
