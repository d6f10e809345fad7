package EvneVel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/** Decodes a MIME/Base64 encoded output stream
  * into a file.
  */
public class MimePartWriter extends OutputStream
{
   /**
    * Before decoding, the buffer holds at most 65536 raw bytes, and each flush decodes them as one
    * chunk.
    */
   private OutputStream fileSink = null;
   private OutputStream bodySink = null;
   private int bufferPos = 0;
   private byte[] buffer = new byte[65536];

   private String  contentType = "";
   private String  savedPath = "";
   private String  originalName = "";

   private Base64Decoder base64Encoder = null;
   private QuotedPrintableDecoder quotedPrintableEncoder = null;

   private byte[] collectedBytes = new byte[0];

   private boolean rawMode = false;
   
   /** Creates a writer for one MIME body part.
     * @param directory directory of the output file.
     * @param headers the headers for the current body part.
     * @param writer notified about the part before any data is written.
     * @param firstChanceHeaders the headers of the first part, searched for a filename.
     */
   public MimePartWriter(
      String directory, String headers, boolean enableQuotedPrintable, 
      OutputStream rawOutput, OutputStream defaultOutput,
      MessageWriter writer, String firstChanceHeaders, int filenameBehavior)
   {
      fileSink = rawOutput;
      Vector headerVector = new Vector();
      HeaderParser.parse(headerVector, headers);

      // Parts with other encodings, and quoted-printable when not enabled, are written through
      // undecoded.
      String encoding = HeaderUtil.getHeader(headerVector, "Content-Transfer-Encoding").toLowerCase();
      if (encoding.equals("base64"))
      {
        base64Encoder = new Base64Decoder();
      }
      else if (enableQuotedPrintable && encoding.equals("quoted-printable"))
      {
        quotedPrintableEncoder = new QuotedPrintableDecoder();
      }

      contentType = HeaderUtil.getHeader(headerVector, "Content-Type");

      int extNumber = 0;
      boolean sanitizeOccured = false;
      boolean isDuplicate = false;

      String filename = getFilename(HeaderUtil.getHeader(headerVector, "Content-Disposition"));
      boolean filenameMissing = TextUtil.isEmpty(filename);

      // If there was no filename specified in the Content-Disposition, then check the Content-Type
      if (filenameMissing &&
        (filenameBehavior == 2 ||
        filenameBehavior == -1))
      {
        try
        {
            filename = getFilename(HeaderUtil.getHeader(headerVector, "Content-Type"));
            if (TextUtil.isEmpty(filename))
            {
                filename = getHeaderParam(HeaderUtil.getHeader(headerVector, "Content-Type"), "name");
            }

            filenameMissing = TextUtil.isEmpty(filename);
        }
        catch (Throwable exception)
        {
        }
      }

      // Maybe search the first part for a filename.  It will be used if there is no filename in this part.
      if (filenameMissing && !TextUtil.isEmpty(firstChanceHeaders) &&
          (filenameBehavior == 1
          || filenameBehavior == -1))
      {
        try
        {
            // These are the headers from the first part of the message.
            Vector firstChanceHeaderVector = new Vector();
            HeaderParser.parse(firstChanceHeaderVector, firstChanceHeaders);

            filename = getFilename(HeaderUtil.getHeader(firstChanceHeaderVector, "Content-Disposition"));
            if (TextUtil.isEmpty(filename))
            {
                filename = getHeaderParam(HeaderUtil.getHeader(firstChanceHeaderVector, "Content-Type"), "name");
            }

            filenameMissing = TextUtil.isEmpty(filename);
        }
        catch (Throwable exception)
        {
        }
      }

      String origFilename = filename;
      filename = sanitizeFilename(filename);

      // Check if the filename was sanitized if there was one.
      if (!filenameMissing)
      {
        // The sanitize flag is reported only when a name was actually found.
        sanitizeOccured = !origFilename.equals(filename);
      }

      
      if (directory.length() > 0)
      {
        File f = new File(directory);
        f.mkdirs();
      }
      
      String extension = "";
      String nameOfFile = "";
      String fullpath = ""; 

      if (contentType.toLowerCase().indexOf("x12") > -1)
         extension = ".x12";
      else if (contentType.toLowerCase().indexOf("edifact") > -1)
         extension  = ".edifact";
      else if (contentType.toLowerCase().indexOf("xml") > -1)
         extension = ".xml";
      else
         extension = ".edi";


      // Everything from the first dot becomes the extension, so "a.b.xml" is stored as "a" with
      // ".b.xml". Without a name, a timestamp is used along with the extension derived from the
      // content type.
      if (filename != null && !filename.equals(""))
      {
        int dotPos = 0;
        //lop off the extension if ther is one
        if ((dotPos = filename.indexOf(".")) != -1)
        {
           nameOfFile = FileUtil.combine(directory,filename.substring(0,dotPos));
           extension = filename.substring(dotPos);
        }
        else
        {
           nameOfFile = FileUtil.combine(directory, filename);
           extension = "";
        }
      }
      else
      {
        nameOfFile = FileUtil.combine(directory,DateUtil.formatNow("yyyy-MM-dd-HH-mm-ss-SSS"));
      }
        
      // Note, originalName will contain the sanitized filename.
      originalName = filename;
      // Fixup AS2 certificate exchange  messages.
      if (contentType.toLowerCase().indexOf("application/ediint-cert-exchange+xml") > -1)
      {
         originalName = "";
         directory = "";
         writer = null; // We should not use this writer if we are processing certificates
         defaultOutput = null; // We don't want to write out the file either.
      }
      if (defaultOutput != null)
      {
        bodySink = defaultOutput;
      }
      else if (!directory.equals(""))
      {
        try
        {
            savedPath = uniqueFile(nameOfFile, extension);
            // A duplicate is reported when uniqueFile had to add a numeric suffix.
            isDuplicate = !savedPath.equals(nameOfFile + extension);
            bodySink = new FileOutputStream(savedPath);
        }
        catch (Exception exc)
        {
            throw new MimeException(304, MimeException.describe(exc));
        }
      }
      else
      {
        // We need to save the bytes somewhere.  If we don't have a file, then we'll
        // use the memory buffer.
        bodySink = new ByteArrayOutputStream();
      }

      try
      {
          // The file is created before startPart runs, so if startPart rejects the part, the
          // stream is closed and the new file is removed before the error is rethrown.
          if (writer != null && writer instanceof MessagePartWriter)
          {
              ((MessagePartWriter)writer).startPart(originalName, contentType, filenameMissing, sanitizeOccured, isDuplicate);
           }
      }
      catch (MimeException exc)
      {
          try { bodySink.close(); } catch (IOException e) { }

          try
          {
              // Make sure the file gets cleaned up if the size was too big.
              if (!TextUtil.isEmpty(savedPath))
              {
                  File f = new File(savedPath);
                  if (f.exists())
                  {
                      f.delete();
                  }
              }
          }
          catch (Exception e) { }

          throw exc;
      }
   }

