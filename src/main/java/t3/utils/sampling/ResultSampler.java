package t3.utils.sampling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.utils.document.DocumentSample;

/** Takes up to a number of documents out of a result, at random or the first ones. */
public final class ResultSampler {

    private ResultSampler() {
    }

    public static DocumentSample sample(List<org.bson.Document> documents, boolean random, int max) {
        List<org.bson.Document> copy = new ArrayList<>(documents);
        if (random) {
            Collections.shuffle(copy);
        }
        return new DocumentSample(copy.subList(0, Math.min(max, copy.size())));
    }
}
