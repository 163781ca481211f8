package com.pridalio.android.push.analytics.queue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A FIFO queue of byte arrays kept in one file of at most maxBytes. Each entry takes four bytes of
 * length plus its data; the file is rewritten (through a temporary file) on every change, so a
 * crash leaves either the old or the new contents. Not thread safe.
 */
public class QueueFile {
    private static final int LENGTH_BYTES = 4;

    private final File file;
    private final int maxBytes;
    private final boolean discardCorruptFile;
    private final List<byte[]> entries = new ArrayList<>();
    private int usedBytes;
    private int modCount;

    /**
     * @param discardCorruptFile whether a file that cannot be read back starts the queue empty
     *                           (true) or makes initialize throw (false)
     */
    public QueueFile(File file, int maxBytes, boolean discardCorruptFile) {
        this.file = file;
        this.maxBytes = maxBytes;
        this.discardCorruptFile = discardCorruptFile;
    }

    /**
     * Creates the file and its directories if missing, then loads the stored entries.
     */
    public void initialize() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        entries.clear();
        usedBytes = 0;
        if (!file.exists()) {
            write();
            return;
        }
        try {
            load();
        } catch (IOException e) {
            if (!discardCorruptFile) {
                throw e;
            }
            entries.clear();
            usedBytes = 0;
            write();
        }
    }

    private void load() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                if (length < 0 || usedBytes + LENGTH_BYTES + length > maxBytes) {
                    throw new IOException("Corrupt queue file " + file);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                entries.add(data);
                usedBytes += LENGTH_BYTES + length;
            }
        } finally {
            in.close();
        }
    }

    private void write() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(usedBytes);
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] data : entries) {
            out.writeInt(data.length);
            out.write(data);
        }
        out.flush();

        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream fileOut = new FileOutputStream(temp);
        try {
            fileOut.write(bytes.toByteArray());
            fileOut.getFD().sync();
        } finally {
            fileOut.close();
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot replace " + file);
        }
    }

    /**
     * Appends an entry; returns false, leaving the queue as it was, when it does not fit.
     */
    public boolean add(byte[] data) throws IOException {
        int required = requiredBytes(data);
        if (required > remainingBytes()) {
            return false;
        }
        entries.add(data);
        usedBytes += required;
        modCount++;
        try {
            write();
        } catch (IOException e) {
            entries.remove(entries.size() - 1);
            usedBytes -= required;
            throw e;
        }
        return true;
    }

    /**
     * The head entry, or null when the queue is empty.
     */
    public byte[] peek() throws IOException {
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Removes the head entry; does nothing when the queue is empty.
     */
    public void remove() throws IOException {
        if (!entries.isEmpty()) {
            removeAt(0);
        }
    }

    private void removeAt(int index) throws IOException {
        byte[] removed = entries.remove(index);
        usedBytes -= requiredBytes(removed);
        modCount++;
        write();
    }

    public int size() {
        return entries.size();
    }

    public int remainingBytes() {
        return maxBytes - usedBytes;
    }

    public int requiredBytes(byte[] data) {
        return LENGTH_BYTES + data.length;
    }

    /**
     * Iterates from the head; remove() deletes the entry last returned.
     */
    public Iterator<byte[]> iterator() {
        return new Iterator<byte[]>() {
            private int next = 0;
            private int last = -1;
            private int expectedModCount = modCount;

            @Override
            public boolean hasNext() {
                return next < entries.size();
            }

            @Override
            public byte[] next() {
                checkModification();
                if (next >= entries.size()) {
                    throw new NoSuchElementException();
                }
                last = next;
                return entries.get(next++);
            }

            @Override
            public void remove() {
                checkModification();
                if (last < 0) {
                    throw new IllegalStateException();
                }
                try {
                    removeAt(last);
                } catch (IOException e) {
                    throw QueueFile.<Error>getSneakyThrowable(e);
                }
                next = last;
                last = -1;
                expectedModCount = modCount;
            }

            private void checkModification() {
                if (expectedModCount != modCount) {
                    throw new ConcurrentModificationException();
                }
            }
        };
    }

    /**
     * Lets a checked exception pass where the signature allows none: the cast to T is unchecked,
     * so the original exception is what is thrown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> T getSneakyThrowable(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
