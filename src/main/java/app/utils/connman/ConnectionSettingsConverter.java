/*
 * Converts ConnectionConfig objects to and from XStream node trees. marshal lets the base
 * converter write its fields and then writes one child node per setting, in a fixed order. On
 * reading, readField is called once for each node name. The base class gets the first chance, and
 * the remaining names are either stored directly on the config or stored in
 * ConnectionSettingsHolder fields when they come from obsolete formats, which the holder's
 * applyCompatibilityFixes resolves later. Bundled tool and shell version names V30, V32 and V34
 * are read as DEFAULT, and tool version names also set flags that change how the later tool paths
 * are parsed.
 */
package app.utils.connman;

import com.mongodb.connection.ClusterConnectionMode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import mongo.utils.TextUtil;
import t3.utils.certs.CertificateUsagePreference;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.address.ReplicaMember;
import t3.utils.crypto.PasswordCodec;
import t3.utils.crypto.SecureValue;
import t3.utils.shell.BundledShellVersion;
import t3.utils.shell.MongoShells;
import t3.utils.tools.BundledToolVersion;
import t3.utils.tools.MongoTools;
import t3.utils.help.UiAction;

/**
 * Serializer for ConnectionConfig settings. The node names used in marshal must match the case
 * labels in readField for a value to survive a round trip.
 */
public class ConnectionSettingsConverter extends BaseConverter {

    protected ConnectionSettingsConverter() {
    }

    /**
     * Uses equals, so only the exact ConnectionConfig class is handled and not its subclasses.
     */
    public boolean canConvert(Class type) {
        return type.equals(ConnectionConfig.class);
    }

