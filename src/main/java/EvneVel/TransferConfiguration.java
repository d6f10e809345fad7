/*
 * Transfer setup that plugs TransferPart and TransferResult into TransferBase and keeps vectors of
 * listeners, pending items and completed items. Progress and transfer callbacks are forwarded to
 * the producer when the producer is a ProgressListener, and are dropped otherwise. checkProperty
 * rejects six named properties with error 202 before handing any other property to the base check.
 */
package EvneVel;

import java.util.Vector;

public class TransferConfiguration
    extends TransferBase<TransferItem, TransferPart, TransferResult>
{

    public TransferConfiguration(Object producer, Object consumer)
    {
        super(producer, consumer, 1);
        progressSink = null;
        // Any producer that is not a ProgressListener leaves progressSink null, so both callbacks
        // do nothing.
        if(producer instanceof ProgressListener)
            progressSink = (ProgressListener)producer;
    }

    @Override
    protected TransferPart createPart()
    {
        return new TransferPart();
    }

    @Override
    protected TransferResult createResult()
    {
        return new TransferResult();
    }

    @Override
    protected Vector getListeners()
    {
        // Field initializers run only after the TransferBase constructor returns, so a call made
        // during that constructor sees null here; this lazy creation covers that case.
        if(listeners == null)
            listeners = new Vector();
        return listeners;
    }

    @Override
    protected Vector getPending()
    {
        if(pending == null)
            pending = new Vector();
        return pending;
    }

    @Override
    protected Vector getCompleted()
    {
        if(completed == null)
            completed = new Vector();
        return completed;
    }

    @Override
    protected String checkProperty(ConfigProperty property)
        throws ProcessingException
    {
        // These six names are refused outright, so they never reach the base class's property
        // handling.
        if(property.hasName("EnableTransferAcceleration") || property.hasName("UseTransferAcceleration") || property.hasName("StorageClass") || property.hasName("ProductToken") || property.hasName("UserToken") || property.hasName("UseServerSideEncryption"))
            throw new ProcessingException(202, (new StringBuffer()).append("Unknown config property name \"").append(property.getName()).append("\".").toString());
        else
            return super.checkProperty(property);
    }

    @Override
    public void onProgress(int i, int j, boolean flags[])
    {
        if(progressSink != null)
            progressSink.onProgress(i, j, flags);
    }

    @Override
    public void onTransfer(int i, String s, String s1, long l, String s2, String s3, String s4)
    {
        if(progressSink != null)
            progressSink.onTransfer(i, s, s1, l, s2, s3, s4);
    }

    private Vector listeners = new Vector();
    private Vector pending = new Vector();
    private Vector completed = new Vector();
    private ProgressListener progressSink;
}
