/*
 * Presents a Session's named values as an AttributeRow. Reads fetch a value list with
 * session.getValues and pick one element. Writes go through session.setValue, which takes one
 * value per name. Attach and detach do nothing, and append always throws. Names are listed by
 * matching the session's names against a wildcard pattern.
 */
package EvneVel;

import java.util.HashMap;
import java.util.Vector;

public class AttributeStore extends AttributeRow {
   Session session = null;
   /**
    * Replaced by the session's name in the constructor; used only to name this store in the append
    * error.
    */
   public String tempName = "_dyntemp";


   public AttributeStore(Session session) {
      this.session = session;
      tempName = session.getName();
   }


   /**
    * Picks element seq of the session's list. A null list gives null. A negative seq is an error
    * when there are several values, and otherwise means the first one. An index past the end gives
    * null rather than an error.
    */
   private Object valueAt(String name, int seq)
      throws QueryException
   {
      Vector al = asVector(session.getValues(name));

      if (al == null)  {
         // no value
         return null;
      }
      if (al.size() > 1 && seq < 0) {
         // more than one value is available but index is not set.
         throw new QueryException("rsb:item",
                  "More than one value is available for the attribute '" + name +
                  "'. Please be explicit by using a name of the form attrname#1.");
      }
      if (seq < 0)  {
         // index not set, use the first value
         seq = 0;
      }

      if (seq < al.size()) {
         // valid index
         return al.get(seq);
      }
      else  {
         // invalid index
         return null;
      }
   }


   /**
    * The index is 1-based. For example, i = 2 becomes seq 1 and returns the second value, and i =
    * 5 on a three-value list returns null. The name is passed to the session unchanged.
    */
   @Override
   public String getAttribute(String name, boolean caseSensitive, int i)
      throws QueryException
   {
      if (i <= 0) {
         throw new QueryException("rsb:item",
                  "Attribute value index cannot be 0. Attribute value index start from 1.");
      }

      // start at 0
      --i;

      Object o = valueAt(name, i);
      if (o == null) {
         return null;
      }
      return o.toString();
   }

   @Override
   public int getValueCount(String name, boolean b)
      throws QueryException
   {
      Vector v = session.getValues(name);
      // A name the session doesn't know counts as zero values rather than an error.
      return v == null ? 0: v.size();
   }

   @Override
   public String getFirstValue(String name, boolean b)
      throws QueryException
   {
      return getAttribute(name, b, 1);
   }

   @Override
   public Vector getValues(String name, boolean caseSensitive) {
      try {
         // A failing session lookup is reported as null, the same as a name without values.
         return asVector(session.getValues(name));
      }
      catch(QueryException ignored) {
         return null;
      }
   }

   @Override
   public void setValues(String name, Vector vals) {
      if (vals != null && vals.size() > 0) {
         try {
            // Only the first element is stored, cast to String. A null or empty vector leaves the
            // session unchanged, and errors are swallowed.
            session.setValue(name, (String)vals.elementAt(0));
         }
         catch(QueryException ignored) {
         }
      }
   }

   @Override
   public void putAttribute(String name, String val) {
      try {
         session.setValue(name, val);
      }
      catch(QueryException ignored) {
      }
   }

   @Override
   public void attachAttribute(String name, String val) {
      //noop
   }

   @Override
   public void detachAttribute(String name, String val) {
      //noop
   }

   @Override
   public boolean trySetAttribute(String name, String val) {
      // Unlike putAttribute, reports whether the session accepted the value instead of dropping
      // the failure silently.
      boolean result = false;
      try {
         session.setValue(name, val);
         result = true;
      }
      catch(QueryException ignored) {
      }
      return result;
   }

   @Override
   public void setAttribute(String name, String value)
      throws QueryException
   {
      session.setValue(name, value);
   }


   @Override
   public void appendAttribute(String s, String s1)
    throws QueryException
   {
     throw new QueryException("rsb:item", "appendAttr operation is not supported by "  + tempName);
   }

   @Override
   public String getAttributeInfo(String name) {
      return null;
   }

   @Override
   public void removeAttribute(String name)
      throws QueryException
   {
      // Removal stores a null value under the name.
      session.setValue(name, null);
   }

   @Override
   public HashMap getProperties() {
      // Returns a new empty map on each call.
      return new HashMap();
   }


   private static Vector asVector(Vector value) {
      return value;
   }

   @Override
   public Vector getAttributeNames(String name, boolean b) {
      if (name == null) {
         // A null pattern becomes "*", which passes each session name to the matcher.
         name = "*";
      }
      Vector v = new Vector();

      String[] attrs = session.getNames();
      // A null name array from the session yields an empty vector.
      for(int i = 0; attrs != null && i < attrs.length; i ++) {
         String attr = attrs[i];
         if (Wildcard.matches(attr, name)) {
            v.add(attr);
         }
      }

      return v;
   }

}
