/*
 * Uploads one file to a path under the connection's base path. The content comes from LocalPath,
 * else from the InputStream parameter, else from InputData text. execute builds the destination,
 * opens the source, uploads through a FileTransfer, and always disconnects afterwards. The source
 * is closed only when it came from LocalPath. Status is set true only after an upload that raised
 * no exception; failures go to handleError.
 */
package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Upload file to destination.
 */
public class UploadFileStep extends AbstractStep {
   // private fields

   private final StepParameter destinationPath = addParameter("DestinationPath", "IN", false, true, "string",
         "The full path where the file should be uploaded to. Relative to the path provided in the URI connection property.");

   /**
    * When this is non-empty, it takes precedence over the other two sources.
    */
   private final StepParameter localPath = addParameterWithOptions("LocalPath", "IN", true, false, "string",
         "The path of the local file to upload.", StringUtil.pairs(new String[] {"IsPath", "true"}));

   /**
    * Used only when LocalPath is empty. The value must be an InputStream instance. A stream
    * supplied here is not closed by this step.
    */
   private final StepParameter inputStream = addParameterWithOptions("InputStream", "IN", true, false, "binary",
         "An instance of an input stream to read the file content from. Used only if LocalPath is not set.",
         StringUtil.pairs(new String[] {"StreamInput", "true"}));

   /**
    * Used only when both LocalPath and InputStream are unset. The text is turned into bytes and
    * read from memory.
    */
   private final StepParameter inputData = addParameter("InputData", "IN", true, false, "string",
         "The data to upload, as text. Used only if LocalPath and InputStream are not set.");

   private final StepParameter statusParam = createStatusParameter();

   private final StepParameter messageParam = createMessageParameter();

   // construction

   public UploadFileStep(StepContainer context, StepNode stepNode) throws QueryException {
      super(context, stepNode, "UploadFile", "Upload file to destination.");
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void execute(OperationContext extContext) throws QueryException {
      ExecutionHelper eh = new ExecutionHelper(extContext, env, this);

      FileConnection taurus = ExecutionHelper.createResult(extContext, env);

      String destPathStr = PathUtil.normalize(eh.getStringValue(destinationPath));
      // The normalized destination is combined with the connection's base path, so it is resolved
      // relative to that base path.
      destPathStr = PathUtil.combine(taurus.getBasePath(), destPathStr);
      FilePath destPath = new FilePath(taurus.getRoot(), destPathStr, true);

      // The source is opened before the transfer. If it fails, the exception propagates and no
      // transfer is opened or disconnected.
      InputStream istream = openSource(eh);
      FileTransfer di = taurus.openTransfer();
      try {
         di.upload(destPath, istream);
      } catch (Exception err) {
         // The failure is reported through the status and message parameters. The return skips
         // setting success, but the finally block still disconnects and closes.
         eh.handleError(statusParam, messageParam, err);
         return;
      } finally {
         try {
            // The nested finally runs the close step even when disconnect throws.
            di.disconnect();
         } finally {
            // only streams opened here from a local file are closed
            boolean close = !StringUtil.isEmpty(eh.getStringValue(localPath));

            if (close) {
               try {
                  istream.close();
               } catch (IOException e) {
                  // A failed close is logged, not thrown, so an upload that succeeded still
                  // reports success.
                  taurus.getLogger().log(3, LogMessages.CLOSE_FAILED, e);
               }
            }
         }
      }

      eh.setBooleanValue(statusParam, true);
   }

   /**
    * Opens the first source that is set, in the order LocalPath, InputStream, InputData. Throws
    * when none gives content.
    */
   private InputStream openSource(ExecutionHelper eh) throws QueryException {
      InputStream istream = null;
      String lpath = eh.getStringValue(localPath);

      if (!StringUtil.isEmpty(lpath)) {
         env.trackUsage("diskio", getDescriptor().getName());
         try {
            istream = new FileInputStream(lpath);
         } catch (FileNotFoundException e) {
            // A missing local file becomes the step's own error type.
            throw Errors.wrap((Throwable) e);
         }
      } else {
         Object o = eh.getValueObject(inputStream);
         if (o != null) {
            if (o instanceof InputStream) {
               istream = (InputStream) o;
            } else {
               // A non-stream object in InputStream is rejected rather than converted.
               throw Errors.wrap(new ProviderException("Invalid object provided for input stream!"));
            }
         } else {
            byte[] buf = StringUtil.toBytes(eh.getStringValue(inputData));
            if (buf != null) {
               istream = new ByteArrayInputStream(buf);
            } else {
               // Reached when InputData converts to null bytes, meaning no source gave content.
               throw Errors.wrap(new ProviderException.Builder().message("Either LocalPath, InputStream or InputData must be provided!").code(393219).category(ErrorCategory.SQL).build());
            }
         }
      }
      return istream;
   }
}
