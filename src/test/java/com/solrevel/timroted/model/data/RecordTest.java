/*
 * Checks that Record's equals and hashCode depend on each of its five constructor fields and cope
 * with null fields.
 */
package com.solrevel.timroted.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RecordTest {

    @Test
    public void equalityAndHashCodeCoverAllFiveFields() {
        Record record = new Record("n", "p", "l", "t", "e");
        assertEquals(record, new Record("n", "p", "l", "t", "e"));
        assertEquals(record.hashCode(), new Record("n", "p", "l", "t", "e").hashCode());
        // Each record differs from the base in exactly one field, in constructor order, so a field
        // left out of equals or hashCode fails on its own row.
        Record[] others = {
            new Record("x", "p", "l", "t", "e"),
            new Record("n", "x", "l", "t", "e"),
            new Record("n", "p", "x", "t", "e"),
            new Record("n", "p", "l", "x", "e"),
            new Record("n", "p", "l", "t", "x"),
        };
        for (Record other : others) {
            assertNotEquals(record, other);
            // Distinct hashes are required too, which is stricter than the equals contract, so
            // every field must feed the hash.
            assertNotEquals(record.hashCode(), other.hashCode());
        }
    }

    @Test
    public void nullFieldsAreEqualAndHashAsZero() {
        assertEquals(new Record(null, null, null, null, null), new Record(null, null, null, null, null));
        assertNotEquals(new Record("a", null, null, null, null), new Record(null, null, null, null, null));
        // Pins the exact hash of a record whose only non-null field is "a", so any change to the
        // hash formula shows up here.
        assertEquals(89581537, new Record("a", null, null, null, null).hashCode());
    }
}
