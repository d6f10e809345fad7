package EvneVel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A transfer of items from a producer (the one that asks for it) to a consumer, the output stream
 * the data goes to: items wait in the pending list, run copies the data of each in parts of
 * PartSize bytes (65536 unless set) and puts its result in the completed list. The listeners are
 * told the progress of each item and the end of its transfer. Settings are given as Name=Value
 * and checked by checkProperty.
 */
public abstract class TransferBase<I extends TransferItem, P extends TransferPart, R extends TransferResult>
{
    private final Object consumer;
    private final int direction;
    private int partSize = 65536;

    protected TransferBase(Object producer, Object consumer, int direction)
    {
        this.consumer = consumer;
        this.direction = direction;
    }

    protected abstract P createPart();

    protected abstract R createResult();

    protected abstract Vector getListeners();

    protected abstract Vector getPending();

    protected abstract Vector getCompleted();

    public void add(I item)
    {
        getPending().add(item);
    }

    public void config(String setting) throws ProcessingException
    {
        int equals = setting.indexOf('=');
        // Without =, the whole setting is the name and the value is empty. Both are trimmed: "
        // PartSize = 4096 " sets 4096.
        checkProperty(new ConfigProperty(equals < 0 ? setting.trim() : setting.substring(0, equals).trim(), equals < 0 ? "" : setting.substring(equals + 1).trim()));
    }

    /**
     * Takes a setting the transfer knows, giving its value; any other is refused with code 202.
     */
    protected String checkProperty(ConfigProperty property) throws ProcessingException
    {
        if(!property.hasName("PartSize"))
            throw new ProcessingException(202, "Unknown config property name \"" + property.getName() + "\".");
        // The value must be above 0. A refused value leaves the part size as it was.
        int size = StringUtil.toInt(property.getValue(), 0);
        if(size <= 0)
            throw new ProcessingException(203, "PartSize must be a number of bytes above 0.");
        partSize = size;
        return property.getValue();
    }

    /**
     * Transfers the pending items in the order they were added; a listener may stop an item by
     * setting the flag it is given.
     */
    public void run() throws QueryException
    {
        // The consumer must be an OutputStream. Any other object fails here with a
        // ClassCastException.
        OutputStream out = (OutputStream) consumer;
        while(!getPending().isEmpty())
        {
            // Items are taken from the front, in the order they were added. An item is removed
            // before it is copied, so a failed item does not stay pending.
            TransferItem item = (TransferItem) getPending().remove(0);
            R result = createResult();
            result.item = item;
            String started = XmlRuntime.now().getValue(null);
            // The part size is read once at the start of each item, so a change takes effect with
            // the next item.
            byte[] buffer = new byte[partSize];
            boolean[] cancel = new boolean[1];
            try
            {
                int n;
                // readNBytes fills the whole part unless the stream ends, so only the last part
                // may be shorter. A result of 0 ends the item.
                while((n = item.data.readNBytes(buffer, 0, partSize)) > 0)
                {
                    P part = createPart();
                    part.offset = result.bytes;
                    part.length = n;
                    out.write(buffer, 0, n);
                    result.bytes += n;
                    result.parts.add(part);
                    // The percent is bytes so far over the stated size: 32768 of 131072 gives 25.
                    // An unknown size gives -1.
                    onProgress(direction, item.size > 0 ? (int) (result.bytes * 100 / item.size) : -1, cancel);
                    // Cancelling is raised as an IOException so it is reported like a failed
                    // write. The part already written stays counted.
                    if(cancel[0])
                        throw new IOException("cancelled after " + result.bytes + " bytes");
                }
                out.flush();
            }
            catch(IOException ex)
            {
                // Listeners hear of the failure, with the bytes copied so far, before the
                // exception is thrown. The item is not added to completed, and the items after it
                // stay pending.
                onTransfer(direction, item.name, item.target, result.bytes, started, XmlRuntime.now().getValue(null), StringUtil.describe(ex));
                throw new QueryException("rsb:transfer", "The transfer of " + item.name + " failed: " + StringUtil.describe(ex));
            }
            // The result is added before listeners are told, so onTransfer can find it in
            // completed. A null error means success.
            getCompleted().add(result);
            onTransfer(direction, item.name, item.target, result.bytes, started, XmlRuntime.now().getValue(null), null);
        }
    }

    public void onProgress(int direction, int percentDone, boolean[] cancel)
    {
        for(Object listener : getListeners())
            ((ProgressListener) listener).onProgress(direction, percentDone, cancel);
    }

    public void onTransfer(int direction, String name, String target, long bytes, String started, String finished, String error)
    {
        for(Object listener : getListeners())
            ((ProgressListener) listener).onTransfer(direction, name, target, bytes, started, finished, error);
    }
}
