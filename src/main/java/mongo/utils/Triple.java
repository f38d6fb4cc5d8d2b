/*
 * Immutable holder of three values with value-based equality, a hash built from the same three
 * fields, and a lexicographic ordering that compares first, then second, then third, with null
 * placed before any non-null value.
 */
package mongo.utils;

import java.util.Objects;

/**
 * A triple consisting of three elements.
 *
 */
public final class Triple
implements Comparable
{
  /**
   * First element.
   */
  public final Object first;

  /**
   * Second element.
   */
  public final Object second;

  /**
   * Third element.
   */
  public final Object third;

  public Triple(Object left, Object middle, Object right)
  {
    first = left;
    second = middle;
    third = right;
  }

  /**
   * Copies the three references of a MutableTriple; later reassignment of its fields does not
   * affect this triple.
   */
  public Triple(MutableTriple other)
  {
    this(other.first, other.second, other.third);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj instanceof Triple) {
      final Triple other = (Triple) obj;
      return Objects.equals(first, other.first) && Objects.equals(second, other.second)
          && Objects.equals(third, other.third);
    }
    return false;
  }

  /**
   * Obtain a suitable hash code for this triple.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(first, second, third);
  }

  @Override
  public String toString()
  {
    return "ImmutableTriple{first=" + first + ", second=" + second + ", third=" + third + "}";
  }

  /**
   * A null other sorts before this triple. Example: (1, null, a) against (1, 2, b) gives 0 for the
   * firsts, then -1 because a null second comes first.
   */
  public int compareToTriple(Triple other)
  {
    if (other==null)
      return 1;
    int c = compare(first, other.first);
    if (c!=0)
      return c;
    c = compare(second, other.second);
    if (c!=0)
      return c;
    return compare(third, other.third);
  }

  /**
   * Compare two values using their natural ordering; null is first.
   */
  private final int compare(Object left, Object right)
  {
    if (left==right)
      return 0;
    if (left==null)
      return -1;
    if (right==null)
      return 1;
    // Non-null values must be mutually Comparable, otherwise a ClassCastException is thrown.
    return ((Comparable)left).compareTo(right);
  }

  @Override
  public int compareTo(Object other)
  {
    // Throws ClassCastException when other is not a Triple.
    return compareToTriple((Triple)other);
  }
}
