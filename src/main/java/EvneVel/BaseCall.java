package EvneVel;

/**
 * A call made with the two objects it is created with, and a timeout.
 */
public class BaseCall {

   protected final Object ub;
   protected final Object cf;
   /**
    * Zero until setTimeout is called; the constructor leaves it unset.
    */
   protected int timeout;

   public BaseCall(Object ub, Object cf) {
      this.ub = ub;
      this.cf = cf;
   }

   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }
}
