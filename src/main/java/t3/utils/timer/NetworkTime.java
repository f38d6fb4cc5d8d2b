package t3.utils.timer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.time.Instant;

/**
 * Asks a time server (SNTP, the host that the system property 3t.timeServer names) for the
 * current time, so that a turned-back local clock does not extend a licence.
 */
public final class NetworkTime {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private NetworkTime() {
    }

    /**
     * The server's time, or null when no time server is set.
     */
    public static Instant fetch(int timeoutMillis) throws IOException {
        String host = System.getProperty("3t.timeServer");
        if (host == null || host.isBlank()) {
            return null;
        }
        byte[] request = new byte[48];
        request[0] = 0x1B; // version 3, client mode
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without it receive would block until a reply comes; with it, it throws
            // SocketTimeoutException.
            socket.setSoTimeout(timeoutMillis);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), 123));
            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            ByteBuffer buffer = ByteBuffer.wrap(response.getData());
            // The transmit timestamp's seconds at offset 40, read unsigned: current values exceed
            // Integer.MAX_VALUE.
            long seconds = Integer.toUnsignedLong(buffer.getInt(40)) - SECONDS_1900_TO_1970;
            long fraction = Integer.toUnsignedLong(buffer.getInt(44));
            // The fraction counts 1/2^32 s, e.g. 0x80000000 gives 500,000,000 ns; the product fits
            // in a long.
            return Instant.ofEpochSecond(seconds, (fraction * 1_000_000_000L) >>> 32);
        }
    }
}
