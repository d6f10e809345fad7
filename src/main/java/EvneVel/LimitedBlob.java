package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A Blob implementation that limits binary value size.
 */
public class LimitedBlob implements Blob {

   /**
    * Caps the bytes readable from the delegate: only those at positions up to limit.
    */
   private int limit;
   private Blob delegate;

   public LimitedBlob(Blob base, int aLimitBytes) {
      delegate = base;
      limit = aLimitBytes;
   }

   public long length() throws SQLException {
      // For example, a 500-byte delegate with limit 100 reports 100.
      return delegate.length() > limit ? limit : delegate.length();
   }

   public byte[] getBytes(long pos, int len) throws SQLException {
      byte[] result;

      // Within the limit the full request is read; otherwise only the bytes up to the limit, and
      // none from past it.
      if (pos - 1 + len <= limit) {
         result = delegate.getBytes(pos, len);
      } else {
         len = (int) Math.max(0, limit - pos + 1);
         result = delegate.getBytes(pos, len);
      }

      return result;
   }

   public InputStream getBinaryStream() throws SQLException {
      // The cast requires the delegate to return a ByteArrayInputStream; other stream types throw
      // ClassCastException.
      return new BoundedInputStream((ByteArrayInputStream) delegate.getBinaryStream(), limit);
   }

   public long position(byte[] bytes, long l) throws SQLException {
      throw SettingsLoader.notSupported("position() is not supported.");
   }

   public long position(Blob blob, long l) throws SQLException {
      throw SettingsLoader.notSupported("position() is not supported.");
   }

   public int setBytes(long l, byte[] bytes) throws SQLException {
      throw SettingsLoader.notSupported("setBytes() is not supported.");
   }

   public int setBytes(long l, byte[] bytes, int i, int i1) throws SQLException {
      throw SettingsLoader.notSupported("setBytes() is not supported.");
   }

   public OutputStream setBinaryStream(long l) throws SQLException {
      throw SettingsLoader.notSupported("setBinaryStream() is not supported.");
   }

   public void truncate(long l) throws SQLException {
      // Truncation only lowers or raises the cap; the delegate itself is unchanged.
      limit = (int)l;
   }

   public void free() throws SQLException {
   }

   public InputStream getBinaryStream(long l, long l1) throws SQLException {
      return new BoundedInputStream((ByteArrayInputStream)delegate.getBinaryStream(l, l1), (int) Math.max(0, limit - l + 1));
   }
}
