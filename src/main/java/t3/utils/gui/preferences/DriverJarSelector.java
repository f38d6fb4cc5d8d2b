/*
 * Builds one tab per JDBC driver inside a TabFolder. Each tab holds a wrapping label that asks for
 * the driver JAR, a file chooser whose browse step opens a JAR dialog and yields an absolute path,
 * and a link to the driver's download page. The constructor builds every widget and registers the
 * tab in one pass, so the composite is complete as soon as it is constructed. Other code reaches
 * the chooser and the driver through the two getters.
 */
package t3.utils.gui.preferences;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.sqlnosql.JdbcDriver;
import app.utils.gui.CsvFileChooser;
import t3.utils.policy.AdminPolicy;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;

class DriverJarSelector extends Composite {

    DriverJarSelector(TabFolder host, JdbcDriver info) {
        super(host, SWT.NONE);
        this.driverInfo = info;
        this.host = host;

        buildUi(this);
    }

    private void buildUi(DriverJarSelector self) {
        setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(5, 10).columns(1).build());

        Label label = new Label(this, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.fillHorizontal().build());
        label.setText("Select a JAR file containing a driver for " + driverInfo.getDisplayName() + ".");
        // Asks the user for the driver JAR; yields null when the dialog is cancelled
        Supplier<String> cleanupWork = () -> {
            File file = AsyncUtils.chooseOpenFile(getShell(), "Select JAR file",
                    Optional.of(new String[]{"*.jar", "*"}),
                    Optional.of(new String[]{"JAR File (*.jar)", "All Files (*.*)"}), Optional.empty());

            if (file == null) {
                return null;
            }

            return file.getAbsolutePath();
        };
        Consumer<String> doNothing = (it) -> {};

        // The consumer passed here does nothing, so the supplier above is the only place where
        // this page contributes behaviour to the chooser.
        this.fileChooser = new CsvFileChooser(this, doNothing, cleanupWork);
        if (driverInfo == JdbcDriver.ORACLE_DRIVER && AdminPolicy.getValue("OracleJDBCDriverPath") != null) {
            label.setText(label.getText() + " (Managed by Administrator)");
        }

        Link link = new Link(this, SWT.WRAP);
        var url = driverInfo.getDownloadPage();
        var fileName = driverInfo.getJarFileName();
        link.setLayoutData(GridDataBuilder.fillHorizontal().build());
        // The link holds a single anchor whose href and text are both the download URL. LinkOpener
        // launches the URL only when the clicked anchor matches it.
        link.setText("The required file should be named '" + fileName + "' and can be found at:\n" +
                "<a href=\"" + url + "\">" + url + "</a>");
        link.addSelectionListener(new LinkOpener(this, url));

        // The tab is added last, so it joins the folder with its label, chooser and link already
        // in place.
        host.addTab(driverInfo.getDisplayName(), this);
    }

    CsvFileChooser getFileChooser() {
        return fileChooser;
    }

    JdbcDriver getDriverInfo() {
        return driverInfo;
    }



    CsvFileChooser fileChooser;

    JdbcDriver driverInfo;

    TabFolder host;
}
