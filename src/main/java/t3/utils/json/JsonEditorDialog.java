/*
 * Shows JSON text in a code editor inside a resizable, maximisable dialog and re-parses it on
 * every edit. validate drives both the status line, a tick with "Valid JSON" or a warning with the
 * parser's message, and the OK button, which is enabled only while the text parses. populateFields
 * loads the text from setContent into the editor, and handleOk copies the editor text back for
 * getContent.
 */
package t3.utils.json;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.MessageBar;
import t3.utils.data.json.parser.ExtendedJsonParser;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconNames;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;

/**
 * Edits a JSON document in a resizable dialog. The text is checked as it is typed; OK stays
 * disabled while it does not parse, and the status line says why.
 */
public class JsonEditorDialog extends BaseDialog {

    private final int width;
    private final int height;
    private String title = "";
    private String okLabel = IDialogConstants.OK_LABEL;
    /**
     * Holds the initial text until OK and the edited text after it, and a null input becomes an
     * empty string.
     */
    private String content = "";
    private HelpView editor;
    private MessageBar status;

    /** A width or height of 0 takes the default size. */
    public JsonEditorDialog(Shell parentShell, int width, int height) {
        super(parentShell);
        this.width = width;
        this.height = height;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOkButtonText(String label) {
        okLabel = label;
    }

    public void setContent(String json) {
        content = json == null ? "" : json;
    }

    /** The text as it was when OK was pressed. */
    public String getContent() {
        return content;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // A positive width or height is used as given. Zero or less takes the larger of the base
        // size and 600 by 400 scaled for the display.
        return new Point(width > 0 ? width : Math.max(size.x, AsyncUtils.scaleX(600)),
                height > 0 ? height : Math.max(size.y, AsyncUtils.scaleY(400)));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editor = new HelpView(area, SWT.BORDER, ExportFormatType.JAVA_JSON, HelpView.LINE_NUMBERS | HelpView.MATCH_BRACKETS);
        editor.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        status = new MessageBar(area, "", IconNames.TickGreen, e -> { });
        editor.getTextViewer().getTextWidget().addModifyListener(e -> validate());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void populateFields() {
        editor.setText(content);
        // Run once after loading, so OK starts disabled when the loaded text does not parse.
        validate();
    }

    private void validate() {
        String error = null;
        try {
            new ExtendedJsonParser().parse(editor.getText(), true);
        } catch (InvalidJsonException e) {
            error = e.getMessage();
        }
        status.setIcon(error == null ? IconNames.TickGreen : IconNames.Warning);
        // Ampersands are doubled because an SWT label would otherwise treat one as a mnemonic
        // marker.
        status.setMessage(error == null ? "Valid JSON" : error.replace("&", "&&"));
        Button ok = getButton(IDialogConstants.OK_ID);
        // validate can run before the button bar exists, and the button state is then skipped.
        if (ok != null) {
            ok.setEnabled(error == null);
        }
    }

    @Override
    protected void handleOk() {
        // The text is read before the base handling, and after Cancel this field still holds the
        // text given to setContent.
        content = editor.getText();
        super.handleOk();
    }
}
