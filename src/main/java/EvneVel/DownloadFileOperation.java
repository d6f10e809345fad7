/*
 * Downloads one remote file, found by joining the normalized Path input to the connection's base
 * path, into one of three sinks tried in order: a local file named by LocalPath, a caller-supplied
 * OutputStream, or an in-memory buffer whose bytes come back Base64-encoded in FileData. execute
 * picks the sink and attaches it to the transfer result before connecting. It then downloads and
 * closes or flushes the sink. A download failure is reported through the success and error
 * parameters instead of being thrown.
 */
package EvneVel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadFileOperation extends FileOperationBase {
  private final OperationParameter pathParameter_ = addParameter("Path", "IN", false, true, "string",
    "The full path of the file to download. Relative to the path provided in the URI connection property.");
  
  private final OperationParameter localPathParameter_ = addParameterWithAttributes("LocalPath", "IN", true, false, "string", "The absolute path where the file will be saved.",
    StringUtil.toMap(new String[] { "IsPath", "true" }));
  
  private final OperationParameter outputStreamParameter_ = addParameterWithAttributes("OutputStream", "IN", true, false, "binary",
    "An instance of an output stream where file data is written to. Used only if LocalPath is not set.",
    StringUtil.toMap(new String[] { "StreamOutput", "true" }));
  
  private final OperationParameter fileDataParameter_ = addParameter("FileData", "RESULT_COLUMN", true, true, "string",
    "The file data encoded as BASE64. Returns a value only if LocalPath and OutputStream inputs are empty.");
  
  private final OperationParameter successParameter_ = createSuccessParameter();
  
  private final OperationParameter errorParameter_ = createErrorParameter();
  
  public DownloadFileOperation(ProviderContext parentNotification, ConnectionSettings map) throws QueryException {
    super(parentNotification, map, "DownloadFile",
      "Download a file.");
  } // DownloadFileOperation
  
  @Override
  public void execute(ExecutionRequest e) throws QueryException {
    ExecutionHelper helper = new ExecutionHelper(e, context, this);
    FileTransfer result = ExecutionHelper.createResult(e, context);
    // The relative path is normalized before it is joined to the base path, so the combined URL is
    // built from the cleaned form.
    String path = PathUtil.normalize(helper.getStringValue(pathParameter_));
    String url = PathUtil.combine(result.getBasePath(), path);
    
    RemoteFile connectedFile = new RemoteFile(result.getFileSystem(), url, true);
    DataStream fileStream;
    boolean fileOutput = false;
    ByteArrayOutputStream memFile = null;
    // Sink choice: a non-empty LocalPath wins; otherwise a supplied OutputStream is used; with
    // neither, bytes go to memFile. For example, an empty LocalPath and a null OutputStream select
    // the memory buffer.
    DataStream inputStream = openLocalFile(helper);
    if (inputStream != null) {
      fileStream = inputStream;
      fileOutput = true;
    } else {
      inputStream = openOutputStream(helper);
      if (inputStream != null) {
        fileStream = inputStream;
      } else {
        memFile = new ByteArrayOutputStream();
        fileStream = DataStreams.forOutput(memFile, StreamMode.OUT_STREAM);
      }
    }
    FileConnection conn = null;
    try {
      // The sink is set as the result's output before connect is called.
      result.setOutput(fileStream);
      conn = result.connect();
    } finally {
      // If connect throws, conn stays null and the exception propagates, so a file or buffer
      // stream opened here is closed first; a caller's stream is left open.
      if (conn == null && (fileOutput || memFile != null)) {
        try {
          fileStream.close();
        } catch (IOException ex) {
          this.context.getLogger().log(3,
            Messages.CLOSE_STREAM_FAILED, ex);
        }
      }
    }
    try {
      conn.download(connectedFile);
    } catch (Exception ex) {
      // handleError records the failure in the success and error outputs, and the return skips
      // setting FileData and success; the finally block still closes the connection and sink.
      helper.handleError(successParameter_, errorParameter_, ex);
      return;
    } finally {
      try {
        conn.close();
      } finally {
        // streams opened here are closed, a stream given by the caller is only flushed
        if (fileOutput || memFile != null) {
          try {
            fileStream.close();
          } catch (IOException ex) {
            
            this.context.getLogger().log(3,
              Messages.CLOSE_STREAM_FAILED, ex);
          }
        } else {
          try {
            fileStream.flush();
          } catch (IOException ignore) {
            // nothing to do
          }
        } 
      } 
    } 
    // memFile is non-null only when neither LocalPath nor OutputStream was given.
    if (memFile != null) {
      String fileData = StringUtil.toBase64(memFile.toByteArray());
      helper.setStringValue(fileDataParameter_, fileData);
    } 
    helper.setBooleanValue(this.successParameter_, true);
  }
  
  /**
   * Returns null for an empty LocalPath so the caller moves on to the next sink. Disk access is
   * checked before the file is opened, and a FileNotFoundException is rethrown as a
   * QueryException.
   */
  private DataStream openLocalFile(ExecutionHelper helper) throws QueryException {
    String localPath = helper.getStringValue(localPathParameter_);
    if (StringUtil.isEmpty(localPath)) {
      return null;
    }

    this.context.checkAccess("diskio", getOwner().getName());
    
    try {
      return DataStreams.openFile(localPath, true);
    } catch (FileNotFoundException ex) {
      throw Errors.wrap((Throwable) ex);
    } 
  }
  
  private DataStream openOutputStream(ExecutionHelper helper) throws QueryException {
    Object jObj = helper.getValueObject(outputStreamParameter_);
    // A null value means no stream was given; any object that is not an OutputStream is rejected
    // with an OperationException.
    if (jObj == null)
      return null; 
    if (jObj instanceof OutputStream) {
      return DataStreams.wrapObject(jObj, true);
    }
    throw Errors.wrap(new OperationException(
          "Invalid object provided for output stream!"));
  }
}
