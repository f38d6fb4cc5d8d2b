/*
 * Shows an inline progress row (cancel button, indeterminate bar, status label) in a parent
 * composite while connection work runs. Every callback method hands its call to a NullCallback
 * first, which also keeps the log text. startProgress queues one task that builds the row and a
 * second that sets the label text and marks the state as in progress. finishProgress queues a task
 * that tears the row down and resets the state. The state is read and written only inside these
 * queued tasks, so their queue order keeps build, update and teardown in sequence.
 */
package app.utils.connman;

import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;

/**
 * Inline progress indicator with a cancel button and a status label.
 */
public class ProgressPanel implements ConnectionCallback {

	final Composite parentComposite;
	/**
	 * Replaced by each build and disposed by finish; the toolbar and status label live inside it.
	 */
	Composite container;
	private ToolBar toolBar;
	private Label statusLabel;
	/**
	 * Starts IDLE and returns to IDLE after finish; startProgress builds new widgets only when it
	 * is not IN_PROGRESS.
	 */
	private ProgressState state;

	/**
	 * Raw insertion-ordered set, so a listener added twice is kept once.
	 */
	final LinkedHashSet listeners = new LinkedHashSet();
	private final NullCallback delegate = new NullCallback();
	
	public ProgressPanel(Composite parentComposite) {
		this.parentComposite = parentComposite;
		this.state = ProgressState.IDLE;
	}

	@Override
	public String getLog() {
		return delegate.getLog();
	}

	@Override
	public void startProgress(String progressString) {
		// may be called from outside the GUI thread
		delegate.startProgress(progressString);
		// Skips building when a run is already showing, so repeated startProgress calls reuse the
		// widgets and only change the label.
		AsyncUtils.asyncExec(() -> {
			if (AsyncUtils.isDisposed(parentComposite)) {
				return;
			}
			if (state != ProgressState.IN_PROGRESS) {
				buildProgressUi();
			}
		});
		// This task does not check the parent itself; updateStatus checks the container before
		// touching the label.
		AsyncUtils.asyncExec(() -> {
			updateStatus(progressString);
			state = ProgressState.IN_PROGRESS;
		});
	}

	@Override
	public void log(String text, boolean reported, Throwable throwable, boolean error) {
		delegate.log(text, reported, throwable, error);
	}

	@Override
	public void finishProgress() {
		delegate.finishProgress();
		// Disposes the container on the GUI thread and relays out the parent so the row gives its
		// space back. The state is set there too, after the queued tasks of startProgress, so a
		// startProgress that follows rebuilds the widgets.
		AsyncUtils.asyncExec(() -> {
			if (!AsyncUtils.isDisposed(container)) {
				container.dispose();
				parentComposite.layout(true);
			}
			state = ProgressState.IDLE;
		});
	}

	public void addListener(ProgressListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Disposes any previous row, then lays out three columns: the cancel tool item, the bar and
	 * the label that grabs the spare width.
	 */
	private void buildProgressUi() {
		if (!AsyncUtils.isDisposed(container)) {
			container.dispose();
		}
		container = AsyncUtils.createGridComposite(parentComposite, 3, true);
		toolBar = WidgetFactory.TOOLBAR.createToolBar(container);
		toolBar.setLayoutData(GridDataBuilder.create()
				.align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(IconPaths.getImage(IconNames.Cancel));
		item.addSelectionListener(new CancelSelectionListener(this));
		
		Composite progressCompoiste = new Composite(container, SWT.NONE);
		// Width hint 250 pixels; -1 (SWT.DEFAULT) leaves the height at its natural size.
		progressCompoiste.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL,SWT.CENTER).span(1, 1).grab(false, false).hint(250, -1).build());
		progressCompoiste.setLayout(GridLayoutBuilder.create()
				.columns(1).equalWidth(false).margins(0,0).spacing(0,0).margins(0,0,0,0).build());

		ProgressBar bar = new ProgressBar(progressCompoiste, SWT.INDETERMINATE);
		bar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
		
		statusLabel = new Label(container, 0);
		statusLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).span(1, 1).grab(true, false).build());
		parentComposite.layout(true);
	}
	
	/**
	 * Appends an ellipsis, so "Connecting" shows as "Connecting...", then lays the row out again
	 * so the label fits the new text.
	 */
	private void updateStatus(String progressString) {
		if (!AsyncUtils.isDisposed(container)) {
			statusLabel.setText(progressString + "...");
			container.layout(true);
		}
	}

}
