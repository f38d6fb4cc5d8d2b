/*
 * Connects the shell settings panel to the stored application settings. createContents builds the
 * panel inside a padded grid composite, loadSettings copies the stored values into it, and
 * saveSettings writes the panel's current choices back. createContents must run first, because the
 * other two use the panel field it assigns.
 */
package t3.utils.connman.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.settings.AppSettings;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.gui.preferences.ApplyResult;
import t3.utils.gui.preferences.PreferencesPage;

/**
 * Preference page that will contain settings for the MongoDB Shell.
 */
public class MongoShellPreferencesPage implements PreferencesPage {

    /** The Mongo Shell panel. */
    private MongoShellPanel panel;

    @Override
    public Composite createContents(Composite parent) {
        // Create a top level composite holding the panel
        Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(GridLayoutBuilder.create()
                .equalWidth(false)
                .spacing(10, 10)
                .margins(10, 10)
                .build());
        topComposite.setLayoutData(GridDataBuilder.create().build());

        panel = new MongoShellPanel(topComposite);

        return topComposite;
    }

    @Override
    public void loadSettings() {
        // Selecting the version also starts a background lookup that later rewrites the bundled
        // radio's label with the version the shell reports.
        this.panel.selectVersion(AppSettings.getInstance().getShellVersion());
        // A null or unrecognised stored source selects the PATH radio.
        this.panel.setExecutableSource(AppSettings.getInstance().getShellSource());
        this.panel.setMongorcSelected(AppSettings.getInstance().isMongorcUsed());
        this.panel.setMongorcPath(AppSettings.getInstance().getMongorcPath());
    }

    @Override
    public ApplyResult saveSettings() {
        AppSettings.getInstance().setShellVersion(this.panel.getSelectedVersion());

        AppSettings.getInstance().setShellSource(this.panel.getExecutableSource(), true);

        // The used flag is saved as true only when the checkbox is ticked and the path field is
        // non-empty. The path itself is saved even when unused, and is null if the field has been
        // disposed.
        AppSettings.getInstance().setMongorcUsed(this.panel.isMongorcPathUsed());
        AppSettings.getInstance().setMongorcPath(this.panel.getMongorcPath());
        return null;
    }
}
