/*
 * Wraps a read-only SWT combo in a composite and keeps a list of values whose order matches the
 * combo's items, plus the index of the accepted selection. When the user picks an item, the
 * beforeSelect check runs first. A refusal puts the combo back on the last accepted index;
 * otherwise the index is stored and every listener gets the value. Changes made by code through
 * select or setChoices update only the index and the combo, with no check and no listeners.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only drop-down over a list of values, each shown by its label. A check run before a
 * user's pick can refuse it, and the listeners hear of each accepted pick.
 */
public class ComboSelector<T> extends Composite {

    private final Combo combo;
    private final Function<T, String> label;
    private final List<T> choices = new ArrayList<>();
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private Predicate<T> beforeSelect = choice -> true;
    /**
     * Index into choices of the accepted value, or -1 for none.
     */
    private int selected = -1;

    public ComboSelector(Composite parent, Function<T, String> label) {
        super(parent, SWT.NONE);
        this.label = label;
        setLayout(new FillLayout());
        combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.addListener(SWT.Selection, e -> {
            T choice = choices.get(combo.getSelectionIndex());
            if (!beforeSelect.test(choice)) {
                // Puts the combo back on the last accepted item, so a refused pick neither changes
                // selected nor reaches the listeners.
                combo.select(selected);
                return;
            }
            selected = combo.getSelectionIndex();
            listeners.forEach(listener -> listener.accept(choice));
        });
    }

    public ComboSelector(Composite parent, List<T> choices, Function<T, String> label) {
        // An empty list starts with nothing selected.
        this(parent, choices, choices.isEmpty() ? null : choices.get(0), label);
    }

    public ComboSelector(Composite parent, List<T> choices, T selected, Function<T, String> label) {
        this(parent, label);
        setChoices(choices, selected);
    }

    /** A selector over all the constants of an enum. */
    public static <E extends Enum<E>> ComboSelector<E> create(Composite parent, Class<E> type, E selected,
            Function<E, String> label) {
        return new ComboSelector<>(parent, Arrays.asList(type.getEnumConstants()), selected, label);
    }

    public void setChoices(List<T> newChoices, T selection) {
        choices.clear();
        choices.addAll(newChoices);
        combo.removeAll();
        // Items are added in list order, so a combo index is also an index into choices.
        choices.forEach(choice -> combo.add(label.apply(choice)));
        select(selection);
    }

    /** Shows the value as selected without telling the listeners; an unknown value clears it. */
    public void select(T choice) {
        // indexOf compares with equals and takes the first match, so for duplicate values the
        // first one is selected.
        selected = choices.indexOf(choice);
        if (selected < 0) {
            combo.deselectAll();
        } else {
            combo.select(selected);
        }
    }

    public T getSelected() {
        return selected < 0 ? null : choices.get(selected);
    }

    public void setBeforeSelect(Predicate<T> check) {
        beforeSelect = check;
    }

    public void addSelectionListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
