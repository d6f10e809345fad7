/*
 * Single shared protocol for local files. It resolves a URL to an absolute local path, performs no
 * validation, and builds its handler by wrapping a LocalFileHandler in configured and managed
 * layers.
 */
package EvneVel;

import java.util.HashMap;

class LocalFileProtocol extends Protocol {

    public static final LocalFileProtocol INSTANCE = new LocalFileProtocol();

    private LocalFileProtocol() {
        super("local", "file://", false, false, false, true);
    }

    @Override
    public HashMap<String, String> getParameters(String aURL) throws QueryException {
        String path = aURL;
        // The URL becomes a local path and then an absolute path, stored under the one internal
        // key the map holds.
        path = FileSupport.toAbsolutePath(PathUtil.toLocalPath(path));

        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("cdata_internal_absolute_path", path);

        return parameters;
    }

    @Override
    public void validate(UrlHandle aUH, RequestHeaders aReqH, ResponseHeaders aRespH) throws QueryException {
        // Nothing.
    }

    @Override
    protected FileHandler createHandler(ConnectionOptions anOptions, TransferContext aContext) throws QueryException {
        // LocalFileHandler is innermost, ConfiguredFileHandler wraps it with the options, and
        // ManagedFileHandler is outermost.
        return new ManagedFileHandler(new ConfiguredFileHandler(new LocalFileHandler(anOptions, aContext), anOptions));
    }
}
