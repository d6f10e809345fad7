package EvneVel;

/**
 * A call that is created with a timeout of 1.
 */
public class TimedCall extends BaseCall {

   /**
    * Creates a new timed call object.
    */
   public TimedCall(Object ub, Object cf) {
      super(ub, cf);
      // Every instance starts with a timeout of 1; callers may change it afterwards.
      setTimeout(1);
   }
}
