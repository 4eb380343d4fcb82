package oz.dm.util;

/** The root interface in the <i>oz Collection Framework</i>.  A
 *  collection represents a group of objects, known as its elements.
 *  Some collections may allow duplicate elements and others do not.
 *  The order of the elements may or may not be significant.
 *  The <tt>OZCollection</tt> interface provides definitions for
 *  the most basic operations on a collection: adding, removing,
 *  checking membership, and retrieving iterators over the elements
 *  of a collection.
 *
 *  <p><i>Bags</i> are collections that allow duplicate elements.  <i>Sets</i>
 *  are collections that contain no duplicate elements.  <i>Lists</i> are
 *  collections with a well-defined order -- a position -- associated with
 *  each of its elements.  In addition to the operations defined in this
 *  interface, lists provide operations for positional access.
 *
 */

public interface OZCollection {
    // Query Operations
    
    /** Returns the number of elements in this collection.
     *  @return the number of elements in this collection
     */
    int size();
    
    /** Returns true if this collection contains no elements.
     *  @return true if this collection contains no elements
     */
    boolean isEmpty();
    
    /** Returns true if this collection contains the specified element.
     *  @param o object whose presence in this collection is to be tested.
     *  @return true if this collection contains the specified element.
     */
    boolean contains(Object o);
    
    /** Returns an iterator over the elements in this collection.  There
     *  are no guarantees concerning the order in which the elements are
     *  returned (unless this collection is an instance of some class that
     *  provides a guarantee).
     *
     *  @return an OZIterator over the elements in this collection.
     */
    OZIterator iterator();
    
    /** Returns an array of the elements contained in this collection.
     *  If the collection makes any guarantees as to what order its elements
     *  are returned by its <tt>iterator</tt>, this method must return the
     *  elements in the same order.
     *
     *  @return an array of the elements contained in this collection
     *  debug Note that toArray does not return primitive types.
     */
    Object[] toArray();
    
    /** Returns an array of the elements contained in this collection; the
     *  runtime type of the returned array is that of the specified array.  If
     *  the collection fits in the specified array, it is returned therein.
     *  Otherwise, a new array is allocated with the runtime type of the
     *  specified array and the size of this collection.  If the collection
     *  fits in the specified array with room to spare (i.e., the array has
     *  more elements than the collection), the element in the array
     *  immediately following the end of the collection is set to null.  This
     *  is useful in determining the length of this collection <i>only</i> if
     *  the caller knows that this collection does not contain any null
     *  elements.  If the collection makes any guarantees as to what order its
     *  elements are returned by its iterator, this method must return the
     *  elements in the same order.<p> 
     *
     *  Like the toArray() method,
     *  this method acts as bridge between array-based and collection-based
     *  APIs.  Further, this method allows precise control over the runtime
     *  type of the output array, and may, under certain circumstances, be
     *  used to save allocation costs<p> 
     *
     *  Suppose x is a collection known to contain only strings.  The following
     *  code can be used to dump the collection into a newly allocated array
     *  of strings: 
     *  <pre>
     *   String[] x = (String[]) v.toArray(new String[0]); </pre>
     *
     *  Note that toArray(new Object[0]) is identical in function to
     *  toArray().
     *
     *  @param a the array into which the elements of this collection are
     *		 to be stored, if it is big enough; otherwise, a new array of the
     *		 same runtime type is allocated for this purpose.
     *  @return an array of the elements in the collection
     *  @throws ArrayStoreException the runtime type of a is not a supertype
     *		of the runtime type of every element in this collection.
     *  debug Note that toArray does not accept primitive types.
     */
    Object[] toArray(Object a[]);
    
    // Modification Operations
    
    /** Ensures that this collection contains the specified element (optional
     *  operation).  Returns <tt>true</tt> if this collection changed as a
     *  result of the call.  (Returns <tt>false</tt> if this collection does
     *  not permit duplicates and already contains the specified element.)<p>
     *
     *  Note that this interface imposes no rules on the insertion position of
     *  an element when it is added to the collection.  The add location is
     *  therefore dependent on each implementation. 
     *
     *  @param o element whose presence in this collection is to be ensured.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException if the add operation
     *		is not supported by this collection
     *  debug Note that add does not accept primitive types.
     */
    boolean add(Object o);
    
