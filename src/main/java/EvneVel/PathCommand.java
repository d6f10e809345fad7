package EvneVel;

import java.util.Locale;

/**
 * A check of the path of a connection's URI, run as its TestConnectionBehavior asks:
 * NO_OPERATION only resolves the path (deleteDirectory), AUTHENTICATE looks it up (deletePath),
 * LIST_FILES checks the folder (checkDirectory), READ_FILE and LIST_OR_READ_FILES check the file
 * or folder (checkFileOrDirectory), and LIST_AND_READ_FILES does both. Subclasses give the checks
 * and raise the errors made here.
 */
public abstract class PathCommand
{
    protected StorageContext context;
    protected ConnectionSettings connector;

    public void execute(StorageContext context, String behavior) throws QueryException
    {
        this.context = context;
        // The context also serves as the connection settings that subclasses read.
        this.connector = context;
        // An empty behavior means LIST_OR_READ_FILES; case and outer spaces are ignored, so "
        // list_files " selects LIST_FILES.
        String mode = StringUtil.defaultIfEmpty(behavior, "LIST_OR_READ_FILES").trim().toUpperCase(Locale.ROOT);
        switch(mode)
        {
        case "NO_OPERATION":
            deleteDirectory();
            return;
        case "AUTHENTICATE":
            deletePath();
            return;
        case "LIST_FILES":
            checkDirectory();
            return;
        case "READ_FILE":
        // READ_FILE runs the same check as LIST_OR_READ_FILES.
        case "LIST_OR_READ_FILES":
            checkFileOrDirectory();
            return;
        case "LIST_AND_READ_FILES":
            checkDirectory();
            checkFileOrDirectory();
            return;
        default:
            // The message shows the behavior as given, before trimming and upper-casing.
            throw ErrorFactory.create(ErrorCategory.DATA_SOURCE, "Unknown TestConnectionBehavior {0}.", behavior);
        }
    }

    protected abstract void deleteDirectory() throws QueryException;

    protected abstract void checkDirectory() throws QueryException;

    protected abstract void checkFile() throws QueryException;

    protected abstract void checkFileOrDirectory() throws QueryException;

    protected abstract void deletePath() throws QueryException;

    protected QueryException notFoundError(String path, String what, CodedException error)
    {
        // The cause's own code is kept when there is a cause; otherwise the default code is used.
        return coded(error == null ? 524290 : error.getCode(), "The " + what + " " + path + " does not exist.", error);
    }

    protected QueryException notDirectoryError(String path, CodedException error)
    {
        return coded(error == null ? 524291 : error.getCode(), "The path " + path + " is not a folder.", error);
    }

    protected QueryException emptyDirectoryError(String path)
    {
        return coded(524290, "The folder " + path + " holds no file.", null);
    }

    protected QueryException notFileError(String path, CodedException error)
    {
        return coded(error == null ? 524291 : error.getCode(), "The path " + path + " is not a file.", error);
    }

    private static QueryException coded(int code, String message, CodedException cause)
    {
        QueryException error = new CodedException(code, message);
        // A cause can be set only once, so initCause is called only when there is one.
        if(cause != null)
            error.initCause(cause);
        return error;
    }
}
