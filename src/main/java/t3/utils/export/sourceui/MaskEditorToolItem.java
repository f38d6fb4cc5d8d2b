/*
 * SWT tool item that opens the masking editor, whose setEnabled also updates the owner's
 * masked-fields label and info hint and relayouts the header. When the feature is locked and the
 * license is not enterprise, the item is forced disabled and the label shows an edition notice
 * instead.
 */
package t3.utils.export.sourceui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.lic.License;
import mongo.utils.InsertionMode;
import t3.utils.swt.AsyncUtils;

class MaskEditorToolItem extends ToolItem {

    final Composite layoutParent;
    final DataMaskingExportTab owner;

	MaskEditorToolItem(DataMaskingExportTab owner, ToolBar parent, int style, Composite layoutParent) {
		super(parent, style);
		this.owner = owner;
		this.layoutParent = layoutParent;
	}

	@Override
	public void setEnabled(boolean value) {
		// The requested value only applies once the license check passes. In the locked case the
		// hint's visibility still follows the request, shown when disabling was asked for.
		License license = InsertionMode.getLicense();

		if (!InsertionMode.getInstance().isFeatureUnlocked() && !license.isEnterprise()) {
			super.setEnabled(false);
			owner.maskedFieldsLabel.setText("This option is currently only supported in the Enterprise Edition of Quarry Workbench");
			if (AsyncUtils.isAlive(owner.maskNoteLabel)) {
				owner.maskNoteLabel.setVisible(!value);
			}
		} else {
			// super.setEnabled must come first, because updateMaskedLabel returns early while the
			// item reports itself as disabled.
			super.setEnabled(value);
			if (value) {
				owner.updateMaskedLabel();
				if (AsyncUtils.isAlive(owner.maskNoteLabel)) {
					owner.maskNoteLabel.setVisible(false);
				}
			} else {
				owner.maskedFieldsLabel.setText("There are currently no masked fields");
				if (AsyncUtils.isAlive(owner.maskNoteLabel)) {
					owner.maskNoteLabel.setVisible(true);
				}
			}
		}
		// The label text and the hint's visibility may both have changed, so the header block is
		// laid out again.
		layoutParent.layout();
	}

    /**
     * SWT's default check throws for subclasses of its widget classes, so this empty override is
     * required.
     */
    @Override
    protected void checkSubclass() {
        // allows subclassing ToolItem
    }
}
