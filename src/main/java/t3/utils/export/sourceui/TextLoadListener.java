package t3.utils.export.sourceui;

import java.util.ArrayList;
import java.util.List;

import t3.utils.document.Document;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.swt.AsyncUtils;

/**
 * The end of the masked preview: collects the documents the masking step passes on and, when
 * they are all written, puts them into the preview text on the UI thread and stops the loading
 * indicator. {@link #fail(Throwable)} shows an error message instead.
 */
class TextLoadListener implements DocumentSink {

	final DataMaskingExportTab page;
	private final List<Document> documents = new ArrayList<>();

	TextLoadListener(DataMaskingExportTab page) {
		this.page = page;
	}

	@Override
	public void start() {
		documents.clear();
	}

	@Override
	public void write(Document document, WriteOptions opts) {
		documents.add(document);
	}

	@Override
	public void finish(WriteOptions opts) {
		List<Document> result = new ArrayList<>(documents);
		show(() -> page.formatPreview(result));
	}

	@Override
	public void close() {
	}

	/** Shows the error message in the preview area instead of the documents. */
	void fail(Throwable error) {
		show(() -> error.getMessage() == null ? error.toString() : error.getMessage());
	}

	private void show(java.util.function.Supplier<String> text) {
		AsyncUtils.asyncExec(() -> {
			// The page may be disposed before this async task runs. Skip it then, because
			// touching the widgets would throw.
			if (AsyncUtils.isDisposed(page.previewText)) {
				return;
			}
			String value = text.get();
			page.previewText.setText(value == null ? "" : value);
			page.spinner.stop();
		});
	}
}
