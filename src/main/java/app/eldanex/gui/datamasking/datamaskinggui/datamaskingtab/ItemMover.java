/*
 * Reorders a tree node among its siblings by swapping it with a neighbour in its parent's child
 * list, then refreshes the view's tree viewer. Each method returns whether a move happened.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Collections;

public class ItemMover {

  protected ItemMover () {

  }

  protected boolean moveDown ( ContainerNode node, MaskingView view ) {

    if ( node == null ) {
      return false;
    }

    final ContainerNode holder = node.getParent();
    final int index = holder.getChildren().indexOf ( node );

    // A node that is already last among its siblings has nothing below to swap with.
    if ( index == holder.getChildren().size() - 1 ) {
      return false;
    }

    Collections.swap (
       holder.getChildren(),
       index,
       index + 1
    );

    view.getTreeViewer().refresh();
    return true;
  }

  protected boolean moveUp ( ContainerNode node, MaskingView view ) {

    if ( node == null ) {
      return false;
    }

    final ContainerNode holder = node.getParent();
    final int index = holder.getChildren().indexOf ( node );

    if ( index == 0 ) {
      return false;
    }

    Collections.swap (
       holder.getChildren(),
       index,
       index - 1
    );

    // Only the upward move reselects the node before refreshing.
    view.select ( node );
    view.getTreeViewer().refresh();
    return true;
  }
}
