/*
 * Sends one HttpRequest through java.net.http and streams a successful answer to a
 * ResponseListener. send builds the request from the HttpRequest's URL, timeout and header lines,
 * and attaches either the string body or a multipart form of the added variables. It then picks a
 * client: the shared one, or one built for this call from the SSL certificate settings. The status
 * line is kept for getResponse and the exchange is logged. A status outside 2xx becomes a
 * ConnectorException, and a 2xx body is read in 64 KiB chunks and checked against the transfer
 * limit. The body and form variables must be set before send, which reads them as they stand at
 * that moment.
 */
package EvneVel;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;
import java.util.Vector;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * The exchange of an HttpRequest over java.net.http: sends it with a method, a body or multipart
 * form variables, hands the answer's data to the listener (an answer above the request's transfer limit is
 * an error), logs
 * the exchange, keeps the answer's status line, and throws a ConnectorException with
 * the status, and the error message the request's XPath finds in the answer, when it is refused.
 */
public class HttpTransfer
{
    /**
     * Used when no certificate setting applies; redirects are followed except from https to http.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    private final HttpRequest request;
    private final Vector<NameValuePair> formVariables = new Vector<NameValuePair>();
    private ProgressListener listener;
    private String body;
    private String response;

    public HttpTransfer(HttpRequest request)
    {
        this.request = request;
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void addFormVariable(String name, String value)
    {
        formVariables.add(new NameValuePair(name, value));
    }

    /**
     * The status line of the last answer, such as "HTTP/1.1 204".
     */
    public String getResponse()
    {
        return response;
    }