    @Override
    public void marshal(Object obj, HierarchicalStreamWriter writer, MarshallingContext context) {
        ConnectionConfig info = (ConnectionConfig) obj;
        // The base fields are written first, which mirrors readField handing every node to the
        // base class before its own switch.
        super.marshal(info, writer, context);
        writer.startNode("CI6");
        writer.setValue(info.ci6Value);
        writer.endNode();
        writer.startNode("CIuseSSL");
        context.convertAnother(info.useSsl);
        writer.endNode();
        writer.startNode("CIadvancedMaxConnectionIdleTime");
        context.convertAnother(info.maxConnectionIdleTime);
        writer.endNode();
        writer.startNode("CIvisibleDBs");
        context.convertAnother(info.visibleDbs);
        writer.endNode();
        writer.startNode("CIauthenticationMode");
        // authenticationMode, readPreference, connectionStringFormat, connectionType,
        // shardedClusterReadPreference, standaloneAddress and srvReadPreference are written with
        // toString and must be non-null. Nullable values go through nullSafeToString or an
        // explicit null check instead.
        writer.setValue(info.authenticationMode.toString());
        writer.endNode();
        writer.startNode("CIkerberosKDC");
        writer.setValue(info.kerberosKdc);
        writer.endNode();
        writer.startNode("CIkerberosRealm");
        writer.setValue(info.kerberosRealm);
        writer.endNode();
        writer.startNode("CIkerberosServiceName");
        writer.setValue(info.kerberosServiceName);
        writer.endNode();

        writer.startNode("CIclientCertPath");
        writer.setValue(info.clientCertPath);
        writer.endNode();
        writer.startNode("CIuseClientCertPassword");
        context.convertAnother(info.useClientCertPassword);
        writer.endNode();
        // Both branches write the same node name. When the password must not be stored, an empty
        // SecureValue takes its place, so a reader gets an empty value instead of the secret.
        if(info.shouldStoreClientCertPassword()) {
            writer.startNode("CIclientCertPassword_v2");
            context.convertAnother(info.clientCertPassword);
            writer.endNode();
        } else {
            writer.startNode("CIclientCertPassword_v2");
            context.convertAnother(new SecureValue());
            writer.endNode();
        }

        writer.startNode("CIrootCACertPath");
        writer.setValue(info.rootCaCertPath);
        writer.endNode();

        writer.startNode("CIcertificateUsagePreference");
        // Written with nullSafeToString so that an unset preference does not fail marshalling.
        writer.setValue(TextUtil.nullSafeToString(info.certificateUsagePreference));
        writer.endNode();

        writer.startNode("CIreadPreference");
        writer.setValue(info.readPreference.toString());
        writer.endNode();

        writer.startNode("CIsslAllowInvalidHostnames");
        context.convertAnother(info.sslAllowInvalidHostnames);
        writer.endNode();

        writer.startNode("CIadvancedServerSelectionTimeout");
        context.convertAnother(info.serverSelectionTimeout);
        writer.endNode();

        writer.startNode("CIadvancedSocketTimeout");
        context.convertAnother(info.socketTimeout);
        writer.endNode();

        writer.startNode("CIadvancedConnectTimeout");
        context.convertAnother(info.connectTimeout);
        writer.endNode();

        writer.startNode("CIsniHostName");
        writer.setValue(TextUtil.nullSafeToString(info.sniHostName));
        writer.endNode();

        writer.startNode("CIkerberosHostnameCanonicalization");
        context.convertAnother(info.isKerberosHostnameCanonicalization());
        writer.endNode();

        writer.startNode("CIreadLock");
        context.convertAnother(info.readLock);
        writer.endNode();

        // This node carries connectionStringFormat, the same value that CIconnStringFormat writes
        // further down. When reading, both names assign that field and the later node wins.
        writer.startNode("CIconnectionType");
        writer.setValue(info.connectionStringFormat.toString());
        writer.endNode();

        writer.startNode("CIsrvServer");
        context.convertAnother(info.srvServer);
        writer.endNode();

        writer.startNode("CIreplicaSet");
        context.convertAnother(info.replicaSet);
        writer.endNode();

        writer.startNode("CIretryWrites");
        context.convertAnother(info.retryWrites);
        writer.endNode();

        writer.startNode("CIuseGlobalMongoToolSettings");
        context.convertAnother(info.useGlobalMongoToolSettings);
        writer.endNode();

        writer.startNode("CIdefaultBundledToolVersion");
        context.convertAnother(info.defaultBundledToolVersion);
        writer.endNode();

        writer.startNode("CImongoTool");
        // A null tool is written as an empty string. On reading, that string is passed to
        // fromPath.
        context.convertAnother(info.mongoTool == null ? "" : info.mongoTool.serialize());
        writer.endNode();

        writer.startNode("CImongodumpTool");
        context.convertAnother(info.mongodumpTool == null ? "" : info.mongodumpTool.serialize());
        writer.endNode();

        writer.startNode("CImongorestoreTool");
        context.convertAnother(info.mongorestoreTool == null ? "" : info.mongorestoreTool.serialize());
        writer.endNode();

        writer.startNode("CIuseMongoCRFile");
        context.convertAnother(info.useMongoRcFile);
        writer.endNode();

        writer.startNode("CImongoRCFilePath");
        context.convertAnother(info.mongoRcFilePath);
        writer.endNode();

        writer.startNode("CIconnType");
        writer.setValue(info.connectionType.toString());
        writer.endNode();

        writer.startNode("CIconnStringFormat");
        writer.setValue(info.connectionStringFormat.toString());
        writer.endNode();

        writer.startNode("CIhostAddresses");
        // The host addresses are copied into a plain ArrayList before conversion, and readField
        // reads the node back as a List.
        context.convertAnother(new ArrayList<>(info.getHostAddresses()));
        writer.endNode();

        writer.startNode("CIshardedClusterReadPreference");
        writer.setValue(info.shardedClusterReadPreference.toString());
        writer.endNode();

        writer.startNode("CIstandaloneAddress");
        writer.setValue(info.standaloneAddress.toString());
        writer.endNode();

        writer.startNode("CIsrvReplicaSet");
        context.convertAnother(info.srvReplicaSet);
        writer.endNode();

        writer.startNode("CIsrvReadPreference");
        writer.setValue(info.srvReadPreference.toString());
        writer.endNode();

        writer.startNode("CIshowDBsFromUserRoles");
        context.convertAnother(info.showDbsFromUserRoles);
        writer.endNode();

        writer.startNode("CIshowAuthDB");
        context.convertAnother(info.showAuthDb);
        writer.endNode();

        writer.startNode("CIsslTlsVersion");
        // Writes an empty string when no TLS protocol is set, and otherwise the protocol name.
        // readField passes the raw string to setTlsProtocol.
        writer.setValue(info.getTlsProtocol() == null ? "" : info.getTlsProtocol().getProtocol());
        writer.endNode();

        writer.startNode("CIquickConnectShortcut");
        // Writes the enum constant name, because readField reads it back with UiAction.valueOf.
        writer.setValue(info.getQuickConnectShortcut() == null ? "" : info.getQuickConnectShortcut().name());
        writer.endNode();

        writer.startNode("CIuseGlobalMongoShellSettings");
        context.convertAnother(info.useGlobalMongoShellSettings);
        writer.endNode();

        writer.startNode("CIdefaultBundledShellVersion");
        context.convertAnother(info.defaultBundledShellVersion);
        writer.endNode();

        writer.startNode("CImongoShell");
        context.convertAnother(info.mongoShell == null ? "" : info.mongoShell.serialize());
        writer.endNode();

        writer.startNode("CIdefaultBundledToolVersionV2");
        context.convertAnother(info.defaultBundledToolVersionV2);
        writer.endNode();

        writer.startNode("CImongodumpToolV2");
        context.convertAnother(info.mongodumpToolV2 == null ? "" : info.mongodumpToolV2.serialize());
        writer.endNode();

        writer.startNode("CImongorestoreToolV2");
        context.convertAnother(info.mongorestoreToolV2 == null ? "" : info.mongorestoreToolV2.serialize());
        writer.endNode();

        writer.startNode("CIreadPreferenceTagSets");
        // As with host addresses, the tag sets are written from an ArrayList copy.
        context.convertAnother(new ArrayList<>(info.readPreferenceTagSets));
        writer.endNode();

        writer.startNode("CIuseGlobalInitDocNum");
        context.convertAnother(info.useGlobalInitDocNum);
        writer.endNode();

        writer.startNode("CIinitDocNum");
        context.convertAnother(info.initDocNum);
        writer.endNode();
    }

