package EvneVel;

/** Receives a MIME message as its body parts are written out.
  */
public interface MessageWriter
{
}
