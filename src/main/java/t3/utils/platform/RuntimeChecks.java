package t3.utils.platform;

import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Facts about the Java runtime the application runs on.
 */
public final class RuntimeChecks {

    private RuntimeChecks() {
    }

    /** True when this runtime has TLS 1.0 and 1.1 disabled, so only TLS 1.2 or later can be used. */
    public static boolean requiresTls12() {
        List<String> disabled = Arrays.stream(String.valueOf(Security.getProperty("jdk.tls.disabledAlgorithms")).split(","))
                .map(String::trim).collect(Collectors.toList());
        return disabled.contains("TLSv1") && disabled.contains("TLSv1.1");
    }
}
