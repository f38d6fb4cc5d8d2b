/*
 * Resize listener on the visual query builder: every resize lays the owning tab out again and,
 * while the sash exists, stores its weights in the preference node that createQueryBuilder reads
 * back.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.query.builder.VisualQueryBuilder;

class SashResizeListener extends ControlAdapter {
  final BaseCollectionTab owner;

  SashResizeListener(BaseCollectionTab owner) {
    this.owner = owner;
  }

  @Override
  public void controlResized(final ControlEvent e) {
    owner.onLayoutChanged();
    if (!owner.queryBuilderSash.isDisposed()) {
      VisualQueryBuilder.saveWeights(owner.weightsPref, owner.queryBuilderSash.getWeights());
    }
  }
}
