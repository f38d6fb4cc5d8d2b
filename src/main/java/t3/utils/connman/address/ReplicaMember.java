package t3.utils.connman.address;

import t3.utils.connman.model.ConnectionEntry;

/**
 * A replica set member as stored by older connection files.
 */
public class ReplicaMember extends ConnectionEntry {

    public ReplicaMember(String address) {
        // Only keeps the stored address; everything else comes from ConnectionEntry.
        super(address);
    }
}
