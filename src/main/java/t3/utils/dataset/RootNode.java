/*
 * Top container of a DataTree, holding its dataset context and content that setContent restricts
 * to null or a ContentList. It serializes the context under "context" and the content under
 * "content", storing null content as null, and fromMap restores the content through setContent so
 * the same rule applies.
 */
package t3.utils.dataset;

import java.util.Map;

public final class RootNode extends ContainerNode {
    RootNode(DatasetContext dsContext) {
        super(dsContext);
    }

    public ContentList getContentNode() {
        return (ContentList)super.getContent();
    }

    @Override
    public void setContent(Node content) {
        // Null content is allowed; any other content must be a ContentList.
        if (content != null && !(content instanceof ContentList)) {
            throw new IllegalArgumentException("The root node can only receive an object as content");
        } else {
            super.setContent(content);
        }
    }

    @Override
    protected void toMap(Map map) {
        map.put("context", this.getContext().toMap());
        map.put("content", this.getContentNode() == null ? null : this.getContentNode().toMap());
    }

    static RootNode fromMap(Map map) {
        RootNode rootNode = new RootNode(DatasetContext.fromMap((Map)map.get("context")));
        // Null stored content is restored as null content.
        if (map.get("content") == null) {
            rootNode.setContent(null);
        } else {
            rootNode.setContent(ContentList.fromMap((Map)map.get("content")));
        }

        return rootNode;
    }

    /**
     * Routes getContent through getContentNode, so callers see the same ContentList cast.
     */
    @Override
    public Node getContent() {
        return this.getContentNode();
    }
}
