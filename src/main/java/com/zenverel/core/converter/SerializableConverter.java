/*
 * Turns any Serializable value into one line of Base64 text by Java serialization and back, and
 * its static encode and decode are also used by the list converter in the same package. Reading
 * restores whatever object the bytes describe, and the cast to T is unchecked.
 */
package com.zenverel.core.converter;

import android.util.Base64;

import com.zenverel.core.PropertyConverter;
import com.zenverel.core.io.ObjectInputStreamWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores a Serializable value as the Base64 text of its Java serialization. null stays null both ways.
 */
public class SerializableConverter<T> implements PropertyConverter<T, String> {

    @Override
    public String convertToProperty(T value) {
        return value == null ? null : encode(value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convertToValue(String value) {
        // The cast is unchecked, so a stored object of another type fails only where the caller
        // uses it as T.
        return value == null ? null : (T) decode(value);
    }

    static String encode(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the stream's buffered bytes into the array before the array is read.
            out.close();
            // NO_WRAP keeps the text on one line, matching the flag that decode uses.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A value whose object graph holds something not Serializable ends here, since
            // NotSerializableException is an IOException.
            throw new IllegalArgumentException("cannot serialize " + value.getClass().getName(), e);
        }
    }

    static Object decode(String text) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStreamWrap(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot read a stored serialized value", e);
        } finally {
            // in stays null when the stream could not be built, for example on bad Base64 or a
            // broken stream header.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing was written
                }
            }
        }
    }
}