    /**
     * Sets both the V1 and the V2 bundled tool version, so V2 follows V1 unless a later
     * CIdefaultBundledToolVersionV2 node overrides it. A legacy name marks the config as modified
     * and sets legacyToolVersion. Because marshal writes this node before CImongoTool, the flag is
     * already set when the tool paths are read, and the paths are then parsed with
     * !legacyToolVersion, which is false. Any other name must match a BundledToolVersion constant
     * exactly, or valueOf throws IllegalArgumentException.
     */
    private void parseToolVersion(ConnectionConfig info, String tool) {
        if (isLegacyVersion(tool)) {
            info.modified = true;
            info.legacyToolVersion = true;
            info.defaultBundledToolVersion = BundledToolVersion.DEFAULT;
            info.defaultBundledToolVersionV2 = info.defaultBundledToolVersion;

        } else {
            info.defaultBundledToolVersion = BundledToolVersion.valueOf(tool);
            info.defaultBundledToolVersionV2 = info.defaultBundledToolVersion;
        }
    }

    /**
     * Changes only the V2 field. The legacy flags are set here too, but by this point the V1 tool
     * paths written earlier have already been parsed.
     */
    private void parseToolVersionV2(ConnectionConfig info, String tool) {
        if (isLegacyVersion(tool)) {
            info.modified = true;
            info.legacyToolVersion = true;
            info.defaultBundledToolVersionV2 = BundledToolVersion.DEFAULT;
        } else {
            info.defaultBundledToolVersionV2 = BundledToolVersion.valueOf(tool);
        }
    }

    /**
     * Legacy shell names fall back to DEFAULT without marking the config modified. Any other name
     * must be a BundledShellVersion constant.
     */
    private void parseShellVersion(ConnectionConfig info, String version) {
        if(isLegacyVersion(version)) {
            info.defaultBundledShellVersion = BundledShellVersion.DEFAULT;
        } else {
            info.defaultBundledShellVersion = BundledShellVersion.valueOf(version);
        }
    }

