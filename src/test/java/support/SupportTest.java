/*
 * Checks three support helpers under Robolectric: ArrayIterator yields its array once and rejects
 * remove, ByteBufferInputStream reads a wrapped buffer's bytes as unsigned values and reports the
 * end with -1, and a wrapped array equals only a matching raw array.
 */
package support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import support.ArrayIterator;
import support.ArrayWrapper;
import support.ByteBufferInputStream;

/** The support classes. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Test
    public void arrayIteratorGivesEachItemOnceAndCannotRemove() {
        ArrayIterator<String> items = new ArrayIterator<>(new String[] {"a", "b"});
        List<String> seen = new ArrayList<>();
        for (String item : items) {
            seen.add(item);
        }
        // This second pass must add nothing, because the expected list holds each item once, so
        // the iterator stays spent after one pass.
        for (String item : items) {
            seen.add(item);
        }
        assertEquals(List.of("a", "b"), seen);
        try {
            items.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void byteBufferStreamConsumesTheBufferThenEnds() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {(byte) 200, 1, 2, 3});
        ByteBufferInputStream in = new ByteBufferInputStream(buffer);
        // The cast stores 200 as -56, so getting 200 back shows that read() returns the byte
        // unsigned.
        assertEquals(200, in.read());
        byte[] bytes = new byte[5];
        // Four bytes are asked for at offset 1, but only three remain, so 3 comes back and
        // bytes[0] and bytes[4] keep their zeros.
        assertEquals(3, in.read(bytes, 1, 4));
        assertArrayEquals(new byte[] {0, 1, 2, 3, 0}, bytes);
        assertEquals(0, buffer.remaining());
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(bytes, 0, 5));
    }

    @Test
    public void wrappedArrayEqualsOnlyArraysOfTheSameClassLengthAndElements() {
        Object wrapped = ArrayWrapper.wrap(new String[] {"a", null});
        assertTrue(wrapped.equals(new String[] {"a", null}));
        assertFalse(wrapped.equals(new String[] {"a", "b"}));
        assertFalse(wrapped.equals(new String[] {"a"}));
        // Same elements in an Object[] still differ, since the array class must match too.
        assertFalse(wrapped.equals(new Object[] {"a", null}));
        assertFalse(wrapped.equals(null));
        assertTrue(ArrayWrapper.wrap(new int[] {1, 2}).equals(new int[] {1, 2}));
    }
}
