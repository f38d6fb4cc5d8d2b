/*
 * Turns every selection event on its widget into a run of the owning builder's pipeline.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPipelineListener extends SelectionAdapter {
    final AggregationBuilder owner;

    RunPipelineListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.runPipeline();
    }
}
