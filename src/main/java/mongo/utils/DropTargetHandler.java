package mongo.utils;

/** TODO */
public class DropTargetHandler {
}