    /** Removes a single instance of the specified element from this
     *  collection, if it is present (optional operation).  More formally,
     *  removes an element <tt>e</tt> such that <tt>(o==null ? e==null :
     *  o.equals(e))</tt>, if the collection contains one or more such
     *  elements.  Returns <tt>true</tt> if the collection contained the
     *  specified element (or equivalently, if the collection changed as a
     *  result of the call).
     *
     *  @param o element to be removed from this collection, if present.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException if the remove operation
     *		is not supported by this collection
     *  debug Note that remove does not accept primitive types.
     */
    boolean remove(Object o);
    
    // Bulk Operations
    
    /** Adds all of the elements in the specified collection to this collection
     *  (optional operation).  The behavior of this operation is undefined if
     *  the specified collection is modified while the operation is in
     *  progress.  (This implies that the behavior of this call is undefined if
     *  the specified collection is this collection, and this collection is
     *  nonempty.)</p>
     *
     *  @param c collection whose elements are to be added to this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException if the addAll operation
     *		is not supported by this collection
     *  debug Note that addAll does not accept primitive types.
     *  
     */
    boolean addAll(OZCollection c);
    
    /** Removes all this collection's elements that are also contained in the
     *  specified collection (optional operation).  After this call returns,
     *  this collection will contain no elements in common with the specified
     *  collection.
     *
     *  @param c collection containing elements to be removed from this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException if the removeAll method
     *		is not supported by this collection
     *  debug Note that removeAll does not accept primitive types.
     */
    boolean removeAll(OZCollection c);
    
    /** Retains only the elements in this collection that are contained in the
     *  specified collection (optional operation).  In other words, removes
     *  from this collection all of its elements that are not contained in the
     *  specified collection.
     *
     *  @param c collection containing elements to be retained in this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the call
     *  @throws UnsupportedOperationException if the retainAll operation
     *		is not supported by this collection
     *  debug Note that retainAll does not accept primitive types.
     */
    boolean retainAll(OZCollection c);
    
    /** Removes all of the elements from this collection (optional operation).
     *  The collection will be empty after this call returns (unless it throws
     *  an exception).
     *
     *  @throws UnsupportedOperationException if the clear method
     *		is not supported by this collection
     */
    void clear();
    
    
    // Comparison and hashing
    
    /** Compares the specified object with this collection for equality.  While
     *  the <tt>OZCollection</tt> interface adds no stipulations to the general
     *  contract for the <tt>Object.equals</tt>, programmers who
     *  implement the <tt>OZCollection</tt> interface "directly" (in other
     *  words, create a class that is a <tt>OZCollection</tt> but is not a
     *  <tt>OZSet</tt> or a <tt>OZList</tt>) must exercise care if they choose
     *  to override the <tt>Object.equals</tt>.  It is not necessary to
     *  do so, and the simplest course of action is to rely on
     *  <tt>Object</tt>'s implementation, but the implementor may wish to
     *  implement a "value comparison" in place of the default "reference
     *  comparison".  (The <tt>OZList</tt> and <tt>OZSet</tt> interfaces
     *  mandate such value comparisons.)<p>
     *
     *  The general contract for the <tt>Object.equals</tt> method states
     *  that equals must be symmetric (in other words, <tt>a.equals(b)</tt> if
     *  and only if <tt>b.equals(a)</tt>).  The contracts for
     *  <tt>List.equal</tt> and <tt>OZSet.equal</tt> accomplish this behaviour:
     *  their equals method only return
     *  <tt>true</tt> when the specified object is a <tt>OZList</tt> (respectively
     *  a <tt>OZSet</tt>) instance.  A consequence of this is that the equals
     *  method can only return true if it is passed a <tt>OZCollection</tt>
     *  instance that is neither a <tt>OZSet</tt> nor a <tt>OZList</tt>.  This
     *  consequence may violate the symmetry requirement stated above.
     *
     *  @param o Object to be compared for equality with this collection.
     *  @return <tt>true</tt> if the specified Object is equal to this
     *  collection.
     */
    boolean equals(Object o);
    
    /** Returns the hash code value for this collection.  While the
     *  <tt>OZCollection</tt> interface adds no stipulations to the general
     *  contract for the <tt>Object.hashCode</tt> method, programmers should
     *  take note that any class that overrides the <tt>Object.equals</tt>
     *  method must also override the <tt>Object.hashCode</tt> method in order
     *  to satisfy the general contract for the <tt>Object.hashCode</tt>method.
     *  In partciular, <tt>c1.equals(c2)</tt> implies that
     *  <tt>c1.hashCode()==c2.hashCode()</tt>.
     *
     *  @return the hash code value for this collection.
     */
    int hashCode();
}
