/*
 * Checks that a SerialPair keeps both of its values through Java object serialization. The pair is
 * written to an in-memory byte array and read back with an ObjectInputStream.
 */
package com.norvario.core.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SerialPairTest {

    @Test
    public void aPairComesBackWholeFromSerializing() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SerialPair<>("title", "News"));
        SerialPair<?, ?> back = (SerialPair<?, ?>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Joining first and second with "=" checks both fields in one assertion, and a lost or
        // swapped field breaks "title=News".
        assertEquals("title=News", back.first + "=" + back.second);
    }
}
