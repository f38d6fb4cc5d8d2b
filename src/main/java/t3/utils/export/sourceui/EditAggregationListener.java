/*
 * Opens the aggregation editor for the unit's aggregate source. When the dialog is accepted, it
 * writes the edited pipeline and options back into that source, refreshes the owner's aggregation
 * panel and runs the owner's change callback. The source is read from the owner again on each
 * click rather than captured at construction.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import t3.utils.export.source.AggregateQuerySource;
import t3.utils.export.ui.AggregationEditorDialog;

class EditAggregationListener extends SelectionAdapter
  {
    final Composite parent;
    final ExportSourceComposite owner;

    EditAggregationListener(final ExportSourceComposite owner, final Composite parent)
      {
        this.owner = owner;
        this.parent = parent;
      }

    @Override
    public void widgetSelected(final SelectionEvent selectionEvent)
      {
        // Guards against the unit holding a different source type; in that case the click only
        // logs and changes nothing.
        if (!(this.owner.source.getSource() instanceof AggregateQuerySource)) {
          Logger.error("ExportSourceComposite::createQueryWidget - Tried to edit aggregation with a different source type");
          return;
        }

        final AggregateQuerySource source = (AggregateQuerySource) this.owner.source.getSource();
        final Connection connection = AppWindow.getInstance()
                .getApp()
                .getConnection(source.getConnectionId(), false);
        final AggregationEditorDialog dlg = new AggregationEditorDialog(this.parent.getShell(), connection, 
                source.getDatabaseName(), source.getCollectionName(), 
                source.getPipeline(), source.getOptions());
        // A return of 0 is taken as acceptance; any other result drops the edits.
        if (dlg.open() == 0) {
          final AggregateQuerySource qsrc = new AggregateQuerySource(dlg.getResult());
          // The existing source object is updated in place, so its connection, database and
          // collection stay as they were.
          source.setPipeline(qsrc.getPipeline());
          source.setOptions(qsrc.getOptions());
          
          this.owner.aggregationPanel.setAggregation(qsrc.getPipeline(), qsrc.getOptions());
          
          this.owner.onChange.run();
        }

      }
  }
