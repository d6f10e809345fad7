package EvneVel;

public interface ProgressListener {

   /**
    * Receives a completion percentage with a message describing the current stage.
    */
   public void reportProgress(int percentageComplete, String message);

}