    /**
     * Exactly these three names count as legacy. Null or any other string returns false.
     */
    private boolean isLegacyVersion(String version) {
        return "V30".equals(version) || "V32".equals(version) || "V34".equals(version);
    }

    @Override
    protected boolean readField(String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context, NodeHolder nodeHld) {
        // Returning true tells the caller the node was consumed. The base class handles the shared
        // fields first.
        if( super.readField(nodeName, reader, context, nodeHld) ) return true;
        else {
            // This cast holds because createNode below always produces a ConnectionSettingsHolder.
            ConnectionSettingsHolder holder = (ConnectionSettingsHolder) nodeHld;
            ConnectionConfig info = (ConnectionConfig) nodeHld.getSettings();
            switch(nodeName){
                // CI3, CI4 and CI5 are obsolete nodes. Their raw values wait in the holder until
                // applyCompatibilityFixes turns them into a server address and an authentication
                // mode.
                case "CI3":
                    holder.shardAddressRaw = reader.getValue();
                    break;
                case "CI4":
                    holder.shardAddressPort = reader.getValue();
                    break;
                case "CI5":
                    holder.legacyUseSsl = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CI6":
                    info.ci6Value = reader.getValue();
                    break;
                // These nodes are read and discarded, yet they still return true and so count as
                // handled.
                case "CI9":
                case "CIacceptSelfSignedCerts":
                case "CIreplicaName":
                    break;
                case "CIuseSSL":
                    info.useSsl = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIreplicaUse":
                    holder.replicaUseOld = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIreplicaReadPrefs":
                    // Pre-version-14 read preference for replica sets, which the holder picks only
                    // when replicaUseFlag is true.
                    holder.replicaReadPrefs = ClusterConfig.fromString(reader.getValue());
                    break;
                case "CIreplicaSeeds":
                    holder.replicaSeeds = (String[]) context.convertAnother(info, String[].class);
                    break;
                case "CIreplicaMembers":
                    holder.replicaMembers = (ReplicaMember[]) context.convertAnother(info, ReplicaMember[].class);
                    break;
                case "CIadvancedMaxConnectionIdleTime":
                    info.maxConnectionIdleTime = (Integer) context.convertAnother(info, Integer.class);
                    break;
                // The mode is matched in lower case. For example, "ReplicaSet" sets replicaUseFlag
                // to true and gives MULTIPLE, "Direct" gives SINGLE with the flag false, and any
                // unrecognised text also gives MULTIPLE.
                case "CIconnectionMode":
                    String mode = reader.getValue().toLowerCase();
                    holder.replicaUseFlag = "replicaset".equals(mode);
                    holder.connectionMode =  "direct".equals(mode) ? ClusterConnectionMode.SINGLE : ClusterConnectionMode.MULTIPLE;
                    break;
                case "CIshardAdvancedReplicaReadPrefs":
                    holder.shardReadPrefs = ClusterConfig.fromString(reader.getValue());
                    break;
                case "CIshardServer":
                    holder.shardServer = reader.getValue();
                    break;
                case "CIshardPort":
                    holder.shardPort = (Integer) context.convertAnother(info, Integer.class);
                    break;
                case "CIvisibleDBs":
                    // The field is assigned only when the converter returns a String[]. Otherwise
                    // visibleDbs keeps its previous value.
                    Object visOld = context.convertAnother(info, String[].class);
                    if (visOld instanceof String[]) {
                        info.visibleDbs = (String[])visOld;
                    }
                    break;
                case "CIauthenticationMode":
                    info.authenticationMode = AuthMechanism.fromString(reader.getValue());
                    break;
                case "CIkerberosKDC":
                    info.kerberosKdc = reader.getValue();
                    break;
                case "CIkerberosRealm":
                    info.kerberosRealm = reader.getValue();
                    break;
                case "CIkerberosServiceName":
                    info.kerberosServiceName = reader.getValue();
                    break;
                // The older x509-prefixed names map to the same fields as their current names.
                case "CIx509ClientCertPath":
                case "CIclientCertPath":
                    info.clientCertPath = reader.getValue();
                    break;
                case "CIx509UseClientCertPassword":
                case "CIuseClientCertPassword":
                    info.useClientCertPassword = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIx509ClientCertPassword":
                case "CIclientCertPassword":
                    // older byte-array password format
                    info.clientCertPassword = new SecureValue(PasswordCodec.getInstance().decode((byte[]) context.convertAnother(info, byte[].class)));
                    break;
                    case "CIclientCertPassword_v2":
                    info.clientCertPassword = (SecureValue) context.convertAnother(info, SecureValue.class);
                    break;
                case "CIx509ServerCACertPath":
                case "CIrootCACertPath":
                    info.rootCaCertPath = reader.getValue();
                    break;
                case "CIcertificateUsagePreference":
                    info.certificateUsagePreference = CertificateUsagePreference.fromString(reader.getValue());
                    break;
                case "CIreadPreference":
                    info.readPreference = ClusterConfig.fromString(reader.getValue());
                    break;
                case "CIsslAllowInvalidHostnames":
                    info.sslAllowInvalidHostnames = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIadvancedServerSelectionTimeout":
                    info.serverSelectionTimeout = (Integer) context.convertAnother(info, Integer.class);
                    break;
                case "CIadvancedSocketTimeout":
                    info.socketTimeout = (Integer) context.convertAnother(info, Integer.class);
                    break;
                case "CIadvancedConnectTimeout":
                    info.connectTimeout = (Integer) context.convertAnother(info, Integer.class);
                    break;
                case "CIsniHostName":
                    info.sniHostName = reader.getValue();
                    // An empty host name is stored as null, so "no SNI host" has a single
                    // representation.
                    if (info.sniHostName.isEmpty()) {
                        info.sniHostName = null;
                    }
                    break;

                // Kerberos SASL hostname canonicalization
                case "CIkerberosHostnameCanonicalization":
                    // parseBoolean gives true only for "true" in any letter case. Anything else,
                    // including an empty value, gives false.
                    info.kerberosHostnameCanonicalization = Boolean.parseBoolean(reader.getValue());
                    break;

                case "CIreadLock":
                    info.readLock = Boolean.parseBoolean(reader.getValue());
                    break;

                case "CIconnectionType":
                    info.connectionStringFormat = ConnectionStringFormat.fromString(reader.getValue());
                    break;

                case "CIsrvServer":
                    info.srvServer = reader.getValue();
                    // These string fields are kept non-null, and holder upgrades such as
                    // replicaSet.isEmpty() rely on that.
                    if(info.srvServer == null) info.srvServer = "";
                    break;

                case "CIreplicaSet":
                    info.replicaSet = reader.getValue();
                    if(info.replicaSet == null) info.replicaSet = "";
                    break;

                case "CIretryWrites":
                    info.retryWrites = Boolean.parseBoolean(reader.getValue());
                    break;

                case "CIuseGlobalMongoToolSettings":
                    info.useGlobalMongoToolSettings = Boolean.parseBoolean(reader.getValue());
                    break;
                case "CIdefaultBundledToolVersion":
                    parseToolVersion(info, String.valueOf(reader.getValue()));
                    break;
                case "CImongoTool":
                    // The V1 tool path also seeds mongoShell when no shell has been read yet.
                    // marshal writes CImongoShell later, so a real shell entry overwrites this
                    // seed, and older files without one keep the tool value.
                    info.mongoTool = MongoShells.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    if (info.mongoShell == null) {
                        info.mongoShell = info.mongoTool;
                    }
                    break;
                case "CImongodumpTool":
                    // The V1 dump and restore paths likewise seed their V2 fields. The CI*V2 nodes
                    // come later in the stream and replace them when present.
                    info.mongodumpTool = MongoTools.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    if (info.mongodumpToolV2 == null) {
                        info.mongodumpToolV2 = info.mongodumpTool;
                    }
                    break;
                case "CImongorestoreTool":
                    info.mongorestoreTool = MongoTools.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    if (info.mongorestoreToolV2 == null) {
                        info.mongorestoreToolV2 = info.mongorestoreTool;
                    }
                    break;
                case "CIuseMongoCRFile":
                    info.useMongoRcFile = Boolean.parseBoolean(reader.getValue());
                    break;
                case "CImongoRCFilePath":
                    info.mongoRcFilePath = String.valueOf(reader.getValue());
                    break;
                case "CIconnType":
                    // valueOf needs the exact constant name and throws IllegalArgumentException on
                    // anything else.
                    info.connectionType = ConnectionType.valueOf(reader.getValue());
                    break;
                case "CIconnStringFormat":
                    info.connectionStringFormat = ConnectionStringFormat.fromString(reader.getValue());
                    break;
                case "CIhostAddresses":
                    // Unchecked cast: the list elements are assumed to be ConnectionEntry values
                    // written by marshal.
                    info.setHostAddresses((List<ConnectionEntry>) context.convertAnother(info, List.class));
                    break;
                case "CIshardedClusterReadPreference":
                    info.shardedClusterReadPreference = ClusterConfig.fromString(reader.getValue());
                    break;
                case "CIstandaloneAddress":
                    info.standaloneAddress = ConnectionEntry.parse(reader.getValue());
                    break;
                case "CIsrvReplicaSet":
                    info.srvReplicaSet = reader.getValue();
                    if(info.srvReplicaSet == null) info.srvReplicaSet = "";
                    break;
                case "CIsrvReadPreference":
                    info.srvReadPreference = ClusterConfig.fromString(reader.getValue());
                    break;
                case "CIshowDBsFromUserRoles":
                    info.showDbsFromUserRoles = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIshowAuthDB":
                    info.showAuthDb = (Boolean) context.convertAnother(info, Boolean.class);
                    break;
                case "CIsslTlsVersion":
                    info.setTlsProtocol(reader.getValue());
                    break;
                case "CIquickConnectShortcut":
                    // An empty value clears the shortcut. An unknown name is logged and also
                    // cleared, so loading continues rather than failing on this node.
                    String value = reader.getValue();
                    if(TextUtil.isNullOrEmpty(value)) {
                        info.setQuickConnectShortcut(null);
                    } else {
                        try {
                            info.setQuickConnectShortcut(UiAction.valueOf(value));
                        } catch (IllegalArgumentException ex) {
                            Logger.error(ex, "Could not parse CIquickConnectShortcut value: " + value );
                            info.setQuickConnectShortcut(null);
                        }
                    }
                    break;
                case "CIuseGlobalMongoShellSettings":
                    info.useGlobalMongoShellSettings = Boolean.parseBoolean(reader.getValue());
                    break;
                case "CIdefaultBundledShellVersion":
                    parseShellVersion(info, String.valueOf(reader.getValue()));
                    break;
                case "CImongoShell":
                    info.mongoShell = MongoShells.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    break;
                case "CIdefaultBundledToolVersionV2":
                    parseToolVersionV2(info, String.valueOf(reader.getValue()));
                    break;
                case "CImongodumpToolV2":
                    info.mongodumpToolV2 = MongoTools.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    break;
                case "CImongorestoreToolV2":
                    info.mongorestoreToolV2 = MongoTools.fromPath(String.valueOf(reader.getValue()), !info.legacyToolVersion);
                    break;

                case "CIreadPreferenceTagSets":
                    info.readPreferenceTagSets = (List) context.convertAnother(info, List.class);
                    break;
                case "CIuseGlobalInitDocNum":
                    // Boolean.valueOf follows the same rule as parseBoolean but returns a boxed
                    // value.
                    info.useGlobalInitDocNum = Boolean.valueOf(reader.getValue());
                    break;
                case "CIinitDocNum":
                    info.initDocNum = (Integer) context.convertAnother(info, Integer.class);
                    break;
                // Unknown names return false, so the caller can treat the node as not handled.
                default: return false;
            }
        }
        return true;
    }

    /**
     * Kept separate from createNode so that a subclass can supply its own holder type.
     */
    protected ConnectionSettingsHolder createHolder(String nodeName) { return new ConnectionSettingsHolder(this, nodeName); }

    @Override
    protected NodeHolder createNode(String nodeName) {
        return createHolder(nodeName);
    }

}
