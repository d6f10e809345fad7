/*
 * Callback for three kinds of response events: typed text messages, per-record request and
 * response details, and raw payload bytes.
 */
package EvneVel;

public interface ResponseListener {
	void onMessage(int type, String message);

    void onRecord(int code, String eTag, int messageSize, String method, String url, String headers, int responseCode);

    void onPayload(byte[] bytes);
}
