package t3.utils.connman.tracking;

/**
 * Connection activity tracker owned by the connection manager; it records nothing yet.
 */
public class Tracker {
}
