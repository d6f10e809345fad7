package EvneVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request and gives its answer as text; a refusal is the ConnectorException HttpTransfer
 * throws.
 */
public class HttpExecutor
{
    /**
     * Sends the request with the method (GET, POST, PUT, ...).
     */
    public String execute(HttpTransfer transfer, String method) throws QueryException
    {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        transfer.setListener(new TransferSink(new TransferContext(answer), null));
        // A refused request throws here, before any text is returned.
        transfer.send(method);
        // The answer is decoded as UTF-8, whatever charset the server declares.
        return answer.toString(StandardCharsets.UTF_8);
    }
}
