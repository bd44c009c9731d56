package com.obnedor.tools;

import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

/**
 * A subclass of {@link Properties} that tracks whether its data has
 * changed since it was last loaded or stored. Only built to be
 * used for I/O to files.
 */
public class EclipseProperties extends Properties {

  private static final long serialVersionUID = 1L;

  private boolean changed = false;

  /**
   * Starts as the hash of the empty table; any mismatch with the current hash marks the data as
   * changed.
   */
  private int hashOnDisk = hashCode();

  /**
   * @return has any data been added to this object that is suitable
   *    for writing to disk?
   * @see Properties
   */
  public boolean hasChanged() {
    synchronized (IO_LOCK) {
      // Comparing hashes also catches changes made through paths that do not set the flag, such as
      // remove.
      changed |= (hashOnDisk != hashCode());
      return changed;
    }
  }

  /**
   * Like {@link Properties#store(java.io.OutputStream, String)},
   * but unlike the base method, this will only write the contents
   * of this object to the disk if {@linkplain #hasChanged()} returns
   * true.
   * @param   targetFile  - the file to store to.
   * @param   comments    - a comment line to put at the top of the file.
   * @return  true if this object's data was written to disk, false if none
   *    of the data in this object changed since {@linkplain #store} or
   *    {@linkplain #load} were last called, or if the write could not be
   *    verified.
   * @see Properties
   */
  public boolean storeIfChanged(File targetFile, String comments) {
    synchronized (IO_LOCK) {
      changed |= (hashOnDisk != hashCode());
      if (!changed) {
        /* No data has changed since the last I/O call, so don't write anything. */
        return false;
      }

      /* int defines number of times to retry saving to the properties file. */
      int retriesLeft = 10;

      do {
        // Write to file.
        try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
          super.store(outputStream, comments);
        } catch (IOException err2) {
          LOGGER.error("Fault while writing to " + targetFile, err2);
        }
        // Yields between the write and the readback. The file is then reloaded and compared with
        // this object so that a bad write is detected.
        Thread.yield();
        /* We do readbackCheck after writing the save. */
        EclipseProperties checkCopy = new EclipseProperties();
        try (FileInputStream inputStream = new FileInputStream(targetFile)) {
          checkCopy.load(inputStream);
        } catch (Throwable err2) {
          LOGGER.error("Fault while performing readback-check of " + targetFile, err2);
          // A null copy never equals this object, so a failed read counts as a failed attempt and
          // triggers a retry.
          checkCopy = null;
        }

        if (this.equals(checkCopy)) {
          changed = false;
          hashOnDisk = hashCode();
          return true;
        }

      } while (retriesLeft-- > 0);

      /* If we get here, then we failed the write. */
      IOException err = new IOException("Failed to get clean write of properties file " + targetFile);
      LOGGER.error("Possible corruption of properties file " + targetFile + " has occurred.", err);
    }
    return false;
  } // end of storeIfChanged

  /**
   * {@inheritDoc}
   */
  @Override
  public Object setProperty(String key, String value) {
    synchronized (IO_LOCK) {
      return super.setProperty(key, value);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void load(InputStream inStream) throws IOException {
    synchronized (IO_LOCK) {
      super.load(inStream);
      changed = false;
      hashOnDisk = hashCode();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void load(Reader reader) throws IOException {
    synchronized (IO_LOCK) {
      super.load(reader);
      changed = false;
      hashOnDisk = hashCode();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void store(OutputStream out, String comments) throws IOException {
    synchronized (IO_LOCK) {
      super.store(out, comments);
      changed = false;
      hashOnDisk = hashCode();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void store(Writer writer, String comments) throws IOException {
    synchronized (IO_LOCK) {
      super.store(writer, comments);
      changed = false;
      hashOnDisk = hashCode();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Deprecated
  @Override
  public void save(OutputStream out, String comments) {
    synchronized (IO_LOCK) {
      super.save(out, comments);
    }
  }

  /**
   * {@inheritDoc}<br> <br>
   * If the key already holds an equal value (or both are <code>null</code>),
   * nothing is replaced and the flag for data changes is left untouched.
   * Otherwise the value is put and the flag for data changes becomes true.
   *
   * @see Properties
   */
  @Override
  public Object put(Object key, Object value) {
    synchronized (IO_LOCK) {
      // A new key always sets the flag, even when the value is null.
      if (!containsKey(key)) {
        changed = true;
        return super.put(key, value);
      }
      Object old = super.get(key);
      if (old == null && value == null) {
        return null;
      } else if (old != null && value != null && old.equals(value)) {
        return old;
      }
      changed = true;
      return super.put(key, value);
    }
  } // end of put method

  /**
   * {@inheritDoc}
   */
  @Override
  public void putAll(Map<?, ?> t) {
    synchronized (IO_LOCK) {
      super.putAll(t);
      changed |= (hashCode() != hashOnDisk);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clear() {
    synchronized (IO_LOCK) {
      // Clearing an empty table is not counted as a change.
      changed |= (size() != 0);
      super.clear();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object merge(Object key, Object value, BiFunction<? super Object, ? super Object, ?> remappingFunction) {
    Object ret;
    synchronized (IO_LOCK) {
      ret = super.merge(key, value, remappingFunction);
      changed |= (hashCode() != hashOnDisk);
    }
    return ret;
  }

  /**
   * The lock is static, so every instance serializes its I/O and mutations on one monitor.
   */
  private static final Object IO_LOCK = new Object();

  private static final Logger LOGGER = Logger.getLogger(EclipseProperties.class);

} // end of class EclipseProperties
