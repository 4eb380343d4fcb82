package oz.dm.util;

/** An iterator over a collection.  <tt>oz.dm.util.OZIterator</tt> replaces
 *  the Enumeration interface in the <tt>java.util</tt> package.  <tt>OZIterator</tt>
 *  has a set of methods similar to <tt>Enumeration</tt>; it differs in that
 *  it allows the caller to remove elements during iteration.
 *
 *  @see OZCollection
 */

public interface OZIterator {
    /** Returns <tt>true</tt> if the iteration has more elements. (In other
     *  words, returns <tt>true</tt> if {@link #next} would return an element
     *  rather than throwing an exception.)
     *
     *  @return <tt>true</tt> if the iterator has more elements.
     */
    boolean hasNext();
    
    /** Returns the next element in the iteration.  Calling this method
     *  repeatedly until the {@link #hasNext()} method returns false will
     *  return each element in the underlying collection exactly once.
     *
     *  @return the next element in the iteration.
     *  @exception OZNoSuchElementException iteration has no more elements.
     */
    Object next();
    
    /** Removes the last element that was returned by {@link #next} from the
     *  underlying collection.  This method must be called only once per call to
     *  {@link #next}.  The behaviour of an iterator <i>may</i> be unspecified if
     *  the underlying collection is modified while the iteration is in
     *  progress in any way other than by calling this method.
     *
     *  @exception UnsupportedOperationException if the <tt>remove</tt>
     *		  operation is not supported by this Iterator.
     *  @exception IllegalStateException if the <tt>next</tt> method has not
     *		  yet been called, or the <tt>remove</tt> method has already
     *		  been called after the last call to the <tt>next</tt>
     *		  method.
     */
    void remove();
}
