/*
 * Walks an array from index 0 upward, returning one element per next() call. iterator() returns
 * the same object and the index is never reset, so it can feed only one for-each loop.
 */
package support;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T>, Iterable<T> {
    private final T[] items;
    private int index;

    public ArrayIterator(T[] items) {
        this.items = items;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.items.length;
    }

    @Override
    public Iterator<T> iterator() {
        return this;
    }

    @Override
    public T next() {
        if (this.index >= this.items.length) {
            throw new NoSuchElementException();
        } else {
            int current = this.index;
            this.index = current + 1;
            return this.items[current];
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
