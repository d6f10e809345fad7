package EvneVel;

/**
 * Interface for listeners waiting for chunk events.
 *
 */
public interface ChunkListener extends BaseListener {

  /**
   *Triggers a notification from an eChunk event with details about a
   * chunk received from the server.
   *
   * @param chunksLeft int
   * @param totalChunks int
   * @param finalChunk boolean[]
   */
  public void onChunk(int chunksLeft, int totalChunks,boolean[] finalChunk);

}
