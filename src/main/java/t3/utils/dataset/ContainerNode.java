/*
 * Base for nodes that own a dataset context and one content node, which describes what each row of
 * that context produces.
 */
package t3.utils.dataset;

import java.util.Map;

/**
 * A node that draws its content from the rows of a dataset context.
 */
public abstract class ContainerNode extends Node {
    private final DatasetContext context;
    private Node content;

    protected ContainerNode(DatasetContext context) {
        this.context = context;
    }

    public DatasetContext getContext() {
        return context;
    }

    public Node getContent() {
        return content;
    }

    public void setContent(Node content) {
        this.content = content;
    }

    @Override
    protected void toMap(Map map) {
        // The context is written unconditionally, so it must not be null. A content node that is
        // unset is written as a null "content" entry.
        map.put("context", context.toMap());
        map.put("content", content == null ? null : content.toMap());
    }
}
