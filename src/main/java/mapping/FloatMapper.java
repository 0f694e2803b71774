/*
 * Declares an abstract mapping from a base value and an offset to one float, and keeps the tag
 * each instance was built with.
 */
package mapping;

/** Maps an animated value (with an offset) to another float, e.g. a fraction to a scale. */
public abstract class FloatMapper {
    /** The tag the subclass was created with; may be null. */
    public final Object tag;

    public FloatMapper(Object tag) {
        this.tag = tag;
    }

    public abstract float map(float base, float offset);
}
