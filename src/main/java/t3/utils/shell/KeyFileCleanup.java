/*
 * Single-method cleanup action, usable as a lambda, whose close may throw IOException.
 */
package t3.utils.shell;

import java.io.IOException;

@FunctionalInterface
interface KeyFileCleanup {
    void close() throws IOException;
}
