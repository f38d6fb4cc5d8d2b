package t3.eldanex.mongodb.connectiontree;

/**
 * An action of the connection side bar, run from a button.
 */
@FunctionalInterface
interface TreeActionHandler {

    /**
     * Takes no arguments, so a handler can be bound to a button as a plain lambda.
     */
    void execute();
}
