/*
 * Base for Java handles to native objects. Loading the class loads the native library. A handle is
 * detached at most once, its children before its own native part. Release goes through release,
 * which unlinks the handle from its owner's children map and then calls detach; finalize calls
 * release too. Children are keyed by hashCode, a lazily assigned process-wide id.
 */
package com.bravoria.clearquest.cqjni;

import java.util.HashMap;
import java.util.Iterator;

public abstract class CQJNIBaseObj
{
   static
   {
      boolean fastLoaded = false;

      try
      {
         // If this native call links, a native library is taken to be loaded already and none is
         // loaded below.
         CPUCount.getCPUCount();

         fastLoaded = true;
      }
      catch (UnsatisfiedLinkError e)
      {
         // no native lib
      }

      if (! fastLoaded)
      {
         // Attempt to load the native library
         if ( System.getProperty ("os.name").toLowerCase ().indexOf ("windows") >= 0)
         {
            try
            {
               // On Windows cqjniwinproxy is tried first; if it fails to link, cqjniproxy is
               // loaded instead, and a failure there fails class initialisation.
               System.loadLibrary("cqjniwinproxy");
            }
            catch(UnsatisfiedLinkError e)
            {
               System.loadLibrary("cqjniproxy");
	    }
         }
         else
         {
            System.loadLibrary("cqjniproxy");
         }
      }
   }

   private static final Object baseObjLock = CQJNIBaseObj.class;

   private static int idCounter = 0;

   public static int nextId()
   {
      synchronized (baseObjLock)
      {
         return (++ idCounter);
      }
   }

   public int hashCode()
   {
      // -1 marks an unassigned hash; the first call takes the next id, e.g. 1 for the first object
      // asked, and later calls return that same value.
      return (hash == -1 ? (hash = nextId ()) : hash);
   }

   protected abstract void realDetach() throws Exception;

   public synchronized void release()
   {
      if (! detached)
      {
         if (owner != null)
         {
            owner.removeChild (this);
         }

         detach ();
      }
   }

   protected void finalize() throws Throwable
   {
      release (); // make sure to release

      // to keep JDK's default behavior, finalize the parent as well:
      super.finalize ();
   }

   private synchronized void detach()
   {
      if (! detached)
      {
         detachChildren ();

         try
         {
            // Exceptions from the native release are swallowed, so the handle is still marked
            // detached.
            realDetach ();
         }
         catch (Exception e)
         {
            // ignore this exception
         }

         detached = true;
      }
   }

   private synchronized void removeChild (CQJNIBaseObj child)
   {
      if (children != null)
      {
         children.remove (new Integer (child.hashCode ()));
      }
   }

   private void detachChildren()
   {
      if (children != null)
      {
         Iterator i = children.values ().iterator ();
         while (i.hasNext ())
         {
            ((CQJNIBaseObj) i.next ()).detach ();
         }

         children.clear ();
      }
   }

   private HashMap children;
   private CQJNIBaseObj owner;
   private int hash = -1;
   private boolean detached;
}
