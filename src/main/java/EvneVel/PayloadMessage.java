/*
 * A message of type 7 whose body is two ints followed by optional bytes. toBytes builds that body
 * and lets MessageBase frame it, and fromBytes reverses this.
 */
package EvneVel;

class PayloadMessage extends MessageBase
{
    private int firstValue = 0;
    private int secondValue = 0;
    private byte[] payload = null;
    
    public int getFirstValue() { return firstValue; }
    
    public int getSecondValue() { return secondValue; }
    
    public byte[] getPayload() { return payload; }
    
    @Override
    public byte[] toBytes()
    {
        ByteStream builder = new ByteStream();
        builder.writeInt( firstValue );
        builder.writeInt( secondValue );
        if ( payload != null )
            builder.writeBytes( payload );
        
        // The type and body are set on the base before super.toBytes, so the framed output carries
        // them.
        setType( 7 );
        setBody( builder.toByteArray() );
        return super.toBytes();
    }
    
    @Override
    public void fromBytes( byte[] msg )
    {
        super.fromBytes( msg );
        ByteStream builder = new ByteStream ( getRawBytes() );
        firstValue = builder.readInt();
        secondValue = builder.readInt();
        // With nothing after the two ints, payload keeps its prior value, which is null on a fresh
        // instance.
        if ( builder.remaining() > 0 )
            payload = builder.readBytes();
    }
}
