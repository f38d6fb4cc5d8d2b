package mongo.utils;

/**
 * A triple whose elements can be changed; Triple makes a fixed copy of it.
 */
public final class MutableTriple {
    /**
     * The fields are public and unsynchronized; callers read and change them directly.
     */
    public Object first;
    public Object second;
    public Object third;

    public MutableTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
