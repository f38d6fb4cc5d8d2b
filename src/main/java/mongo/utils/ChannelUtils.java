/*
 * Overwrites a file's contents with zeros through its channel, forces them to storage and closes
 * the channel; I/O errors are logged, not thrown.
 */
package mongo.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.pmw.tinylog.Logger;

/**
 * File channel helpers.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /** Overwrites the channel's file with zeros and closes it, logging instead of throwing. */
    public static void closeQuietly(FileChannel channel) {
        try {
            // A channel that is already closed is left as it is.
            if (channel.isOpen()) {
                long size = channel.size();
                channel.position(0);
                ByteBuffer zeros = ByteBuffer.allocate(4096);
                // Writes 4096-byte blocks from position 0 and cuts the last block to what remains;
                // for example, a 10,000-byte file gets 4096, 4096 and then 1808 bytes.
                for (long written = 0; written < size; written += 4096) {
                    zeros.clear();
                    zeros.limit((int) Math.min(4096, size - written));
                    channel.write(zeros);
                }
                // Forces both data and metadata to storage before the channel is closed.
                channel.force(true);
                channel.close();
            }
        } catch (IOException e) {
            Logger.warn(e, "Failed to wipe and close a file");
        }
    }
}
