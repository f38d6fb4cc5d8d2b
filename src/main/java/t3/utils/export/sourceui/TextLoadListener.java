package t3.utils.export.sourceui;

import t3.utils.documents.loading.events.LoadCallback;
import t3.utils.documents.loading.events.LoadResult;
import t3.utils.documents.loading.loaders.TextLoader;
import t3.utils.swt.AsyncUtils;

/**
 * Puts loader results into the preview text on the UI thread and then stops the loading indicator.
 */
class TextLoadListener implements LoadCallback {

	final TextLoader source;
	final DataMaskingExportTab page;

	TextLoadListener(DataMaskingExportTab page, TextLoader source) {
		this.page = page;
		this.source = source;
	}

	@Override
	public void onResult(LoadResult result) {
		AsyncUtils.runAsync(() -> {
			// The page may be disposed before this async task runs. Skip it then, because touching
			// the widgets would throw.
			if (AsyncUtils.isDisposed(page.previewText)) {
				return;
			}
			page.previewText.setText(page.formatPreview(source.getNodes()));
			page.loadingIndicator.setVisible(false);
			page.loadingIndicator.stop();
		});
	}

	@Override
	public void onClear(LoadResult result) {
		AsyncUtils.runAsync(() -> {
			if (AsyncUtils.isDisposed(page.previewText)) {
				return;
			}
			page.previewText.setText("");
			page.loadingIndicator.setVisible(false);
			page.loadingIndicator.stop();
		});
	}

	@Override
	public void onFailure(LoadResult result, Throwable error) {
		AsyncUtils.runAsync(() -> {
			if (AsyncUtils.isDisposed(page.previewText)) {
				return;
			}
			// Shows the error message in the preview area instead of the documents.
			page.previewText.setText(error.getMessage());
			page.loadingIndicator.setVisible(false);
			page.loadingIndicator.stop();
		});
	}
}
