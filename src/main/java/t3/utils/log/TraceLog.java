/*
 * Writes trace log lines that carry the current time and the milliseconds since the same thread's
 * previous trace call. Each line also gives the thread name and id, the formatted message and the
 * chain of callers. Per-thread last-call times live in a static map shared by all threads, guarded
 * by synchronizing on it. Helpers format stack traces as caller chains and label objects by class
 * name and identity hash.
 */
package t3.utils.log;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class TraceLog {

	private static Map<Long, Instant> lastCallTimes = new HashMap<>();

	public static void trace(String format, Object... args) {
		Long threadId = Thread.currentThread().getId();
		Instant now = Instant.now();

		Instant last;
		synchronized (lastCallTimes) {
			// The first call on a thread defaults to now, so it shows "+0000ms".
			last = lastCallTimes.getOrDefault(threadId, now);
			lastCallTimes.put(threadId, now);
		}

		// E.g. a 2500 ms gap prints "+2500ms", and thread id 12345 prints as ":345", while id 7
		// prints as ":007".
		String full = String.format("%s +%04dms [%s:%03d] %s -- ",
				Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(),
				Duration.between(last, now).toMillis(),
				Thread.currentThread().getName(),
				threadId % 1000,
				String.format(format, args));

		// trace[0] is this method's own frame, so passing it as self starts the chain at trace's
		// caller.
		StackTraceElement[] trace = new RuntimeException().getStackTrace();
		full += formatStackTrace(trace, trace[0]);
		Logger.trace(full);
	}

	// Lists the callers that follow the given element (or the whole trace when it is null)
	public static String formatStackTrace(StackTraceElement[] trace, StackTraceElement self) {
		int pos = 0;
		if (self != null) {
			// self must occur in trace; otherwise the scan runs past the end and throws
			// ArrayIndexOutOfBoundsException.
			while (!trace[pos].equals(self))
				pos++;
			// Skips self.
			pos++;
		}

		String result = "";

		for (; pos < trace.length; pos++)
			result += " <- " + trace[pos].getMethodName()
					+ "() in " + trace[pos].getFileName()
					+ ":" + trace[pos].getLineNumber();

		// Drops the leading " <- "; empty when there are no callers left to list.
		return result.isEmpty() ? result : result.substring(4);
	}

	public static String stackTraceOf(Exception ex) {
		return formatStackTrace(ex.getStackTrace(), null);
	}

	public static String currentStackTrace() {
		StackTraceElement[] trace = new RuntimeException().getStackTrace();
		// trace[0] is this method's frame, so the result starts with whoever called
		// currentStackTrace.
		return formatStackTrace(trace, trace[0]);
	}

	public static String describeObject(Object object) {
		// The identity hash is cut to its low 16 bits, e.g. 0x12345 becomes "Foo@2345".
		return String.format("%s@%04X", object.getClass().getSimpleName(), System.identityHashCode(object) % 65536);
	}
}
