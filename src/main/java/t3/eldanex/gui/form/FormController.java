package t3.eldanex.gui.form;

import t3.utils.docsview.DocsView;

/** A form over documents whose document view the Edit and View menus act on. */
public interface FormController {

    /**
     * The view that the Edit and View menu commands act on.
     */
    DocsView getDocsView();
}
