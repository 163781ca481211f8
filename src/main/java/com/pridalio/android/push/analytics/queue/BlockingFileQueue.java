package com.pridalio.android.push.analytics.queue;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A concurrent blocking queue that persists using a {@link QueueFile}.
 */
public class BlockingFileQueue<E> extends FileQueue<E> {
    /**
     * One lock guards all file access. offer signals notEmpty, and removals signal notFull.
     */
    private static final String LOG_TAG = "a";

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notFull = lock.newCondition();
    private final Condition notEmpty = lock.newCondition();

    public BlockingFileQueue(QueueFile qf, Serializer<E> serializer) throws IOException {
        super(qf, serializer);
    }

    // Always call while holding the lock and the lock has been acquired.
    private boolean offerUnlocked(E entry) {
        // The value is whatever super.offer returns; it is false when serialization or the write
        // fails.
        boolean wasEmpty = super.offer(entry);
        // This signals even when the offer failed; take re-checks size in a loop.
        notEmpty.signal();  // signal that the queue is now not empty.
        return wasEmpty;
    }

    /**
     * Unlike put, this never waits for space.
     */
    @Override
    public boolean offer(E entry) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return offerUnlocked(entry);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds an entry to this queue, blocking if the queue is full.
     *
     * @throws InterruptedException if interrupted while waiting.
     */
    public void put(E entry) throws InterruptedException {
        final ReentrantLock lock = this.lock;
        // If interrupted while waiting for the lock or for space, put throws InterruptedException
        // and does not add the entry.
        lock.lockInterruptibly();
        try {
            // The entry is serialized once to measure it and again in offerUnlocked to write it.
            int size = sizeOf(entry);
            // This is a loop, not an if, because another put may use the freed space first. An
            // entry needing more bytes than the file can ever free blocks until interrupted.
            while (availableBytes() < size) {
                notFull.await();
            }
            offerUnlocked(entry);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to put", e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeHead() throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            super.removeHead();
            // All waiting puts are woken per removal; each re-checks its own size.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E peek() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves, but does not remove, the head element of the queue, blocking if
     * necessary until an element becomes available.
     *
     * @return the head of this queue
     * @throws InterruptedException if interrupted while waiting.
     */
    public E take() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            // The size is re-checked after each wakeup.
            while (super.size() == 0) {
                notEmpty.await();
            }
            // The head is not removed; callers must call removeHead after handling it. Returns
            // null if the head cannot be deserialized.
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int availableBytes() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return super.availableBytes();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Iterator<E> iterator() {
        // Each next and remove takes the lock separately and hasNext takes none, so a whole
        // iteration is not atomic against other threads.
        return new LockingIterator(super.iterator());
    }

    private final class LockingIterator implements Iterator<E> {
        final Iterator<E> delegate;

        LockingIterator(Iterator<E> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public E next() {
            final ReentrantLock lock = BlockingFileQueue.this.lock;
            lock.lock();
            try {
                return delegate.next();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove() {
            final ReentrantLock lock = BlockingFileQueue.this.lock;
            lock.lock();
            try {
                delegate.remove();
                notFull.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }
}
