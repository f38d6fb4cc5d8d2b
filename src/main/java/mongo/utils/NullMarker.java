package mongo.utils;

/**
 * A marker that equals null and itself, and no other instance.
 */
final class NullMarker {

    @Override
    public boolean equals(Object obj)
    {
        // Equal to null so that the marker matches a field whose value is null
        if (obj == null)
        {
            return true;
        }
        else if (!(obj instanceof NullMarker))
        {
            return false;
        }
        else
        {
            return obj == this;
        }
    }

    @Override
    public String toString()
    {
        return "null";
    }
}