    public void setRawMode(boolean rawMode)
    {
        this.rawMode = rawMode;
    }
   /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#write(int)
     */
   @Override
   public void write(int b) throws IOException
   {
      if (bufferPos >= buffer.length)
         flushBuffer();
      buffer[bufferPos++] = (byte) b;
   }

   /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#write(byte[])
     */
   @Override
   public void write(byte[] b) throws IOException
   {
      write(b, 0, b.length);
   }

   /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#write(byte[], int, int)
     */
   @Override
   public void write(byte[] b, int off, int len) throws IOException
   {
      for (int i = 0; i < len;)
      {
         if (bufferPos >= buffer.length)
            flushBuffer();
         int l = Math.min(buffer.length - bufferPos, len - i);
         System.arraycopy(b, off, buffer, bufferPos, l);
         bufferPos += l;
         off += l;
         i += l;
      }
   }

   /**
    * Outside raw mode, fileSink gets the undecoded bytes while bodySink gets the decoded bytes.
    */
   private void flushBuffer() throws IOException
   {
       byte[] out = null;
       int len = 0;

       if (base64Encoder != null)
       {
           out = base64Encoder.decode(buffer, 0, bufferPos);
           len = out.length;
       }
       else if (quotedPrintableEncoder != null)
       {
           out = quotedPrintableEncoder.decode(buffer, 0, bufferPos);
           len = out.length;
       }
       else
       {
           out = buffer;
           len = bufferPos;
       }
       
      if (fileSink != null)
      {
          if (rawMode) fileSink.write(out, 0, len);
          else fileSink.write(buffer, 0, bufferPos);
      }

      bodySink.write(out, 0, len);
      bufferPos = 0;
   }