    public void send(String method) throws QueryException
    {
        // The URL already carries any endpoint override and query parameters.
        String url = request.getUrl();
        java.net.http.HttpRequest.Builder builder;
        try
        {
            builder = java.net.http.HttpRequest.newBuilder(URI.create(url));
            // getTimeout defaults to 60 seconds, so a timeout is set unless Timeout is configured
            // as 0 or less.
            if(request.getTimeout() > 0)
                builder.timeout(Duration.ofSeconds(request.getTimeout()));
            // Host is the URL's, which the client sends itself.
            for(String line : request.getHeaders(method).split("\r\n"))
                if(line.indexOf(':') > 0 && !line.regionMatches(true, 0, "Host:", 0, 5))
                    builder.header(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
        }
        catch(IllegalArgumentException ex)
        {
            // Thrown for a malformed URL or a header name that the JDK client refuses, such as
            // Content-Length.
            throw new QueryException("rsb:http", "The request to " + url + " cannot be made: " + StringUtil.describe(ex));
        }
        byte[] data = null;
        // A string body takes precedence, so form variables are ignored whenever a body is set.
        if(body != null)
            data = body.getBytes(StandardCharsets.UTF_8);
        else if(!formVariables.isEmpty())
        {
            // A random boundary keeps the delimiter from appearing in variable values.
            String boundary = "----" + UUID.randomUUID();
            StringBuilder form = new StringBuilder();
            for(NameValuePair variable : formVariables)
                form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(variable.getName()).append("\"\r\n\r\n").append(variable.getValue()).append("\r\n");
            form.append("--").append(boundary).append("--\r\n");
            data = form.toString().getBytes(StandardCharsets.UTF_8);
            // setHeader replaces any Content-Type taken from getHeaders, so a multipart body
            // always carries its own boundary.
            builder.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        }
        // The method string is passed as given, and without a body or form the request is sent
        // with no body.
        builder.method(method, data == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofByteArray(data));
        HttpResponse<InputStream> answer;
        try
        {
            // A new client is used when certificate settings are present; see client().
            answer = client().send(builder.build(), HttpResponse.BodyHandlers.ofInputStream());
        }
        catch(IOException ex)
        {
            // Timeouts arrive here too, because HttpTimeoutException is an IOException.
            throw new QueryException("rsb:http", "The request " + method + " " + url + " failed: " + StringUtil.describe(ex), ex);
        }
        catch(InterruptedException ex)
        {
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
            throw new QueryException("rsb:http", "The request " + method + " " + url + " was interrupted.", ex);
        }
        int status = answer.statusCode();
        // Only HTTP/2 is told apart, so every other version is reported as HTTP/1.1; for example,
        // a 404 over HTTP/2 gives "HTTP/2 404".
        response = (answer.version() == HttpClient.Version.HTTP_2 ? "HTTP/2" : "HTTP/1.1") + " " + status;
        // Logged at level 3 before the status is checked, so refused requests are logged as well.
        if(request.getLog() != null)
            request.getLog().log(3, Constants.STORAGE_CATEGORY, "{0} {1}: {2}", method, url, status);
        // try-with-resources closes the answer stream on every path, including the throws below.
        try(InputStream in = answer.body())
        {
            // Any status outside 200 to 299 is a refusal, including a 3xx that the client did not
            // follow.
            if(status < 200 || status > 299)
            {
                // At most 64 KiB of the error body are read; the same bytes feed both the message
                // text and the XPath lookup.
                byte[] text = in.readNBytes(65536);
                throw new ConnectorException(status, "The server answered " + status + " to " + method + " " + url + "." + (text.length > 0 ? " " + new String(text, StandardCharsets.UTF_8).trim() : ""), errorMessage(text));
            }
            // A limit of 0 or less means no limit.
            long left = request.getTransferLimit() > 0 ? request.getTransferLimit() : Long.MAX_VALUE;
            byte[] buffer = new byte[65536];
            int n;
            // readNBytes fills the buffer unless the stream ends first and returns 0 only at the
            // end, which stops the loop.
            while((n = in.readNBytes(buffer, 0, buffer.length)) > 0)
            {
                left -= n;
                // With a limit of 100000, chunks of 65536 and 34464 leave 0 and pass, and one more
                // byte makes it -1. The check runs before delivery, so the chunk over the limit is
                // never passed on, while earlier chunks already were.
                if(left < 0)
                    throw new QueryException("rsb:http", "The answer of " + method + " " + url + " is larger than the transfer limit of " + request.getTransferLimit() + " bytes.");
                // Only a ResponseListener receives data, and any other listener or null is read
                // past. The copy is needed because the buffer is reused on the next read.
                if(listener instanceof ResponseListener)
                    ((ResponseListener) listener).onPayload(java.util.Arrays.copyOf(buffer, n));
            }
        }
        catch(IOException ex)
        {
            throw new QueryException("rsb:http", "The answer of " + method + " " + url + " could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * The shared client; for a request with SSLServerCert or SSLClientCert, one that accepts only
     * that server certificate (a file or PEM; any for *) and shows the client certificate of the
     * PKCS#12 or JKS store (a file or its Base64) SSLClientCert names.
     */
    private HttpClient client() throws QueryException
    {
        String server = request.getTrustedCertificate();
        String client = request.getCertificate();
        // Without either setting the shared client is returned; otherwise a new client is built on
        // every send.
        if(StringUtil.isEmpty(server) && StringUtil.isEmpty(client))
            return CLIENT;
        try
        {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            if(!StringUtil.isEmpty(client))
            {
                // An unset password becomes empty, and the same password opens both the store and
                // its key.
                char[] password = StringUtil.defaultIfEmpty(request.getCertificatePassword(), "").toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                // A value that is a file path is read from disk; any other value is MIME Base64,
                // which allows line breaks.
                try(InputStream in = StringUtil.isFilePath(client) ? new FileInputStream(PathUtil.toLocalPath(client)) : new ByteArrayInputStream(Base64.getMimeDecoder().decode(client)))
                {
                    store.load(in, password);
                }
                // The factory is initialised only here, and it is used only when a client
                // certificate is set.
                keys.init(store, password);
            }
            X509Certificate accepted = null;
            // With "*", accepted stays null, so ServerCertificate accepts any chain.
            if(!StringUtil.isEmpty(server) && !"*".equals(server))
            {
                CertificateManager certificate = new CertificateManager();
                certificate.load(99, server, null, "*");
                // The PEM bytes from the manager are parsed as a single X.509 certificate.
                accepted = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate.getCertificatePem()));
            }
            SSLContext ssl = SSLContext.getInstance("TLS");
            // A null argument makes SSLContext use the JDK default, so a client certificate alone
            // leaves the server checked against the default trust store.
            ssl.init(StringUtil.isEmpty(client) ? null : keys.getKeyManagers(), StringUtil.isEmpty(server) ? null : new TrustManager[] {new ServerCertificate(accepted)}, null);
            // Redirects are followed the same way as by the shared client.
            return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).sslContext(ssl).build();
        }
        catch(IOException | GeneralSecurityException | IllegalArgumentException ex)
        {
            throw new QueryException("rsb:http", "The certificate of SSLServerCert or SSLClientCert could not be read: " + StringUtil.describe(ex), ex);
        }
    }

    /**
     * Trusts a server whose certificate is the accepted one, or any server when it is null.
     */
    private static class ServerCertificate extends X509ExtendedTrustManager
    {
        private final X509Certificate accepted;

        ServerCertificate(X509Certificate accepted)
        {
            this.accepted = accepted;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Only the first certificate of the chain is compared, using X509Certificate.equals,
            // which compares the encoded forms.
            if(accepted != null && (chain.length == 0 || !accepted.equals(chain[0])))
                throw new CertificateException("The server's certificate " + (chain.length == 0 ? "" : chain[0].getSubjectX500Principal().getName() + " ") + "is not the one SSLServerCert names.");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
        {
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
        {
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Client chains go through the same comparison.
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
        {
            checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
        {
            checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }

    /**
     * The error message the request's XPath finds in the XML answer; null when there is none.
     */
    private String errorMessage(byte[] text)
    {
        // Without a configured XPath or any body text, nothing is parsed.
        if(StringUtil.isEmpty(request.getErrorMessageXPath()) || text.length == 0)
            return null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A document that declares a DOCTYPE fails to parse and therefore yields null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            String message = XPathFactory.newInstance().newXPath().evaluate(request.getErrorMessageXPath(),
                factory.newDocumentBuilder().parse(new ByteArrayInputStream(text)));
            return StringUtil.isEmpty(message) ? null : message;
        }
        catch(Exception ex)
        {
            // Any parse or XPath failure, for example a JSON body, yields null, and the refusal
            // still carries the raw body text.
            return null;
        }
    }

    /**
     * The answer is read whole in send; nothing stays open.
     */
    public void close()
    {
    }

    /**
     * Nothing is buffered, so there is nothing to flush.
     */
    public void flush()
    {
    }
}
