/*
 * Immutable wrapper for a double whose equality and hash both follow Double semantics.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fixednumber;

/**
 * A fixed substitution number, compared by value.
 */
public final class FixedNumber
{
    private final double value;

    public FixedNumber( double value )
    {
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }

    @Override
    public boolean equals( Object o )
    {
        // Double.compare makes NaN equal to itself and makes 0.0 differ from -0.0, which matches
        // Double.hashCode.
        return o instanceof FixedNumber && Double.compare( ((FixedNumber) o).value, value ) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode( value );
    }
}
