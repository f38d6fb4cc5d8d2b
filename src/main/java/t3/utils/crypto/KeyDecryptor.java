/*
 * Turns PEM text into Java private keys and X.509 certificates, and back into PEM. decrypt scans
 * the BEGIN/END blocks, Base64-decodes each body and acts on the block's label. Certificates go
 * through the X.509 factory. Each key form is first brought to unencrypted PKCS#8 bytes, either by
 * decrypting it or by wrapping a bare RSA or EC structure with wrap, and is then parsed by toKey.
 * encodePem reverses the trip through block, writing all keys as "PRIVATE KEY" blocks and then all
 * certificates.
 */
package t3.utils.crypto;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Reads the private keys and certificates of a PEM file (PKCS#8, encrypted PKCS#8, PKCS#1 RSA and
 * SEC1 EC keys) and writes them back as unencrypted PEM.
 */
public final class KeyDecryptor {

    /**
     * The back-reference makes the END label repeat the BEGIN label, so "-----BEGIN RSA PRIVATE
     * KEY-----...-----END RSA PRIVATE KEY-----" matches with group 1 "RSA PRIVATE KEY" and the
     * body in group 2. A block whose two labels differ is not matched at all.
     */
    private static final Pattern BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----([^-]*)-----END \\1-----");

    private KeyDecryptor() {
    }

    /**
     * The keys and certificates of the PEM data; encrypted keys are opened with the passphrase,
     * using the named security provider, or the default ones when null.
     */
    public static Pair<List<PrivateKey>, List<Certificate>> decrypt(byte[] pem, char[] passphrase, String provider)
            throws GeneralSecurityException {
        List<PrivateKey> keys = new ArrayList<>();
        List<Certificate> certs = new ArrayList<>();
        // PEM armour and Base64 are ASCII, so the bytes are read as US-ASCII; find skips any text
        // between blocks.
        Matcher m = BLOCK.matcher(new String(pem, StandardCharsets.US_ASCII));
        while (m.find()) {
            String body = m.group(2);
            if (body.contains("Proc-Type")) {
                throw new CertificateException("Legacy encrypted keys (Proc-Type) are not supported; convert the key to PKCS#8");
            }
            // The MIME decoder ignores line breaks and any other characters outside the Base64
            // alphabet, so wrapped 64-column bodies decode directly.
            byte[] der = Base64.getMimeDecoder().decode(body);
            // Labels not listed here fall to default and are skipped. Several blocks of one kind
            // each add one entry, in file order.
            switch (m.group(1)) {
                case "CERTIFICATE":
                    certs.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
                    break;
                case "ENCRYPTED PRIVATE KEY":
                    keys.add(toKey(decryptPkcs8(der, passphrase, provider)));
                    break;
                case "RSA PRIVATE KEY":
                    // A PKCS#1 body holds only the RSA structure, so it is wrapped into PKCS#8
                    // with the rsaEncryption identifier and the NULL parameters that identifier
                    // carries.
                    keys.add(toKey(wrap(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                            RSAPrivateKey.getInstance(der))));
                    break;
                case "EC PRIVATE KEY":
                    // A SEC1 key carries its curve parameters inside, and these are copied into
                    // the id_ecPublicKey identifier so the PKCS#8 form names the curve.
                    ECPrivateKey ec = ECPrivateKey.getInstance(der);
                    keys.add(toKey(wrap(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, ec.getParametersObject()), ec)));
                    break;
                case "PRIVATE KEY":
                    keys.add(toKey(der));
                    break;
                default:
                    break;
            }
        }
        // Finding nothing is an error rather than an empty result, so on return at least one of
        // the two lists has an element.
        if (keys.isEmpty() && certs.isEmpty()) {
            throw new CertificateException("No PEM key or certificate found");
        }
        return new Pair<>(keys, certs);
    }

    /**
     * Builds a PKCS#8 PrivateKeyInfo around a bare key structure. An encoding IOException is
     * rethrown as a CertificateException, so decrypt only throws GeneralSecurityException.
     */
    private static byte[] wrap(AlgorithmIdentifier algorithm, org.bouncycastle.asn1.ASN1Encodable key) throws GeneralSecurityException {
        try {
            return new PrivateKeyInfo(algorithm, key).getEncoded();
        } catch (java.io.IOException e) {
            throw new CertificateException("Invalid private key", e);
        }
    }

    /**
     * Derives the PBE secret from the passphrase and initialises a cipher of the same algorithm
     * with the block's own parameters. getKeySpec then decrypts and returns the inner PKCS#8
     * bytes, and a failed decryption surfaces as a GeneralSecurityException.
     */
    private static byte[] decryptPkcs8(byte[] der, char[] passphrase, String provider) throws GeneralSecurityException {
        if (passphrase == null) {
            throw new CertificateException("The private key is encrypted and no passphrase was given");
        }
        EncryptedPrivateKeyInfo info;
        try {
            info = new EncryptedPrivateKeyInfo(der);
        } catch (java.io.IOException e) {
            throw new CertificateException("Invalid encrypted private key", e);
        }
        // When the block carries parameters, their text form names the algorithm for both the
        // factory and the cipher; otherwise the name from the algorithm identifier is used.
        String algorithm = info.getAlgParameters() != null ? info.getAlgParameters().toString() : info.getAlgName();
        // With a null provider, the JCA picks a registered provider that supports the algorithm.
        // The same choice is repeated for the cipher.
        SecretKeyFactory factory = provider == null ? SecretKeyFactory.getInstance(algorithm) : SecretKeyFactory.getInstance(algorithm, provider);
        Key key = factory.generateSecret(new PBEKeySpec(passphrase));
        Cipher cipher = provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
        cipher.init(Cipher.DECRYPT_MODE, key, info.getAlgParameters());
        return info.getKeySpec(cipher).getEncoded();
    }

    /**
     * Tries the RSA, EC, DSA and Ed25519 key factories in that order, and the first that accepts
     * the bytes wins. Every failure is swallowed, including an algorithm the runtime lacks. A
     * CertificateException follows only when all four reject the bytes.
     */
    private static PrivateKey toKey(byte[] pkcs8) throws GeneralSecurityException {
        for (String algorithm : new String[] {"RSA", "EC", "DSA", "Ed25519"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
            } catch (GeneralSecurityException e) {
                // try the next algorithm
            }
        }
        throw new CertificateException("Unsupported private key algorithm");
    }

    /** The keys (unencrypted PKCS#8) followed by the certificates, as PEM text. */
    public static String encodePem(List<PrivateKey> keys, List<Certificate> certs) throws CertificateException {
        // Key blocks come before certificate blocks, whatever order they were read in.
        StringBuilder pem = new StringBuilder();
        for (PrivateKey key : keys) {
            block(pem, "PRIVATE KEY", key.getEncoded());
        }
        for (Certificate cert : certs) {
            block(pem, "CERTIFICATE", cert.getEncoded());
        }
        return pem.toString();
    }

    /**
     * Writes Base64 lines of at most 64 characters separated by '\n'. The newline after the END
     * line lets blocks be concatenated directly.
     */
    private static void block(StringBuilder pem, String type, byte[] der) {
        pem.append("-----BEGIN ").append(type).append("-----\n")
                .append(Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der))
                .append("\n-----END ").append(type).append("-----\n");
    }
}
