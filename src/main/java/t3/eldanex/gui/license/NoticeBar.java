/*
 * Shows notices as stacked rows in an SWT composite, keeping at most one row per notice type in
 * rows and the closed types in dismissed. post replaces any row of the same type without marking
 * that type closed. dismiss, from a close button or a caller, disposes the row and remembers the
 * type, so NoticeSink.add skips later notices of it. Every change ends in relayout, which hides
 * the bar and takes it out of the parent's grid once no rows remain.
 */
package t3.eldanex.gui.license;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * A strip of notices (e.g. license reminders) above a panel: one row each, with its links opened
 * in the browser and a close button unless the notice is persistent. It takes no space while
 * empty.
 */
public class NoticeBar extends Composite implements NoticeSink {

    private final Map<NoticeType, Composite> rows = new LinkedHashMap<>();
    /**
     * Nothing here ever clears this set, so a closed type stays suppressed for the life of this
     * bar.
     */
    private final Set<NoticeType> dismissed = EnumSet.noneOf(NoticeType.class);

    public NoticeBar(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        setLayout(layout);
        // relayout casts this GridData, so it has to be set before the call below and must stay a
        // GridData.
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        relayout();
    }

    @Override
    public void post(Notice notice) {
        remove(notice.getType(), false);
        Composite row = new Composite(this, SWT.NONE);
        row.setLayout(new GridLayout(2, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Link text = new Link(row, SWT.WRAP);
        text.setText(notice.getText());
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // e.text holds the clicked link's href, or its text when it has none, and Program.launch
        // opens it with the system's associated program.
        text.addListener(SWT.Selection, e -> Program.launch(e.text));
        if (!notice.isPersistent()) {
            Button close = new Button(row, SWT.PUSH | SWT.FLAT);
            close.setText("\u2715");
            close.setToolTipText("Close");
            close.addListener(SWT.Selection, e -> dismiss(notice.getType()));
        }
        rows.put(notice.getType(), row);
        relayout();
    }

    @Override
    public void dismiss(NoticeType type) {
        remove(type, true);
    }

    @Override
    public boolean isDismissed(NoticeType type) {
        return dismissed.contains(type);
    }

    /**
     * post passes false, so replacing a notice with a newer one of its type does not count as
     * closing it.
     */
    private void remove(NoticeType type, boolean remember) {
        if (remember) {
            dismissed.add(type);
        }
        Control row = rows.remove(type);
        if (row != null) {
            row.dispose();
            relayout();
        }
    }

    private void relayout() {
        ((GridData) getLayoutData()).exclude = rows.isEmpty();
        setVisible(!rows.isEmpty());
        getParent().layout(true, true);
    }
}
