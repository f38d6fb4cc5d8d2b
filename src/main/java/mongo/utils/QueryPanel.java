/*
 * Builds an SWT form for editing a MongoDB-style query: a query field with a button that opens a
 * multi-line JSON editor and, when extended is set, projection, sort, skip and limit fields. Each
 * edit of a checked field reparses the query, projection and sort through QueryParser and shows
 * either a success message or the failing parts in a MessageBar. A separate modify listener
 * forwards edits to onChange, while setState and setValues raise the updating flag so their writes
 * do not reach onChange. The getters turn empty or absent fields into "{}" or 0.
 */
package mongo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.tabs.WidgetFactory;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.swt.AsyncUtils;
import t3.utils.listeners.NumericVerifyListener;
import t3.utils.query.model.QuerySpec;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import app.utils.gui.MessageBar;
import t3.utils.gui.ColorCache;
import t3.utils.json.InvalidJsonException;
import t3.utils.json.JsonValidator;
import t3.utils.json.QueryParser;
import t3.utils.data.json.parser.ExtendedJsonParser;

public class QueryPanel implements JsonValidator
{
  /**
   * Package-visible so QueryEditorListener can read and replace the query text.
   */
  QueryText queryInput;
  private Text projectionInput;
  private Text sortInput;
  private Text skipInput;
  private Text limitInput;
  /**
   * Set once in the constructor; when false the projection, sort, skip and limit fields are never
   * created and stay null, so every method checks it before touching them.
   */
  private boolean extended;
  /**
   * May be null: then no change listener is installed and skip and limit become read-only.
   */
  private final Runnable onChange;
  private MessageBar validationLabel;
  /**
   * Raised by setValues while it writes all fields, so the change listener skips onChange for
   * those writes.
   */
  private boolean updating = false;

  private Color warnColor = ColorCache.getColor(240, 230, 190);
  private String errorIconPath = "t3/utils/fc/16x16/error.png";

  public QueryPanel(Composite parent, boolean extended, Runnable onChange)
  {
    super();
    this.extended = extended;
    this.onChange = onChange;

    buildUi(parent);
  }

