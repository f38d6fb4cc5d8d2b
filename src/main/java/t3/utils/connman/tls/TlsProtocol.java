package t3.utils.connman.tls;

/**
 * SSL/TLS protocol a connection asks for.
 */
public enum TlsProtocol {
    TLS("TLS"), TLSv1("TLSv1"), TLSv1_1("TLSv1.1"), TLSv1_2("TLSv1.2"), TLSv1_3("TLSv1.3");

    private final String protocol;

    TlsProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    /** The protocol name as stored, or null for empty or unknown text. */
    public static TlsProtocol fromString(String text) {
        for (TlsProtocol p : values()) {
            // Accepts either the protocol text ("TLSv1.2") or the constant name ("TLSv1_2"). Null
            // text matches nothing and gives null.
            if (p.protocol.equals(text) || p.name().equals(text)) {
                return p;
            }
        }
        return null;
    }
}
