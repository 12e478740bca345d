package com.landarix.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Ring buffer shared by one writer stream and one reader stream under a single lock. When full,
 * new bytes overwrite the oldest ones instead of blocking the writer.
 */
public class ThreadSafeMemoryBackedCircularBuffer implements CircularBuffer {

  private final int maxSize;
  private byte[] storedBuffer;
  private int currentWriteIndex;
  private int currentReadIndex;
  private volatile int size;
  private volatile long total;
  private CircularBufferOutputStream os;
  private CircularBufferInputStream is;
  private volatile boolean closed = false;
  private final Object lock = new Object();

  public ThreadSafeMemoryBackedCircularBuffer(int maxSize) {
    this.maxSize = maxSize;
  }

  @Override
  public void create() throws CircularBufferException {
    // Create the buffer.
    storedBuffer = new byte[maxSize];
    currentWriteIndex = 0;
    currentReadIndex = 0;
    size = 0;
    closed = false;
    os = new CircularBufferOutputStream();
  }

  @Override
  public void release() {
    synchronized (lock) {
      // After release, getOutputStream throws until create() runs again.
      os = null;
      is = null;
    }
  }

  @Override
  public OutputStream getOutputStream() {
    synchronized (lock) {
      if (os == null) {
        throw new IllegalStateException("Call create() before getOutputStream()");
      }
      return os;
    }
  }

  @Override
  public InputStream getInputStream() {
    synchronized (lock) {
      if (is == null) {
        is = new CircularBufferInputStream();
      }
      return is;
    }
  }

  @Override
  public long getMaxSize() {
    return maxSize;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public long getTotal() {
    return total;
  }

  public void clear() {
    synchronized (lock) {
      currentWriteIndex = 0;
      currentReadIndex = 0;
      size = 0;
      // Resets size and contents, but not total or closed.
      Arrays.fill(storedBuffer, (byte) 0);
    }
  }

  private class CircularBufferOutputStream extends OutputStream {

    @Override
    public void write(int b) throws IOException {
      synchronized (lock) {
        int sizeBefore = size;
        storedBuffer[currentWriteIndex] = (byte) b;
        currentWriteIndex++;
        if (currentWriteIndex == maxSize) {
          currentWriteIndex = 0;
        }
        // Only increase the size used if space is available.
        if (size < maxSize) {
          size++;
        }
        total++;
        // Readers only wait when size is 0, so waking them is needed only on the empty to
        // non-empty transition.
        if (sizeBefore == 0 && size > 0) {
          lock.notifyAll();
        }
      }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      synchronized (lock) {
        int sizeBefore = size;
        // Only the newest maxSize bytes of a longer chunk can stay.
        int appendSize = Math.min(len, maxSize);
        off += len - appendSize;
        int spaceLeftUntilEnd = maxSize - currentWriteIndex;
        if (appendSize > spaceLeftUntilEnd) {
          // Write until we reach the end.
          System.arraycopy(b, off, storedBuffer, currentWriteIndex, spaceLeftUntilEnd);
          // Update state and write the rest to the beginning.
          currentWriteIndex = 0;
          System.arraycopy(b, off + spaceLeftUntilEnd, storedBuffer, currentWriteIndex,
              appendSize - spaceLeftUntilEnd);
          // With maxSize 8, write index 6 and len 5, two bytes go to 6..7, three go to 0..2, and
          // the write index ends at 3.
          currentWriteIndex = appendSize - spaceLeftUntilEnd;
          if (currentWriteIndex == maxSize) {
            currentWriteIndex = 0;
          }
        } else {
          System.arraycopy(b, off, storedBuffer, currentWriteIndex, appendSize);
          currentWriteIndex += appendSize;
          if (currentWriteIndex == maxSize) {
            currentWriteIndex = 0;
          }
        }
        // total counts every byte ever written, including overwritten ones, while size is capped
        // at maxSize.
        size += appendSize;
        // Check if we reached the limit for size, if that's the case don't let size increase
        // size should be indicative of the number of bytes that are readable.
        if (size > maxSize) {
          size = maxSize;
        }
        total += len;
        if (sizeBefore == 0 && size > 0) {
          lock.notifyAll();
        }
      }
    }

    @Override
    public void close() throws IOException {
      // closed is volatile and set before taking the lock. The notify wakes blocked readers so
      // they can return -1.
      closed = true;
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }

  private class CircularBufferInputStream extends InputStream {

    public CircularBufferInputStream() {
    }

    @Override
    public int read() throws IOException {
      synchronized (lock) {
        initIfNecessary();
        // Block until more data comes in or we are closed.
        while (size == 0) {
          // Bytes written before close stay readable; -1 comes only once the buffer is drained.
          if (closed) {
            return -1;
          }
          try {
            lock.wait();
          } catch (InterruptedException e) {
            throw new IOException("Read interrupted");
          }
          // If we were notified to dump the loop
          if (closed && size == 0) {
            return -1;
          }
        }

        byte returnedData = storedBuffer[currentReadIndex];
        currentReadIndex++;
        if (currentReadIndex == maxSize) {
          currentReadIndex = 0;
        }
        size--;
        // The mask maps byte 0xFF to 255 so it is not mistaken for end of stream.
        return returnedData & 0xFF;
      }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      synchronized (lock) {
        initIfNecessary();
        // Block until more data comes in or we are closed.
        while (size == 0) {
          if (closed) {
            return -1;
          }
          try {
            lock.wait();
          } catch (InterruptedException e) {
            throw new IOException("Read interrupted");
          }
          // Woken by close with nothing buffered.
          if (closed && size == 0) {
            return -1;
          }
        }
        // Returns whatever is buffered, up to len, without waiting for more.
        int bytesRead = Math.min(len, size);

        int spaceLeftUntilEnd = maxSize - currentReadIndex;
        if (spaceLeftUntilEnd < bytesRead) {
          // Write until we reach the end.
          System.arraycopy(storedBuffer, currentReadIndex, b, off, spaceLeftUntilEnd);
          // Update state and read the rest and write to the destination array
          currentReadIndex = 0;
          System
              .arraycopy(storedBuffer, currentReadIndex, b, off + spaceLeftUntilEnd,
                  bytesRead - spaceLeftUntilEnd);
          currentReadIndex += (bytesRead - spaceLeftUntilEnd);
          if (currentReadIndex == maxSize) {
            currentReadIndex = 0;
          }
        } else {
          System.arraycopy(storedBuffer, currentReadIndex, b, off, bytesRead);
          currentReadIndex += bytesRead;
          if (currentReadIndex == maxSize) {
            currentReadIndex = 0;
          }
        }
        size -= bytesRead;
        return bytesRead;
      }
    }

    /**
     * Init the reader's current index to be the current writer's index. Should only be called if
     * read and write methods are already synchronized.
     */
    private void initIfNecessary() {
      // Initialize the read index to be the current write index if the queue is
      // full.
      if (size >= maxSize) {
        // When full, the writer has overwritten the oldest byte, so it sits at the write index.
        // With maxSize 4 and 6 bytes written, the write index is 2 and reading starts there.
        currentReadIndex = currentWriteIndex;
      }
    }
  }
}
