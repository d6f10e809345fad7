package EvneVel;

public interface ProgressListener {

   /**
    * Receives a completion percentage with a message describing the current stage.
    */
   public void reportProgress(int percentageComplete, String message);

   /**
    * Receives the progress of a transfer: its direction, the percentage done (-1 when the size is
    * unknown), and a flag to set to stop it.
    */
   public void onProgress(int direction, int percentDone, boolean[] cancel);

   /**
    * Receives the end of an item's transfer: its direction, name and target, the bytes copied,
    * when it started and finished, and the error that ended it (null when it completed).
    */
   public void onTransfer(int direction, String name, String target, long bytes, String started, String finished, String error);

   /**
    * Receives the headers of a request before it is sent, one "Name: value" line each.
    */
   public void onRequest(String headers);

   /**
    * Takes the data received so far as written.
    */
   public void flush();

   /**
    * Ends the transfers: the data received is written out.
    */
   public void close();

}