  private void buildUi(Composite parent)
  {
    int style;
    Composite composite;
    Text text;
    ToolBar toolbar;
    ToolItem toolItem;

    int xAlign = SWT.FILL;

    Composite mainComposite = new Composite(parent, SWT.NONE);
    // Two equal-width columns: the query row spans both, then projection and sort share a row,
    // then skip and limit.
    mainComposite.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(true).build());
    mainComposite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, true).build());

    composite = new Composite(mainComposite, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(3).equalWidth(false).build());
    composite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, false).span(2, 1).build());

    // Read-only applies only to skip and limit; query, projection and sort stay editable even
    // without onChange.
    style = onChange==null ? SWT.READ_ONLY : SWT.NONE;

    Label label = new Label(composite, SWT.NONE);
    label.setText("Query");

    text = new Text(composite, SWT.BORDER);
    queryInput = new QueryText(text);
    text.setLayoutData(GridDataBuilder.create().align(xAlign, SWT.CENTER).grab(true, false).build());

    toolbar = (ToolBar)WidgetFactory.TOOLBAR.createWidget(composite);
    toolbar.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(false, false).build());

    toolItem = new ToolItem(toolbar, SWT.NONE);
    toolItem.setImage(IconPaths.getImage(IconNames.MultiLineEditor));
    toolItem.setToolTipText("Open multi-line query editor");
    // The listener gets the outer parent only to find the shell for its dialog.
    toolItem.addSelectionListener(new QueryEditorListener(this, parent));

    if (extended) {
      composite = new Composite(mainComposite, SWT.NONE);
      composite.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
      composite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, false).build());

      Label projectionLabel = new Label(composite, SWT.NONE);
      projectionLabel.setText("Projection");

      projectionInput = new Text(composite, SWT.BORDER);
      projectionInput.setLayoutData(GridDataBuilder.create().align(xAlign, SWT.CENTER).grab(true, false).build());

      composite = new Composite(mainComposite, SWT.NONE);
      composite.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
      composite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, false).build());

      Label sortLabel = new Label(composite, SWT.NONE);
      sortLabel.setText("Sort");

      sortInput = new Text(composite, SWT.BORDER);
      sortInput.setLayoutData(GridDataBuilder.create().align(xAlign, SWT.CENTER).grab(true, false).build());

      composite = new Composite(mainComposite, SWT.NONE);
      composite.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
      composite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, false).build());

      Label skipLabel = new Label(composite, SWT.NONE);
      skipLabel.setText("Skip");
      skipLabel.setToolTipText("Skip this number of documents");

      skipInput = new Text(composite, SWT.BORDER | style);
      skipInput.setLayoutData(GridDataBuilder.create().align(xAlign, SWT.CENTER).grab(true, false).build());
      skipInput.addVerifyListener(new NumericVerifyListener());

      composite = new Composite(mainComposite, SWT.NONE);
      composite.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
      composite.setLayoutData(GridDataBuilder.create().align(xAlign, xAlign).grab(true, false).build());

      Label limitLabel = new Label(composite, SWT.NONE);
      limitLabel.setText("Limit");
      limitLabel.setToolTipText("Number of documents to display");

      limitInput = new Text(composite, SWT.BORDER | style);
      limitInput.setLayoutData(GridDataBuilder.create().align(xAlign, SWT.CENTER).grab(true, false).build());
      limitInput.addVerifyListener(new NumericVerifyListener());

      // give the labels of each column the same width
      GC gc = new GC(mainComposite);

      // Query and Skip in the first column get the width of "Projection"; Sort in the second
      // column gets the width of "Limit", so the fields in each column start at the same x.
      int width = gc.textExtent(projectionLabel.getText()).x;

      label.setLayoutData(GridDataBuilder.create().hint(width, -1).build());
      skipLabel.setLayoutData(GridDataBuilder.create().hint(width, -1).build());

      width = gc.textExtent(limitLabel.getText()).x;

      sortLabel.setLayoutData(GridDataBuilder.create().hint(width, -1).build());
      // The GC holds a native resource, released once the two measurements are taken.
      gc.dispose();
    }

    // Change listeners are added before the validators, so on a field edit onChange runs ahead of
    // the error refresh; both are installed before validationLabel is assigned at the end of
    // buildUi.
    hookChangeListeners();
    hookValidation();

    validationLabel = new MessageBar(mainComposite, "Valid query!", IconNames.TickGreen, (Consumer<SelectionEvent>) e -> {
    });

    validationLabel.setIcon(IconNames.TickGreen);
  }

  private void hookValidation()
  {
    addValidator(queryInput.getTextWidget());

    if (extended) {
      addValidator(projectionInput);
      addValidator(sortInput);

      // Skip and limit are not JSON, so their edits only refresh the shared error display for the
      // other parts.
      skipInput.addModifyListener((ModifyEvent e) -> {
        showErrors(collectErrors());
      });

      limitInput.addModifyListener((ModifyEvent e) -> {
        showErrors(collectErrors());
      });
    }
  }

  private void addValidator(Text t)
  {
    t.addModifyListener((ModifyEvent e) -> {
      // Modify events can arrive while the widget is being disposed, and reading text from a
      // disposed SWT widget throws, so the handler returns early.
      if (AsyncUtils.isDisposed(t))
        return;
      InvalidJsonException error = null;
      try {
        QueryParser.parseQuery(t.getText());
      } catch (InvalidJsonException ex) {
        error = ex;
      }
      // Errors for all parts are recomputed on each edit, so fixing one field cannot leave a stale
      // warning from another.
      showErrors(collectErrors());
    });
  }

  private void hookChangeListeners()
  {
    if (onChange!=null) {
      // One listener instance is shared by all five fields.
      ModifyListener ml = (ModifyEvent e) -> {
        if (!updating)
          onChange.run();
      };

      queryInput.getTextWidget().addModifyListener(ml);

      if (extended) {
        projectionInput.addModifyListener(ml);
        sortInput.addModifyListener(ml);
        skipInput.addModifyListener(ml);
        limitInput.addModifyListener(ml);
      }
    }
  }

  public void setState(QuerySpec query)
  {
    String q, p, s;
    int sk, li;

    // A null spec resets the JSON fields to "{}" and skip and limit to 0.
    if (query!=null) {
      q = query.getQuery();
      p = JsonUtils.toStrictJson(JsonUtils.orEmptyDocument(query.getProjection()));
      s = JsonUtils.toStrictJson(JsonUtils.orEmptyDocument(query.getSort()));

      sk = query.getSkip();
      li = query.getLimit();
    } else {
      q = p = s = "{}";
      sk = li = 0;
    }
    setValues(q, p, s, sk, li);
  }

  public void setValues(String q, String p, String s, int sk, int li)
  {
    // All writes happen between raising and lowering updating; the validators still run for each
    // setText, only onChange is held back.
    updating = true;

    queryInput.setText(q);

    // Without extended, p, s, sk and li are ignored.
    if (extended) {
      projectionInput.setText(p);
      sortInput.setText(s);
      skipInput.setText(String.valueOf(sk));
      limitInput.setText(String.valueOf(li));
    }
    updating = false;
  }

  /**
   * Returns a map from QueryPart to the parse failure of each invalid part; an empty map means
   * every checked part parsed. The query is read through getQuery so an empty field parses as
   * "{}", while projection and sort are parsed as typed, sort through parseSort.
   */
  public Map collectErrors()
  {
    Map<QueryPart, InvalidJsonException> map = new HashMap<>();

    try {
      QueryParser.parseQuery(getQuery());
    } catch (InvalidJsonException error) {
      map.put(QueryPart.QUERY, error);
    }

    if (extended) {
      try {
        QueryParser.parseQuery(projectionInput.getText());
      } catch (InvalidJsonException error) {
        map.put(QueryPart.PROJECTION, error);
      }

      try {
        QueryParser.parseSort(sortInput.getText());
      } catch (InvalidJsonException error) {
        map.put(QueryPart.SORT, error);
      }
    }
    return map;
  }

  public void showErrors(Map map)
  {
    // Edits that arrive after the message bar is disposed change nothing.
    if (AsyncUtils.isDisposed(validationLabel))
      return;

    if (map.isEmpty()) {
      validationLabel.setIcon(IconNames.TickGreen);
      validationLabel.setMessage("Valid query!");
    } else {
      StringBuilder sb = new StringBuilder();
      // Entries come in HashMap order, not enum order; with QUERY and SORT failing the text reads
      // "There are errors in: query, sort." or with the two swapped.
      for (Map.Entry<QueryPart, InvalidJsonException> e: (Set<Map.Entry<QueryPart, InvalidJsonException>>)map.entrySet())
        sb.append((sb.length()==0 ? "" : ", ")+e.getKey().getDescription().toLowerCase());

      validationLabel.setIcon(IconNames.Warning);
      validationLabel.setMessage("There are errors in: "+sb.toString()+".");
    }
  }

  public String getQuery()
  {
    String query = "{}";

    // An empty query field yields "{}" so callers always receive a document; whitespace-only text
    // is returned unchanged.
    if (!queryInput.getText().isEmpty()) {
      query = queryInput.getText();
    }
    return query;
  }

  public String getProjection()
  {
    String projection = "{}";

    // Returns "{}" when the panel is not extended or the field is empty.
    if (extended && !projectionInput.getText().isEmpty()) {
      projection = projectionInput.getText();
    }
    return projection;
  }

  public String getSort()
  {
    String sort = "{}";

    if (extended && !sortInput.getText().isEmpty()) {
      sort = sortInput.getText();
    }
    return sort;
  }

  public int getSkip()
  {
    int skip = 0;

    // skipInput is null when the panel is not extended.
    if (skipInput==null) {
      return skip;
    }
    else {
      String st = skipInput.getText();

      if (!st.isEmpty()) {
        // An empty field yields 0; other text is parsed as a decimal int.
        skip = Integer.parseInt(st);
      }
    }
    return skip;
  }

  public int getLimit()
  {
    int limit = 0;

    // As with skip, a missing or empty limit field yields 0.
    if (limitInput==null) {
      return limit;
    }
    else {
      String st = limitInput.getText();

      if (!st.isEmpty()) {
        limit = Integer.parseInt(st);
      }
    }
    return limit;
  }
  @Override
  public boolean validateJson(String json) throws InvalidJsonException
  {
    // The method either returns true or lets the parser's InvalidJsonException propagate, so a
    // false result never occurs.
    ExtendedJsonParser parser = new ExtendedJsonParser();

    parser.parse(json, true);
    return true;
  }
}
