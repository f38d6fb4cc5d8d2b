/*
 * Lets the user pick how legacy UUID binary values are encoded and stores the choice in
 * AppSettings. createContents fills a combo with every UuidEncoding, keeps each value on the combo
 * keyed by its item index as a string, and preselects the saved one. performApply reads the value
 * back under the selected index. A help hint and a link, opened through OpenLinkListener, sit with
 * the combo.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import mongo.utils.Links;
import t3.utils.settings.AppSettings;
import t3.utils.settings.UuidEncoding;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

class UuidEncodingPage implements PreferencesPage {
    private Combo encodingCombo;

    UuidEncodingPage() {
    }

    @Override
    public Composite createContents(Composite parent) {
        Composite composite = new Composite(parent, 0);
        // Three columns, with the link further down spanning all of them.
        composite.setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).margins(10, 10).spacing(10, 10).build());
        Label encodingLabel = new Label(composite, 0);
        encodingLabel.setLayoutData(GridDataBuilder.create().align(16384, 16777216).span(1, 1).grab(false, false).build());
        encodingLabel.setText("Legacy UUID (0x03) Encoding:");
        this.encodingCombo = (Combo)WidgetFactory.COMBO.createWidget(composite);
        this.encodingCombo.setLayoutData(GridDataBuilder.create().align(4, 16777216).span(1, 1).grab(true, false).build());
        UuidEncoding[] encodings = UuidEncoding.values();
        int count = encodings.length;

        // each item's encoding is stored on the combo under its item index
        for(int i = 0; i < count; ++i) {
            UuidEncoding encoding = encodings[i];
            // The count is read before add, so it equals the new item's position.
            int index = this.encodingCombo.getItemCount();
            this.encodingCombo.add(encoding.toString());
            this.encodingCombo.setData("" + index, encoding);
            // If no encoding equals the saved one, no item is preselected.
            if (AppSettings.getInstance().getUuidEncoding().equals(encoding)) {
                this.encodingCombo.select(index);
            }
        }

        AsyncUtils.addHelpHint(composite, "Legacy .NET / C# Encoding:\nThe default encoding used by the .NET/C# driver. Nimbus Explorer will read, store and display the UUID the same way a .NET application would do.\n\nLegacy Java Encoding:\nThe default encoding used by the Java driver. Nimbus Explorer will read, store and display the UUID the same way a Java application would do.\n\nLegacy Python Encoding:\nThe default encoding used by the Python driver. Nimbus Explorer will read, store and display the UUID the same way a Python application would do.\n\nNo Encoding / Raw Data:\nNo conversion is being performed, the data is read, stored and displayed in the existing byte order.", 400);
        Link blogLink = new Link(composite, 64);
        blogLink.setLayoutData(GridDataBuilder.create().align(4, 16777224).span(3, 1).grab(true, true).build());
        blogLink.setText("<a href=\"" + Links.UUID_BEST_PRACTICES.getUrl() + "\">Best Practices for UUID Data in Your MongoDB Database (blog.nimbus.example)</a>");
        blogLink.addSelectionListener(new OpenLinkListener(this));
        return composite;
    }

    @Override
    public ApplyResult performApply() {
        // Looks up the encoding stored under the selected item's index, such as key "2" for the
        // third item.
        Object data = this.encodingCombo.getData("" + this.encodingCombo.getSelectionIndex());
        if (null != data) {
            AppSettings.getInstance().setUuidEncoding((UuidEncoding)data);
        } else {
            // When nothing was stored under that index, the setting is left unchanged and the
            // item's text is logged instead.
            Logger.error("Unexpected data, no EncodingLUUID cached for {0}", new Object[]{this.encodingCombo.getItem(this.encodingCombo.getSelectionIndex())});
        }

        return null;
    }
}
