package t3.utils.opentree;

/**
 * A stored JavaScript function (a document of system.js).
 */
public class FunctionNode extends SelectableNode {

    public FunctionNode(DataContext folder, DatabaseNode database, String name) {
        super(folder, database, name);
    }
}
