package EvneVel;

import java.util.HashMap;

/**
 * The protocol of Azure Blob Storage URIs, azureblob://container/path: the path in the store is
 * the container followed by the blob's name or folder.
 */
class BlobFileProtocol extends Protocol {

    public static final BlobFileProtocol INSTANCE = new BlobFileProtocol();

    private BlobFileProtocol() {
        super("azureblob", "azureblob://", true, true, true, false);
    }

    /**
     * Resolves the URL to the path in the store, stored under the key the handlers' callers read.
     */
    @Override
    public HashMap<String, String> getParameters(String aURL) throws QueryException {
        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("cdata_internal_absolute_path", PathUtil.normalize(aURL.substring("azureblob://".length())));

        return parameters;
    }

    @Override
    protected FileHandler createHandler(ConnectionOptions anOptions, TransferContext aContext) throws QueryException {
        return new ManagedFileHandler(new ConfiguredFileHandler(new BlobFileHandler(anOptions, aContext), anOptions));
    }
}
