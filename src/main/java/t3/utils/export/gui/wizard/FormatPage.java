/*
 * Shows one radio button with a description for every export format and keeps the selected one in
 * a field. Whether a format fits is decided against whatever sources the supplier returns at the
 * moment of asking. Each time the page is shown, it enables only the fitting buttons and marks
 * itself complete only if the kept format fits.
 */
package t3.utils.export.gui.wizard;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.settings.formats.types.ExportFormat;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.ServerSource;

/**
 * Wizard page that picks the format of new export units. A BSON dump takes only server, database
 * and collection sources; another collection takes only collection sources.
 */
class FormatPage extends WizardPage {

    private final Supplier<List<ExportSource>> sources;
    /**
     * JSON is preselected and stays kept even when disabled for the current sources; the page then
     * stays incomplete until a fitting format is chosen.
     */
    private ExportFormat format = ExportFormat.JSON;
    private Button[] buttons;

    FormatPage(Supplier<List<ExportSource>> sources) {
        super("format", "Export format", null);
        this.sources = sources;
        setDescription("Choose the format of the new export units.");
    }

    @Override
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        ExportFormat[] formats = ExportFormat.values();
        buttons = new Button[formats.length];
        for (int i = 0; i < formats.length; i++) {
            ExportFormat f = formats[i];
            buttons[i] = new Button(panel, SWT.RADIO);
            buttons[i].setText(f.getDescriptionTitle());
            buttons[i].setSelection(f == format);
            buttons[i].addListener(SWT.Selection, e -> {
                // Radio buttons also fire Selection when they lose the selection; those events are
                // ignored so that only the newly selected format is kept.
                if (!((Button) e.widget).getSelection()) {
                    return;
                }
                format = f;
                setPageComplete(isSupported(f));
            });
            Label detail = new Label(panel, SWT.WRAP);
            detail.setText(f.getDescription());
            GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
            data.horizontalIndent = 20;
            detail.setLayoutData(data);
        }
        setControl(panel);
    }

    @Override
    public void setVisible(boolean visible) {
        // buttons is null until createControl has run. The check repeats on every showing because
        // the supplier's sources may have changed since the last one.
        if (visible && buttons != null) {
            ExportFormat[] formats = ExportFormat.values();
            for (int i = 0; i < formats.length; i++) {
                buttons[i].setEnabled(isSupported(formats[i]));
            }
            setPageComplete(isSupported(format));
        }
        super.setVisible(visible);
    }

    private boolean isSupported(ExportFormat f) {
        for (ExportSource s : sources.get()) {
            // ServerSource and CollectionSource match with their subclasses too, but a database
            // source matches only by exact class, so a subclass of DatabaseSource rules out a
            // dump.
            if (f == ExportFormat.MONGODUMP && !(s instanceof ServerSource || s instanceof CollectionSource || s.getClass() == DatabaseSource.class)) {
                return false;
            }
            if (f == ExportFormat.COLLECTION && !s.isCollection()) {
                return false;
            }
        }
        // A single unfitting source rejects the format, while an empty source list accepts every
        // format.
        return true;
    }

    ExportFormat getFormat() {
        return format;
    }
}
