/*
 * Reads and writes a block of type 0x05. Its body holds an optional padding-length byte, a 4-byte
 * flags int, the payload and then zero padding. deserialize reverses this layout and parses the
 * payload into entries for the parent container.
 */
package EvneVel;

import java.util.Vector;

class PackedBlock extends Block{

	private int paddingLength = 0;
	private int flags = 0;
	private byte[] payload = null;
	private Vector entries = new Vector();
    private BlockContainer parent = null;

	public Vector getEntries()
	{
		return this.entries;
	}
	public boolean hasPadding()
	{
		// Flag 0x08 marks padding.
		return (getFlags() & 8) == 8 ? true : false;
	}
	
	public PackedBlock(BlockContainer parent)
	{
	    this.parent = parent;
	}
	
	@Override
	public byte[] serialize()
	{
        ByteStream data = new ByteStream();
        // header flag 0x08 marks a leading padding length byte
        if(this.paddingLength > 0){
    		data.writeByte(this.paddingLength);
    		setFlags(getFlags() | 0x08);
    	}
    	data.writeInt(this.flags);
    	data.writeBytes(payload);
    	if(this.paddingLength > 0){
    		// The padding itself is written as that many zero bytes after the payload.
    		data.writeBytes(new byte[this.paddingLength]);
    	}
    	// Type and body are set before super.serialize so that it sees them; deserialize finds the
    	// padding bit through getFlags() after super.deserialize.
    	this.setType(0x05);
    	this.setBody(data.toByteArray());
        return super.serialize();
	}
	
	@Override
	public void deserialize(byte[] data)
	{
		super.deserialize(data);
		ByteStream entryData = new ByteStream(getBody());
		int length = getLength();
        if((getFlags() & 8) == 8){
        	// Masking with 0xff reads the length byte as 0 to 255.
        	paddingLength = entryData.readByte() & 0xff;
        	// The length byte and the padding are taken off, and readBytes later drops 4 more for
        	// the flags int. For example, length 20 with padding 3 leaves 20-1-3-4=12 payload
        	// bytes.
        	length = length - 1 - this.paddingLength;
        }

        flags = entryData.readInt();    		
		payload = entryData.readBytes(length - 4);
		// Entries are parsed from the whole payload; the padding is already cut off.
		entries = EntryParser.parseEntries(payload, 0, payload.length, parent);
	}

}
