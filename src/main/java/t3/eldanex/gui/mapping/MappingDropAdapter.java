/*
 * Turns drops in the mapping tree into field moves. drop records the target node and the drop
 * location before the superclass calls performDrop, which asks the host's mapping editor to move
 * host.draggedField into, before or after the target. Before that, validateDrop accepts only moves
 * of a dragged field that is set, onto a field, empty-object or root node other than the field
 * itself.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

class MappingDropAdapter extends ViewerDropAdapter {
  private TreeNode selectedTarget;
  /**
   * Stays -1 until the first drop onto a node.
   */
  private int dropLocation = -1;
  final MappingTreePanel host;

  MappingDropAdapter(final MappingTreePanel panel, final Viewer viewer) {
    super(viewer);
    host = panel;
  }

  public void drop(final DropTargetEvent event) {
    selectedTarget = (TreeNode)determineTarget(event);
    if (this.selectedTarget != null) {
      // With no target the old location stays, but performDrop rejects a null target before
      // reading the location.
      dropLocation = determineLocation(event);
    }
    super.drop(event);
  }

  public boolean performDrop(final Object data) {
    if (selectedTarget == null) {
      return false;
    }
    // Locations follow the ViewerDropAdapter constants: 1 before, 2 after, 3 on, 4 none.
    if (dropLocation == 4) {
      return false;
    }
    // When dropped on a node, the root and empty objects take the field inside. A field holding an
    // object, or an array of objects, takes it into that object, and any other field gets it
    // placed right after itself.
    if (dropLocation == 3) {
      if (selectedTarget instanceof RootNode) {
        final t3.utils.dataset.ContentList content = ((RootNode)selectedTarget).root.getContentNode();
        // The field already sits at the top level, so there is nothing to move.
        if (host.draggedField.container == content) {
          return false;
        }
        host.mappingEditor.moveInto(host.draggedField.container, host.draggedField.key, content);
      }
      else if (selectedTarget instanceof EmptyObjectNode) {
        host.mappingEditor.moveInto(host.draggedField.container, host.draggedField.key, ((EmptyObjectNode)selectedTarget).getObject());
      }
      else if (selectedTarget instanceof FieldNode) {
        final FieldNode fieldNode = (FieldNode)selectedTarget;
        final t3.utils.dataset.Node node = fieldNode.container.get(fieldNode.key);
        if (node instanceof t3.utils.dataset.ContentList) {
          host.mappingEditor.moveInto(host.draggedField.container, host.draggedField.key, (t3.utils.dataset.ContentList)node);
        }
        else if (node instanceof t3.utils.dataset.ArrayNode && ((t3.utils.dataset.ArrayNode)node).getContent() instanceof t3.utils.dataset.ContentList) {
          host.mappingEditor.moveInto(host.draggedField.container, host.draggedField.key, (t3.utils.dataset.ContentList)((t3.utils.dataset.ArrayNode)node).getContent());
        }
        else {
          host.mappingEditor.moveAfter(host.draggedField.container, host.draggedField.key, fieldNode.container, fieldNode.key);
        }
      }
    }
    else if (dropLocation == 2 && selectedTarget instanceof FieldNode) {
      host.mappingEditor.moveAfter(host.draggedField.container, host.draggedField.key, ((FieldNode)selectedTarget).container, ((FieldNode)selectedTarget).key);
    }
    else if (dropLocation == 1 && selectedTarget instanceof FieldNode) {
      host.mappingEditor.moveBefore(host.draggedField.container, host.draggedField.key, ((FieldNode)selectedTarget).container, ((FieldNode)selectedTarget).key);
    }
    // Returns true also when no branch moved anything, for example a before-drop on the root node.
    return true;
  }

  public boolean validateDrop(final Object target, final int operation, final TransferData transferType) {
    // 2 is DND.DROP_MOVE, so copy and link are refused.
    if (operation != 2) {
      return false;
    }
    if (target == null) {
      return false;
    }
    if (host.draggedField == null) {
      return false;
    }
    final TreeNode node = (TreeNode)target;
    if (node == host.draggedField) {
      return false;
    }
    if (node instanceof FieldNode) {
      return true;
    }
    if (node instanceof EmptyObjectNode) {
      return true;
    }
    if (node instanceof RootNode) {
      return true;
    }
    return false;
  }
}
