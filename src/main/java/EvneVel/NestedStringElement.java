package EvneVel;

/**
 * String element wrapped in three nested BER layers.
 */
class NestedStringElement extends AbstractCodec
{
	public String value = "";

	public NestedStringElement() {
		super();

		tag = 0x30;
	}

	/*
	 * Override method for decoding and adjusting the content.
	 */
	@Override
	protected int decode(byte[] ff, int f2) {
		// The content is wrapped in three nested layers. Each one is reloaded as primitive to
		// reach the raw bytes, which are decoded as ISO-8859-1. The returned length is the outer
		// one.
		int l = super.decode(ff, f2);
		// Set embedded tags as primitive, to enable binary parsing.
		AbstractCodec bnxt = new AbstractCodec();
		bnxt.setConstructed(false);
		bnxt.load(content);
		AbstractCodec bnxt2 = new AbstractCodec();
		bnxt2.setConstructed(false);
		bnxt2.load(bnxt.content);
		AbstractCodec bnxt3 = new AbstractCodec();
		bnxt3.setConstructed(false);
		bnxt3.load(bnxt2.content);

		byte[] dff = bnxt3.content;
		try {
			value = new String(dff, "ISO-8859-1");
		}
		catch(Exception e) {
			value = "";
		}

		return l;
	}

}
