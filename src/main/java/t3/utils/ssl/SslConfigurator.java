/*
 * Collects SSL settings step by step and then builds an SSLSocketFactory from them. The
 * with-methods and use-methods set the protocol, client key managers and a trust source: a PEM
 * root CA file, the operating system's store, the JDK defaults (roots null) or, through the trust
 * setting, a trust manager that accepts any chain. Whichever of withRootCaFile,
 * useOsRootCertificates or useDefaultRootCertificates runs last decides roots. createSocketFactory
 * reads everything at once, so settings must be in place before it is called, and
 * clearSensitiveData zeroes the stored key password copy afterwards.
 */
package t3.utils.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.math3.util.Pair;

import t3.utils.certs.CertificateUsagePreference;
import t3.utils.crypto.KeyDecryptor;
import t3.utils.net.DirectSocketFactory;

/**
 * Builds the SSL socket factory of a connection: protocol, client certificate and the root CA
 * certificates to trust (a file, the operating system's store, Java's defaults, or any).
 */
public class SslConfigurator {

    private String protocol = "TLS";
    private boolean trustAny;
    /**
     * A null value means the JDK's default trusted roots.
     */
    private KeyStore roots;
    /**
     * When this is null, SSLContext.init falls back to the JDK's default key managers, so no
     * client certificate is sent unless one was set.
     */
    private KeyManager[] keyManagers;
    /**
     * A copy of the caller's password, so clearSensitiveData zeroes this array and not the
     * caller's.
     */
    private char[] keyPassword;
    private SocketFactory baseSocketFactory;

    public static SslConfigurator create() {
        return new SslConfigurator();
    }

    public SslConfigurator withTrustSetting(CertificateUsagePreference setting) {
        // Any setting other than ACCEPT_ANY turns accept-any off again.
        trustAny = setting == CertificateUsagePreference.ACCEPT_ANY;
        return this;
    }

    public SslConfigurator withProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    /** Uses the client certificate and key of a PEM or PKCS#12 file; the password may be null. */
    public SslConfigurator withClientCertificate(String path, char[] password) {
        try {
            // A null password becomes an empty array, because KeyStore.load and
            // KeyManagerFactory.init take the password as a char array.
            keyPassword = password == null ? new char[0] : password.clone();
            KeyStore store = KeyStore.getInstance("PKCS12");
            byte[] data = Files.readAllBytes(Paths.get(path));
            String lower = path.toLowerCase();
            // The extension check ignores case, so "client.PFX" is loaded as PKCS#12 and any other
            // name is parsed as PEM.
            if (lower.endsWith(".p12") || lower.endsWith(".pfx")) {
                store.load(new java.io.ByteArrayInputStream(data), keyPassword);
            } else {
                // Only the first private key in the file is used, stored under the alias "client"
                // with every certificate of the file as its chain.
                Pair<List<PrivateKey>, List<Certificate>> pem = KeyDecryptor.decrypt(data, password, null);
                if (pem.getFirst().isEmpty()) {
                    throw new IllegalArgumentException("No private key in the client certificate file " + path);
                }
                // load(null, null) sets up an empty store; a KeyStore must be loaded before
                // setKeyEntry accepts entries.
                store.load(null, null);
                store.setKeyEntry("client", pem.getFirst().get(0), keyPassword, pem.getSecond().toArray(new Certificate[0]));
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, keyPassword);
            keyManagers = kmf.getKeyManagers();
            return this;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot read the client certificate " + path + ": " + e.getMessage(), e);
        }
    }

    /** Trusts the CA certificates of a PEM file. */
    public SslConfigurator withRootCaFile(String path) {
        try {
            // Starts from a new empty store, so earlier roots are replaced; certificates get the
            // aliases ca0, ca1 and so on in file order.
            roots = emptyStore();
            int i = 0;
            for (Certificate cert : KeyDecryptor.decrypt(Files.readAllBytes(Paths.get(path)), null, null).getSecond()) {
                roots.setCertificateEntry("ca" + i++, cert);
            }
            return this;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot read the root CA file " + path + ": " + e.getMessage(), e);
        }
    }

    /** Trusts the operating system's root certificates. */
    public void useOsRootCertificates() {
        try {
            String os = System.getProperty("os.name").toLowerCase();
            // Windows and macOS expose their roots as JDK KeyStore types that load with no input.
            if (os.startsWith("win") || os.startsWith("mac")) {
                roots = KeyStore.getInstance(os.startsWith("win") ? "Windows-ROOT" : "KeychainStore");
                roots.load(null, null);
                return;
            }
            roots = emptyStore();
            // Only the first readable bundle in this list is loaded; if none is readable, roots
            // stays the empty store created just above.
            for (String bundle : new String[] {"/etc/ssl/certs/ca-certificates.crt", "/etc/pki/tls/certs/ca-bundle.crt", "/etc/ssl/cert.pem"}) {
                Path file = Paths.get(bundle);
                if (Files.isReadable(file)) {
                    int i = 0;
                    for (Certificate cert : KeyDecryptor.decrypt(Files.readAllBytes(file), null, null).getSecond()) {
                        roots.setCertificateEntry("os" + i++, cert);
                    }
                    return;
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot read the operating system's root certificates: " + e.getMessage(), e);
        }
    }

    /** Trusts the root certificates that come with Java. */
    public void useDefaultRootCertificates() {
        roots = null;
    }

    /** Hands each trusted root certificate of the chosen store to the consumer. */
    public void forEachRootCertificate(Consumer<Certificate> consumer) {
        try {
            if (roots == null) {
                // With roots null, a trust manager built with a null store uses the JDK's default
                // roots, and their accepted issuers are handed over.
                Arrays.stream(trustManager(null).getAcceptedIssuers()).forEach(consumer);
                return;
            }
            for (String alias : Collections.list(roots.aliases())) {
                // Only certificate entries are handed over; key entries in the store are skipped.
                if (roots.isCertificateEntry(alias)) {
                    consumer.accept(roots.getCertificate(alias));
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore emptyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        return store;
    }

    private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        // orElseThrow throws NoSuchElementException when the factory yields no X509TrustManager.
        return (X509TrustManager) Arrays.stream(tmf.getTrustManagers()).filter(t -> t instanceof X509TrustManager).findFirst()
                .orElseThrow();
    }

    /** The factory of the plain sockets the SSL connection would run over. */
    public void setBaseSocketFactory(SocketFactory factory) {
        this.baseSocketFactory = factory;
    }

    /**
     * The SSL socket factory. Its unconnected sockets are the JDK's SSL sockets, which connect
     * directly like the base factory's, so the driver applies host name checks and SNI itself.
     */
    public SSLSocketFactory createSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance(protocol);
            // Accept-any takes precedence over roots, so a root store set earlier is not used
            // while it is on.
            TrustManager trust = trustAny ? new AcceptAnyTrustManager() : trustManager(roots);
            context.init(keyManagers, new TrustManager[] {trust}, null);
            if (baseSocketFactory != null && !(baseSocketFactory instanceof DirectSocketFactory)) {
                throw new IllegalStateException("SSL can only be layered over direct sockets");
            }
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up SSL: " + e.getMessage(), e);
        }
    }

    public void clearSensitiveData() {
        if (keyPassword != null) {
            // Only the stored copy is zeroed; key managers built earlier are not changed.
            Arrays.fill(keyPassword, '\0');
        }
    }

    /** Trusts every server certificate ("accept any" setting). */
    private static final class AcceptAnyTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The check methods return without throwing, so every chain passes; no issuers are
            // listed.
            return new X509Certificate[0];
        }
    }
}
