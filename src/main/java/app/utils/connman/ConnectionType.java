/*
 * Names the four ways a connection's servers can be addressed; each test method simply checks
 * whether this constant is the one it names.
 */
package app.utils.connman;

/**
 * How the servers of a connection are addressed.
 */
public enum ConnectionType {
    STANDALONE, REPLICA_SET, SHARDED_CLUSTER, DNS_SEEDLIST;

    public boolean isStandalone() {
        return this == STANDALONE;
    }

    public boolean isReplicaSet() {
        return this == REPLICA_SET;
    }

    public boolean isShardedCluster() {
        return this == SHARDED_CLUSTER;
    }

    public boolean isDNSSeedlist() {
        return this == DNS_SEEDLIST;
    }
}
