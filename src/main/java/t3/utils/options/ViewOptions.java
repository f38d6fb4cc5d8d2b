package t3.utils.options;

import t3.utils.docsview.ValueDisplayMode;

/**
 * How a documents view starts: how many documents it reads per batch, how table values show and
 * whether the details pane is open.
 */
public class ViewOptions {

    private final int batchSize;
    private final ValueDisplayMode valueDisplayMode;
    private final boolean showDetails;

    public ViewOptions(int batchSize, ValueDisplayMode valueDisplayMode, boolean showDetails) {
        this.batchSize = batchSize;
        this.valueDisplayMode = valueDisplayMode;
        this.showDetails = showDetails;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public ValueDisplayMode getValueDisplayMode() {
        return valueDisplayMode;
    }

    public boolean isShowDetails() {
        return showDetails;
    }
}
