/*
 * Supplies the rows of the field table as a flat list with no children, filtered by name.
 * getElements accepts only a List input; any other input gives an empty array. Each refresh reads
 * the picker's current filter box text.
 */
package t3.utils.export.fieldpicker;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FieldFilterProvider implements ITreeContentProvider {
    final FieldPicker picker;
    private List<FieldEntry> matches;

    FieldFilterProvider(FieldPicker picker) {
        this.picker = picker;
        matches = new ArrayList();
    }

    /**
     * A missing or empty filter returns the input unchanged. Otherwise rows are kept whose name
     * contains the text, ignoring case: "id" keeps "_id" and "userId". The shared matches list is
     * cleared and refilled on each call, so getElements copies it with toArray right away.
     */
    private List<FieldEntry> filterByName(List<FieldEntry> input) {
        if (picker.filterBox.getFilterText().isPresent() && !Strings.isNullOrEmpty((String)picker.filterBox.getFilterText().get())) {
            matches.clear();
            for(FieldEntry field : input) {
                if (StringUtils.containsIgnoreCase(field.getName(), (CharSequence)picker.filterBox.getFilterText().get())) {
                    matches.add(field);
                }
            }
            return matches;
        }
        return input;
    }

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            return filterByName((List)inputElement).toArray();
        }
        return new Object[0];
    }

    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

    public void dispose(){}

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
}
