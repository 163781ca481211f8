package com.pridalio.android.push.analytics.queue;

import com.pridalio.android.push.PushLog;

import java.io.IOException;
import java.util.Iterator;

/**
 * A simple FIFO queue that serializes objects using a {@link QueueFile}.
 */
public class FileQueue<E> implements Iterable<E> {
    /**
     * This class does no locking of its own; every call goes straight to the QueueFile.
     */
    private static final String LOG_TAG = "b";

    private final QueueFile file;
    private final Serializer<E> serializer;

    /**
     * 생성자
     *
     * @param file       파일
     * @param serializer 시리얼라이저
     * @throws IOException 입출력 오류
     */
    public FileQueue(QueueFile file, Serializer<E> serializer) throws IOException {
        this.file = file;
        this.serializer = serializer;
        // The file is initialized during construction; an IOException aborts creation.
        file.initialize();
    }

    /**
     * 데이터를 파일에 기록한다.
     *
     * @param entry 입력 데이터
     */
    public boolean offer(E entry) {
        try {
            // Returns the result of QueueFile.add. A serialization or write failure is logged and
            // returns false, and the entry is lost.
            return this.file.add(serializer.serialize(entry));
        } catch (IOException e) {
            PushLog.e(LOG_TAG, "Failed to enqueue", e);
        }

        return false;
    }

    /**
     * 파일의 헤드 부분을 제거한다
     *
     * @throws IOException 입출력 오류
     */
    public void removeHead() throws IOException {
        // Removes without reading; pair it with peek to consume the head.
        this.file.remove();
    }

    /**
     * 파일에서 데이터를 읽어 객체로 만들어 반환
     *
     * @return 복원된 객체
     */
    public E peek() {
        try {
            byte[] data = this.file.peek();
            // Missing or empty head data yields null.
            if (data != null && data.length > 0) {
                return serializer.deserialize(data);
            }
        } catch (IOException e) {
            PushLog.e(LOG_TAG, "Failed to peek from queue file", e);
        } catch (ClassNotFoundException e) {
            PushLog.e(LOG_TAG, "Failed to convert object", e);
        }

        return null;
    }

    /**
     * 큐 개수를 반환
     *
     * @return 큐 개수
     */
    public int size() {
        return file.size();
    }

    /**
     * Returns the number of bytes currently left in the file.
     */
    public int availableBytes() {
        return file.remainingBytes();
    }

    /**
     * Returns the number of bytes the serialized entry needs in the file.
     */
    public int sizeOf(E entry) throws IOException {
        // Serializes only to measure the required space; the bytes are not kept.
        return this.file.requiredBytes(serializer.serialize(entry));
    }

    @Override
    public Iterator<E> iterator() {
        return new SerializingIterator(file.iterator());
    }

    /**
     * 시리얼라이저 인터페이스
     */
    public interface Serializer<T> {
        byte[] serialize(T object) throws IOException;

        T deserialize(byte[] bytes) throws IOException, ClassNotFoundException;
    }

    private final class SerializingIterator implements Iterator<E> {

        final Iterator<byte[]> delegate;

        SerializingIterator(Iterator<byte[]> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            byte[] data = delegate.next();
            try {
                return serializer.deserialize(data);
            } catch (IOException e) {
                // Iterator.next cannot declare checked exceptions, so the failure is passed
                // through QueueFile.getSneakyThrowable and thrown from here.
                throw QueueFile.<Error>getSneakyThrowable(e);
            } catch (ClassNotFoundException e) {
                throw QueueFile.<Error>getSneakyThrowable(e);
            }
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }
}
