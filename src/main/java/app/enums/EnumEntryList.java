/*
 * Exposes an array of enum constants as a read-only list and answers membership and index queries
 * in constant time. It does this by using each constant's ordinal as its index. This relies on the
 * array holding the constants in declaration order, so that entries[e.ordinal()] is e itself.
 */
package app.enums;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;

/**
 * A read-only list backed by an array of enum entries.
 */
public final class EnumEntryList extends AbstractList implements Serializable {
    public final Enum[] entries;

    public EnumEntryList(Enum[] entries) {
        super();
        this.entries = entries;
    }

    @Override
    public final int getSize() {
        return entries.length;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) return false;
        Enum enumElement = (Enum)element;
        Intrinsics.checkNotNullParameter(enumElement, "element");
        int ordinal = enumElement.ordinal();
        Enum[] array = this.entries;
        Intrinsics.checkNotNullParameter(array, "<this>");
        // An element counts only if the slot at its ordinal holds that very constant. A constant
        // of another enum type with ordinal 2 fails the identity test, and an ordinal past the end
        // reads as null, giving false.
        return ((ordinal < 0 || ordinal > array.length - 1) ? null : array[ordinal]) == enumElement;
    }

    @Override
    public final Object get(int index) {
        Enum[] array = this.entries;
        int length = array.length;
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        return array[index];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) return -1;
        Enum enumElement = (Enum)element;
        Intrinsics.checkNotNullParameter(enumElement, "element");
        int ordinal = enumElement.ordinal();
        Enum[] array = this.entries;
        Intrinsics.checkNotNullParameter(array, "<this>");
        // This is the same ordinal-slot test as contains. It returns the ordinal on a match and -1
        // otherwise, without scanning the array.
        return ((ordinal < 0 || ordinal > array.length - 1) ? null : array[ordinal]) == enumElement ? ordinal : -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) return -1;
        Enum enumElement = (Enum)element;
        Intrinsics.checkNotNullParameter(enumElement, "element");
        // The lookup tests only the ordinal slot, so it can find at most one index, and the last
        // index equals the first.
        return indexOf(enumElement);
    }
}