   /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#flush()
     */
   @Override
   public void flush() throws IOException
   {
      flushBuffer();
      if (fileSink != null)
        fileSink.flush();
        
      bodySink.flush();
   }

   /*
     * (non-Javadoc)
     *
     * @see java.io.OutputStream#close()
     */
   @Override
   public void close() throws IOException
   {
      // A flush error on close is rethrown once the streams have been closed.
      Exception flushError = null;
      try {flush();} catch (Exception exp) {flushError = exp;}

      if (bodySink instanceof ByteArrayOutputStream)
      {
        // In memory mode, the decoded body is kept here once the stream closes.
        collectedBytes = ((ByteArrayOutputStream)bodySink).toByteArray();
      }

      if (fileSink != null)
        fileSink.close();
        
      bodySink.close();

      if (flushError instanceof IOException)
        throw (IOException) flushError;
      if (flushError != null)
        throw (RuntimeException) flushError;
   }


   private String getFilename(String contentDisposition)
   {
       return getHeaderParam(contentDisposition, "filename");
   }

   private String getHeaderParam(String multipartHeader, String paramName)
   {
       String parmLine = multipartHeader;

       // find the first ;
       int delimPos = parmLine.indexOf(";");
       // A semicolon at index zero is not skipped, so the whole header gets parsed as parameters.
       if (delimPos > 0)
       {
          parmLine = parmLine.substring(delimPos + 1); // skip the ;
       }

       return ParamParser.getValue(ParamParser.parse(parmLine), paramName);
   }

    /**
     * Creates a new file with the given name, or with a "-duplicate-N" suffix
     * if that name is taken, and returns its path.
     */
    private String uniqueFile(String filename, String extension) throws IOException
    {
        String path = null;

        String computedPath = filename + extension;

        // If the file doesn't exist, then we're fine.
         File file = new File(computedPath);
         // createNewFile reserves the name, so two writers cannot both claim the same path. For
         // example, if "x.edi" exists, the next try is "x-duplicate-1.edi".
         if (!file.exists() && file.createNewFile())
         {
            path = computedPath;
         }
         else
         {
             // Create a duplicate name so the file doesn't get overwritten or an error doesn't get thrown.
             for (int i = 1; i <= Integer.MAX_VALUE; i++)
             {
                 path = filename + "-duplicate-" + i + extension;
                 file = new File(path);
                 if (!file.exists() && file.createNewFile())
                 {
                    break;
                 }
             }
         }

        return path;
    }

   /**
    * Strips any directory part and characters not allowed in file names.
    */
   private String sanitizeFilename(String filename)
   {
       TextBuffer output = new TextBuffer();
       output.set(filename);

       // Sanitize the file name.
        int lastPathSep = output.lastIndexOf('\\');
        int lastPathSepUnix = output.lastIndexOf('/');
        // Only the part after the last slash or backslash is kept, which stops the name from
        // pointing into another directory.
        int lastPathSepUnified = lastPathSep > lastPathSepUnix ? lastPathSep : lastPathSepUnix;
        if (lastPathSepUnified >= 0)
        {
            output.removeBefore(lastPathSepUnified + 1);
        }

        output.replaceAll("?", "");
        output.replaceAll("<", "");
        output.replaceAll(">", "");
        output.replaceAll(":", "");
        output.replaceAll("*", "");
        output.replaceAll("|", "");
        output.replaceAll("\"", "");

       return output.getText();
   }

}  //  End class
