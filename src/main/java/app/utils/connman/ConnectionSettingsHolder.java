/*
 * Collects one ConnectionConfig while it is being unmarshalled, together with raw values from
 * obsolete node names that the converter stores in the protected fields. After reading,
 * applyCompatibilityFixes upgrades the config according to the stored format version. The steps
 * run in ascending threshold order, so an old file passes through every later step, and one step's
 * output can feed the next. A null field means the matching node was absent.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Arrays;

import mongo.utils.FeatureFlags;
import t3.utils.certs.CertificateUsagePreference;
import t3.utils.connman.address.ReplicaMember;
import t3.utils.connman.tls.TlsProtocol;
import t3.utils.settings.AppSettings;

/**
 * Per-node state that ConnectionSettingsConverter.readField fills and applyCompatibilityFixes
 * consumes.
 */
public class ConnectionSettingsHolder extends NodeHolder {

    /**
     * getSettings hands out this same instance, which the converter writes into field by field.
     */
    private final ConnectionConfig settings = new ConnectionConfig();
    final ConnectionSettingsConverter converter;

    protected boolean legacyUseSsl = false;

    /**
     * SINGLE is the default, so a file that has no CIconnectionMode node takes the single-address
     * branch in the version 14 upgrade.
     */
    protected ClusterConnectionMode connectionMode = ClusterConnectionMode.SINGLE;
    protected ClusterConfig replicaReadPrefs = null;
    protected ClusterConfig shardReadPrefs = null;

    protected Boolean replicaUseFlag = null;
    protected String[] replicaSeeds = null;
    protected Boolean replicaUseOld = null;
    protected String shardAddressRaw = null;
    protected String shardAddressPort = null;
    protected String shardServer = null;
    protected Integer shardPort = null;
    protected ReplicaMember[] replicaMembers = null;


    public ConnectionSettingsHolder(ConnectionSettingsConverter converter, String nodeName) {
        super(converter, nodeName);
        this.converter = converter;
    }

    @Override
    public  ConnectionItem getSettings() { return settings; }

    /**
     * Makes the corrections in the deserialized object to make it compatible with current version
     */
    @Override
    public void applyCompatibilityFixes() {
        // The base class corrections run first.
        super.applyCompatibilityFixes();
        /*
         * Versions 6 and 7 stored replica seeds as plain strings;
         * convert them into replica members.
         */
        if( (6 == version || 7 == version) && replicaSeeds != null ) {
            ArrayList<ReplicaMember> members = new ArrayList<>();
            for(String seed : replicaSeeds) members.add( new ReplicaMember(seed) );
            // Members built from seeds replace any value read from CIreplicaMembers.
            replicaMembers = members.toArray( new ReplicaMember[members.size()] );
        }
        if( version < 9 ) {
            // An old true flag promotes the mode to MULTIPLE. Otherwise the mode read from
            // CIconnectionMode, or the SINGLE default, is kept.
            if( replicaUseOld != null && replicaUseOld )
                connectionMode = ClusterConnectionMode.MULTIPLE;
        }
        if( version < 11 ) {
            // The pre-version-11 SSL flag is mapped to SHA1 authentication.
            if(legacyUseSsl) settings.authenticationMode = AuthMechanism.SHA1;
        }
        if(version < 13) {
            // A non-empty root CA path selects FROM_FILE. The next check then downgrades that to
            // ACCEPT_ANY when the feature flag forbids certificate files. rootCaCertPath must be
            // non-null here.
            if(! settings.rootCaCertPath.isEmpty()) settings.certificateUsagePreference = CertificateUsagePreference.FROM_FILE;
            if( CertificateUsagePreference.FROM_FILE.equals(settings.certificateUsagePreference) &&
                    ! FeatureFlags.getInstance().isCertificateFileAllowed())
                settings.certificateUsagePreference = CertificateUsagePreference.ACCEPT_ANY;
            // X509 authentication forces SSL on.
            if(AuthMechanism.X509.equals(settings.authenticationMode)) settings.useSsl = true;
        }
        if(version < 14) {
            // Rebuilds addresses from the old fields. In MULTIPLE mode, replica members win when
            // the flag is true. Otherwise the shard server is used, and a missing port becomes
            // 27017: a server "h" with no port gives h:27017. SINGLE uses the raw CI3 and CI4
            // strings.
            switch(connectionMode) {
                case MULTIPLE:
                    if( replicaUseFlag != null && replicaUseFlag && replicaMembers != null ) {
                        ArrayList<ReplicaMember> members = new ArrayList<>(Arrays.asList(replicaMembers));
                        settings.setReplicaMembers(members);
                    } else if (shardServer != null) {
                        settings.setShardServer(shardServer, shardPort == null ? 27017 : shardPort);
                    }
                    break;
                case SINGLE:
                    settings.setServerAddress(shardAddressRaw, shardAddressPort);
                    break;
            }
            // A null replicaUseFlag falls through to DEFAULT, as does a flag whose matching
            // preference was never read.
            if( replicaUseFlag != null && replicaUseFlag && replicaReadPrefs != null )
                settings.setReadPreference(replicaReadPrefs);
            else if( replicaUseFlag != null && ! replicaUseFlag && shardReadPrefs != null )
                settings.setReadPreference(shardReadPrefs);
            else
                settings.setReadPreference(ClusterConfig.DEFAULT);
        }

        if(version < 24) {
            // Files older than version 24 take the read-lock setting from the global app settings.
            settings.readLock = AppSettings.getInstance().isReadLockEnabled();
        }

        if(version < 25) {
            // Files older than version 25 always get the STANDARD format, so the next step takes
            // its non-SRV branch for them.
            settings.connectionStringFormat = ConnectionStringFormat.STANDARD;
        }

        if(version < 28) {
            // SRV moves the replica set and read preference into the srv fields. Otherwise a
            // non-empty replica set gives REPLICA_SET, exactly one legacy address gives
            // STANDALONE, and zero or two or more addresses give SHARDED_CLUSTER. For example, two
            // legacy hosts become sharded-cluster host addresses, and the read preference moves
            // with them.
            if(settings.connectionStringFormat == ConnectionStringFormat.SRV) {
                settings.connectionType = ConnectionType.DNS_SEEDLIST;
                settings.srvReplicaSet = settings.replicaSet;
                settings.replicaSet = "";
                settings.srvReadPreference = settings.readPreference;
                settings.readPreference = ClusterConfig.DEFAULT;
            } else {
                if(!settings.replicaSet.isEmpty()) {
                    settings.connectionType = ConnectionType.REPLICA_SET;
                } else {
                    if(settings.getLegacyAddresses().size() == 1) {
                        settings.connectionType = ConnectionType.STANDALONE;
                        settings.setStandaloneAddress(settings.getLegacyAddresses().get(0));
                        settings.clearLegacyAddresses();
                    } else {
                        settings.connectionType = ConnectionType.SHARDED_CLUSTER;
                        settings.setHostAddresses(settings.getLegacyAddresses());
                        settings.clearLegacyAddresses();
                        settings.shardedClusterReadPreference = settings.readPreference;
                        settings.readPreference = ClusterConfig.DEFAULT;
                    }
                }
            }
        }

        if(version < 30) {
            // Files older than version 30 that use SSL but name no protocol get the generic TLS
            // protocol.
            if(settings.useSsl && settings.tlsProtocol == null) {
                settings.tlsProtocol = TlsProtocol.TLS;
            }
        }

        // Runs for every version. clientCertPassword must be non-null here, and marshal or
        // readField leaves a SecureValue in it.
        settings.setClientCertPasswordValue(settings.clientCertPassword.getValue());
    }

}
