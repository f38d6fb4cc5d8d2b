/*
 * Seals passwords with AES-GCM under a 128-bit key computed once from the user name and home
 * directory. encode writes a 12-byte random IV followed by the ciphertext and its 16-byte tag.
 * decode splits that layout apart and returns null, rather than throwing, when the data is too
 * short or does not authenticate.
 */
package t3.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored passwords with AES-GCM under a key bound to the local user account, so the
 * connection file never holds them in plain text.
 */
public final class PasswordCodec {

    /**
     * Created eagerly at class load, so the key is derived once and shared by every caller.
     */
    private static final PasswordCodec INSTANCE = new PasswordCodec();
    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private PasswordCodec() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    ("connman:" + System.getProperty("user.name") + ":" + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are kept, giving an AES-128 key.
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PasswordCodec getInstance() {
        return INSTANCE;
    }

    /**
     * Each call draws a fresh IV, so one password encodes differently each time. Example: "abc" is
     * 3 UTF-8 bytes, plus the 16-byte tag makes 19, and the result is 12 + 19 = 31 bytes. null
     * gives an empty array, while an empty password still yields 28 bytes.
     */
    public byte[] encode(char[] password) {
        if (password == null) {
            return new byte[0];
        }
        ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        // The encoder's buffer can be larger than its content, so only the range from position to
        // limit is copied.
        byte[] bytes = Arrays.copyOfRange(plain.array(), plain.position(), plain.limit());
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(bytes);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            // Both the copy and the encoder's whole backing array are zeroed, whether encryption
            // succeeded or threw.
            Arrays.fill(bytes, (byte) 0);
            Arrays.fill(plain.array(), (byte) 0);
        }
    }

    /** Returns null for empty or unreadable data, e.g. a file written under another account. */
    public char[] decode(byte[] data) {
        // Data no longer than the IV cannot hold a tag, so the empty array from encode(null)
        // decodes to null.
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal checks the tag before returning anything. A different key or altered bytes
            // throw AEADBadTagException, which becomes null below.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
            Arrays.fill(plain, (byte) 0);
            return Arrays.copyOfRange(chars.array(), chars.position(), chars.limit());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
