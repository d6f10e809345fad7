package EvneVel;

/**
 * The payload part of a composite element: an OCTET STRING.
 */
class PayloadCodec extends AbstractCodec {

    public PayloadCodec() {
        super();
        tag = 0x04;
        // Primitive form: DER encodes an OCTET STRING only as primitive.
        setConstructed(false);
    }
}
