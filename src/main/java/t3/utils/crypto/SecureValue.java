package t3.utils.crypto;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A secret such as a password, kept encrypted through {@link PasswordCodec}, also in saved files.
 */
public final class SecureValue {

    private final byte[] data;

    public SecureValue() {
        this((char[]) null);
    }

    public SecureValue(char[] value) {
        // A null or empty value is kept as an empty array without calling the codec, so isEmpty is
        // true for both.
        data = value == null || value.length == 0 ? new byte[0] : PasswordCodec.getInstance().encode(value);
    }

    /** The secret, or null when none is held. */
    public char[] getValue() {
        return PasswordCodec.getInstance().decode(data);
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }

    /** Applies the function to the secret; null when none is held. */
    public <R> R map(Function<char[], R> function) {
        char[] value = getValue();
        // map skips the function when no secret is held, while apply below passes the null on.
        return value == null ? null : function.apply(value);
    }

    /** Applies the function to the secret, which is null when none is held. */
    public <R> R apply(Function<char[], R> function) {
        return function.apply(getValue());
    }

    public void consume(Consumer<char[]> consumer) {
        // The consumer is not called when no secret is held.
        char[] value = getValue();
        if (value != null) {
            consumer.accept(value);
        }
    }
}
