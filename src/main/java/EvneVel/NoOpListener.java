/*
 * An InputListener whose onInput ignores every input and throws nothing.
 */
package EvneVel;

class NoOpListener
   implements InputListener {

   NoOpListener() {}

   @Override
   public void onInput(InputContext input)
      throws QueryException
   {
   }
}
