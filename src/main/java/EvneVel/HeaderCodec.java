package EvneVel;

/**
 * The header part of a composite element: a SEQUENCE.
 */
class HeaderCodec extends AbstractCodec {

    public HeaderCodec() {
        super();
        // 0x30 is the DER tag of a constructed SEQUENCE.
        tag = 0x30;
    }
}
