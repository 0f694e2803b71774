package util;

import kotlin.collections.AbstractList;

/** A read-only list: subclasses give getSize() and get(int); every write throws. */
public abstract class AbstractReadOnlyList<E> extends AbstractList<E> {
}
