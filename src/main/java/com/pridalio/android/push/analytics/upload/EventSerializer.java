/*
 * Converts AnalyticsEvent objects to and from byte arrays with standard Java object serialization,
 * so FileQueue can store them as raw entries. BlockingFileQueue.put serializes each event twice,
 * once in sizeOf to measure the needed bytes and once in offer to write it.
 */
package com.pridalio.android.push.analytics.upload;

import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.FileQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements FileQueue.Serializer<AnalyticsEvent> {

    @Override
    public AnalyticsEvent deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        return deserializeEvent(bytes);
    }

    @Override
    public byte[] serialize(AnalyticsEvent value) throws IOException {
        return serializeEvent(value);
    }

    public byte[] serializeEvent(AnalyticsEvent event) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The stream writes its header before the object, so every entry starts with that header
        // and its size includes it.
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(event);
        return byteArrayOutputStream.toByteArray();
    }

    public AnalyticsEvent deserializeEvent(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        // readObject throws ClassNotFoundException when the stored class cannot be resolved;
        // FileQueue.peek logs that and returns null. A stream holding another type fails the cast.
        return (AnalyticsEvent) objectInputStream.readObject();
    }
}
