/*
 * Polls a server status document on a background thread every two seconds and adds a table row,
 * newest on top, for each sample after the first. The worker thread only fetches. addRow runs on
 * the UI thread through AsyncUtils and keeps the previous sample in last, so each row holds
 * counter differences divided by the seconds between the two localTime values.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import mongo.utils.NamedThread;
import t3.utils.swt.AsyncUtils;

/**
 * Server Status Charts: every two seconds the operation counters, connections and network
 * traffic are read from serverStatus and added as a row, newest first, with the operations per
 * second since the row before.
 */
class ServerStatusChart extends Composite {

    /**
     * The order matches columns 1 to 6 of the header, since addRow writes OPS[i] into row[i + 1].
     */
    private static final String[] OPS = {"insert", "query", "update", "delete", "getmore", "command"};
    private static final long INTERVAL_MS = 2000;

    private final Supplier<Document> serverStatus;
    private final Table table;
    /**
     * The previous sample, which stays null until the first sample arrives, so that first sample
     * adds no row.
     */
    private Document last;

    ServerStatusChart(Composite parent, Supplier<Document> serverStatus) {
        super(parent, SWT.NONE);
        this.serverStatus = serverStatus;
        setLayout(new FillLayout());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        // There are ten headers, one for each slot of the row array that addRow builds: time, six
        // operation rates, connections and two byte rates.
        String[] headers = {"Time", "insert/s", "query/s", "update/s", "delete/s", "getmore/s", "command/s",
            "connections", "bytes in/s", "bytes out/s"};
        for (String h : headers) {
            TableColumn c = new TableColumn(table, SWT.RIGHT);
            c.setText(h);
            c.setWidth(90);
        }
    }

    void start() {
        new NamedThread(() -> {
            while (!isDisposed()) {
                try {
                    Document status = serverStatus.get();
                    AsyncUtils.asyncExec(this, () -> addRow(status));
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // Any failure other than an interruption, such as a failed status fetch, skips
                    // this sample and waits one interval before trying again.
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "ServerStatusChart").start();
    }

    private void addRow(Document status) {
        if (last != null) {
            // The gap is floored at one millisecond, so a repeated or backwards localTime cannot
            // divide by zero; for example, samples 2000 ms apart give 2.0 seconds.
            double seconds = Math.max(0.001, (status.getDate("localTime").getTime() - last.getDate("localTime").getTime()) / 1000.0);
            String[] row = new String[10];
            row[0] = String.valueOf(status.getDate("localTime"));
            for (int i = 0; i < OPS.length; i++) {
                row[i + 1] = rate(status, last, "opcounters", OPS[i], seconds);
            }
            // Current connections are shown as read from the sample, not as a rate.
            row[7] = String.valueOf(((Document) status.get("connections")).get("current"));
            row[8] = rate(status, last, "network", "bytesIn", seconds);
            row[9] = rate(status, last, "network", "bytesOut", seconds);
            new TableItem(table, SWT.NONE, 0).setText(row);
        }
        last = status;
    }

    /**
     * For example, an insert count of 1500 now and 1300 before, over 2.0 seconds, gives "100.0" in
     * the default locale's format; a missing section or key throws NullPointerException.
     */
    private static String rate(Document now, Document before, String section, String key, double seconds) {
        double a = ((Number) ((Document) now.get(section)).get(key)).doubleValue();
        double b = ((Number) ((Document) before.get(section)).get(key)).doubleValue();
        return String.format("%.1f", (a - b) / seconds);
    }
}
