/*
 * Supplies a JFace tree viewer with field nodes and their nested containers, filtering the
 * children at each level by a filter mode. A FieldNode's children are its container's children,
 * while a ContainerNode lists its own. The mode is read from each FieldNode when its children are
 * requested and kept in a field. ContainerNode children are therefore filtered by whichever
 * FieldNode was asked most recently, or shown in full before any FieldNode has been asked.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

class FieldTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Shared state: each FieldNode call to getChildren overwrites this value, and ContainerNode
	 * calls reuse it.
	 */
	private FieldFilter filterMode = FieldFilter.SHOW_ALL_FIELDS;
	
	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a FieldNode array, or the cast throws ClassCastException; a null input
		// yields an empty array.
		return Objects.requireNonNullElseGet((FieldNode[]) inputElement, () -> new Object[0]);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Elements of any other type get this empty array.
		Object[] chArr = new Object[0];
		
		if(parentElement instanceof FieldNode) {
			FieldNode node = (FieldNode) parentElement;			
			filterMode = node.getFilterMode();
			
			switch(filterMode) {

			case SHOW_ALL_FIELDS:
				chArr = node.container.getChildren().toArray();
				break;
			case SHOW_ONLY_MASKED_FIELDS:
				chArr = node.container.getChildren().stream().filter(FieldFilter::filterOnlyMaskedNodes).toArray();
				break;
			case SHOW_ONLY_UNMASKED_FIELDS:
				chArr = node.container.getChildren().stream().filter(FieldFilter::filterOnlyUnmaskedNodes).toArray();
				break;
			default:
				throw new IllegalStateException("Invalid filter option");
			}
		}
		else if(parentElement instanceof ContainerNode) {
			ContainerNode node = (ContainerNode) parentElement;
			
			// No mode is taken from the ContainerNode, so the one left by the last FieldNode call
			// applies.
			switch(filterMode) {

			case SHOW_ALL_FIELDS:
				chArr = node.getChildren().toArray();
				break;
			case SHOW_ONLY_MASKED_FIELDS:
				chArr = node.getChildren().stream().filter(FieldFilter::filterOnlyMaskedNodes).toArray();
				break;
			case SHOW_ONLY_UNMASKED_FIELDS:
				chArr = node.getChildren().stream().filter(FieldFilter::filterOnlyUnmaskedNodes).toArray();
				break;
			default:
				throw new IllegalStateException("Invalid filter option");
				
			}
			
			
		}
		
		return chArr;
	}

	/**
	 * Always null, so the viewer cannot look up an element's parent from this provider.
	 */
	public Object getParent(Object element) {		
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Elements of any other type report no children.
		boolean result = false;
		
		if(element instanceof FieldNode) {
			result = ((FieldNode) element).container.hasChildren();
		}
		else if(element instanceof ContainerNode) {
			result = ((ContainerNode) element).hasChildren();
		}
		
		return result;
	}

}
