/*
 * Handles the query toolbar button: opens a JsonEditorDialog on the panel's shell, preloaded with
 * the current query formatted by the application's format settings, and writes the edited text
 * back into the panel's query field only when the dialog returns 0; any other result leaves the
 * field as it was.
 */
package mongo.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.settings.AppSettings;
import t3.utils.editor.support.ContentFormatterStrategy;
import t3.utils.json.JsonEditorDialog;

class QueryEditorListener extends SelectionAdapter
{
  final Composite parentComposite;
  final QueryPanel owner;

  QueryEditorListener(QueryPanel owner, Composite parent)
  {
    this.owner = owner;
    parentComposite = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    JsonEditorDialog editor = new JsonEditorDialog(parentComposite.getShell(), 0, 0);
    editor.setTitle("Query JSON Editor");
    editor.setOkButtonText("Ok");
    editor.setContent(ContentFormatterStrategy.format(owner.queryInput.getText(), AppSettings.getInstance().getFormatSettings()));

    if (editor.open()==0) {
      String text = editor.getContent();
      owner.queryInput.setText(text);
    }
  }
};
