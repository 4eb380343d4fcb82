package oz.dm.util;

import java.lang.reflect.Array;

/** This class provides a skeletal implementation of a 
 *  <tt>OZCollection</tt>, minimizing the effort required to implement this
 *  interface. <p>
 *  To implement an unmodifiable collection, the programmer needs only to
 *  extend this class and provide implementations for the <tt>iterator</tt> and
 *  <tt>size</tt> methods.  (The iterator returned by the <tt>iterator</tt>
 *  method must implement <tt>hasNext</tt> and <tt>next</tt>.)<p>
 *
 *  To implement a modifiable collection, the programmer must additionally
 *  override this class's <tt>add</tt> method (which otherwise returns
 *  <tt>false</tt>), and the iterator returned by the
 *  <tt>iterator</tt> method must additionally implement its <tt>remove</tt>
 *  method.<p>
 *
 */

public abstract class OZAbstractCollection implements OZCollection {
    
    /** Sole constructor.  (For invocation by subclass constructors,
     *  typically implicit.) */
    protected OZAbstractCollection() {
    }
    
    // Query Operations
    
    /** Returns an iterator over the elements contained in this collection.
     *  @return an iterator over the elements contained in this collection
     */
    abstract public OZIterator iterator();
    
    /** Returns the number of elements in this collection.
     *  @return the number of elements in this collection
     */
    abstract public int size();
    
    /** Returns <tt>true</tt> if this collection contains no elements.
     *  @return <tt>true</tt> if this collection contains no elements
     */
    public boolean isEmpty() {
        // Relies only on size(), so a subclass need only keep size() accurate for this to hold.
        return size() == 0;
    }

    /** Returns <tt>true</tt> if this collection contains the specified
     *  element. <p>
     *
     *  This implementation iterates over the elements in this collection,
     *  checking each element in turn for equality with the specified element.
     *
     *  @param o object whose presence in this collection is to be tested.
     *  @return <tt>true</tt> if this collection contains the specified
     *          element.
     */
    public boolean contains(Object o) {
        // Null is matched by identity, so equals is never called on null. Otherwise the argument's
        // equals decides, not each element's.
        OZIterator e = iterator();
        if (o==null) {
            while (e.hasNext())
                if (e.next()==null)
                    return true;
        } else {
            while (e.hasNext())
                if (o.equals(e.next()))
                    return true;
        }
        return false;
    }

    /** Returns an array containing all of the elements in this collection.
     *  If the collection makes any guarantees as to what order its elements
     *  are returned by its <tt>iterator</tt>, this method must return the
     *  elements in the same order. <p>
     *
     *  This implementation allocates the array to be returned, and iterates
     *  over the elements in the collection, storing each object reference in
     *  the next consecutive element of the array, starting with element
     *  <tt>[0]</tt>.
     *
     *  The caller is thus free to modify the returned array.  <p>
     *  This method is equivalent to: <pre>
     *      return (Object[])this.toArray(new Object[this.size()]);
     *  </pre>
     *
     *  @return an array of the elements from this collection.
     */
    public Object[] toArray() {
        // The array is sized before iterating. If the iterator yields more than size() elements,
        // the store throws ArrayIndexOutOfBoundsException; if it yields fewer, trailing slots stay
        // null.
        Object[] result = new Object[size()];
        OZIterator e = iterator();
        for (int i=0; e.hasNext(); i++)
            result[i] = e.next();
        return result;
    }

    /** Returns an array containing all of the elements in this collection;
     *  the runtime type of the returned array is that of the specified array.
     *  If the collection fits in the specified array, it is returned therein.
     *  Otherwise, a new array is allocated with the runtime type of the
     *  specified array and the size of this collection.  <p>
     *
     *  If this collection makes any guarantees as to what order its elements
     *  are returned by its <tt>iterator</tt>, this method must return the
     *  elements in the same order. <p>
     *
     *  This implementation iterates over the elements in the collection,
     *  storing each object reference in the next consecutive element of the
     *  array, starting with element <tt>[0]</tt>.  If the array is larger
     *  than the elements in the collecton, the first element directly
     *  following the collection elements is set to null.  (This is useful
     *  in determining the length of the elements in the collection <i>only</i>
     *  if the calller knows that the elements in the collection do not
     *  contain any null elements.)
     *
     *  @param a the array into which the elements of this collection are to be
     *        stored.
     *  @return an array containing all of the elements in this collection.
     *  @throws ArrayStoreException if the runtime type of the specified array is
     *          not a supertype of the runtime type of every element in this
     *          collection.
     */
    public Object[] toArray(Object[] a) {
        // The iterator is read exactly size times without hasNext, so it must yield at least
        // size() elements. A too-small array is replaced by a new one of the same component type,
        // so new String[0] still comes back as a String[].
        int size = size();
        if (a.length < size)
            a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
        OZIterator e = iterator();
        for (int i=0; i<size; i++)
            a[i] = e.next();
        // Only the slot right after the elements is cleared. Size 3 into a length-5 array sets
        // a[3] to null and leaves a[4] as it was.
        if (a.length > size)
            a[size] = null;
        return a;
    }

    // Modification Operations

    /** Ensures that this collection contains the specified element (optional
     *  operation).  Returns <tt>true</tt> if this collection changed as a
     *  result of the call.  (Returns <tt>false</tt> if this collection does
     *  not permit duplicates and already contains the specified element.)<p>
     *
     *  This implementation always returns <tt>false</tt> without changing
     *  this collection.
     *
     *  @param o element whose presence in this collection is to be ensured.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     */
    public boolean add(Object o){
        // Because this returns false, the inherited addAll also returns false and changes nothing
        // until add is overridden.
        return false;
    }

    /** Removes a single instance of the specified element from this
     *  collection, if it is present (optional operation).  More formally,
     *  removes an element <tt>e</tt> such that <tt>(o==null ?
     *  e==null : o.equals(e))</tt>, if the colleccion contains one or more
     *  such elements.  Returns <tt>true</tt> if the collection contained the
     *  specified element (or equivalently, if the collection changed as a
     *  result of the call).<p>
     *
     *  This implementation iterates over the collection looking for the
     *  specified element.  If it finds the element, it removes the element
     *  from the collection using the iterator's remove method.<p>
     *
     *  Note that this implementation throws an
     *  <tt>UnsupportedOperationException</tt> if the iterator returned by
     *  this collection's iterator method does not implement the
     *  <tt>remove</tt> method.
     *
     *  @param o object to be removed from this collection, if present.
     *  @return <tt>true</tt> if the collection contained the specified
     *          element.
     *  @throws UnsupportedOperationException remove is not supported by
                this collection.
     */
    public boolean remove(Object o) {
        // Stops at the first match, so only one occurrence is removed. next must precede remove,
        // as the iterator contract requires.
        OZIterator e = iterator();
        if (o==null) {
            while (e.hasNext()) {
                if (e.next()==null) {
                    e.remove();
                    return true;
                }
            }
        } else {
            while (e.hasNext()) {
                if (o.equals(e.next())) {
                    e.remove();
                    return true;
                }
            }
        }
        return false;
    }
    
    // Bulk Operations
    
    /** Returns <tt>true</tt> if this collection contains all of the elements
     *  in the specified collection.<p>
     *
     *  This implementation iterates over the specified collection, checking
     *  each element returned by the iterator in turn to see if its contained
     *  in this collection.  If all elements are so contained
     *  <tt>true</tt> is returned, otherwise <tt>false</tt>.
     *
     *  @param c collection to be checked for containment in this collection.
     *  @return <tt>true</tt> if this collection contains all of the elements
     *          in the specified collection.
     *  @see #contains(Object)
     */
    public boolean containsAll(OZCollection c) {
        // An empty argument gives true. Each element triggers a full contains scan of this
        // collection, so the cost grows with the product of both sizes.
        OZIterator e = c.iterator();
        while (e.hasNext())
            if(!contains(e.next()))
                return false;
        return true;
    }

    /** Adds all of the elements in the specified collection to this
     *  collection (optional operation).  The behavior of this operation is
     *  unspecified if the specified collection is modified while the operation
     *  is in progress.  (Note that this will occur if the specified
     *  collection is this collection, and it's nonempty.)<p>
     *
     *  This implementation iterates over the specified collection, and adds
     *  each object returned by the iterator to this collection, in turn.<p>
     *
     *  Note that this implementation returns <tt>false</tt> without changing
     *  this collection unless <tt>add</tt> is overridden.
     *
     *  @param c collection whose elements are to be added to this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *
     *  @see #add(Object)
     */
    public boolean addAll(OZCollection c) {
        // Every element is offered to add even after one succeeds. The result is true if any
        // single add returned true.
        boolean modified = false;
        OZIterator e = c.iterator();
        while (e.hasNext()) {
            if(add(e.next()))
                modified = true;
        }
        return modified;
    }

    /** Removes all this collection's elements that are also contained in the
     *  specified collection (optional operation).  After this call returns,
     *  this collection will contain no elements in common with the specified
     *  collection.<p>
     *
     *  This implementation iterates over this collection, checking each
     *  element returned by the iterator in turn to see if its contained
     *  in the specified collection.  If it's so contained, it's removed from
     *  this collection with the iterator's remove method.<p>
     *
     *  Note that this implementation will throw an
     *  <tt>UnsupportedOperationException</tt> if the iterator returned by the
     *  iterator method does not implement the <tt>remove</tt> method.
     *
     *  @param c elements to be removed from this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException removeAll is not supported by this
     *          collection.
     *  @see #remove(Object)
     *  @see #contains(Object)
     */
    public boolean removeAll(OZCollection c) {
        // Membership is decided by c.contains. Every matching occurrence is removed, unlike
        // remove(Object), which stops at one.
        boolean modified = false;
        OZIterator e = iterator();
        while (e.hasNext()) {
            if(c.contains(e.next())) {
                e.remove();
                modified = true;
            }
        }
        return modified;
    }

    /** Retains only the elements in this collection that are contained in the
     *  specified collection (optional operation).  In other words, removes
     *  from this collection all of its elements that are not contained in the
     *  specified collection. <p>
     *
     *  This implementation iterates over this collection, checking each
     *  element returned by the iterator in turn to see if its contained
     *  in the specified collection.  If it's not so contained, it's removed
     *  from this collection with the iterator's remove method.<p>
     *
     *  Note that this implementation will throw an
     *  <tt>UnsupportedOperationException</tt> if the iterator returned by the
     *  iterator method does not implement the <tt>remove</tt> method.
     *
     *  @param c elements to be retained in this collection.
     *  @return <tt>true</tt> if this collection changed as a result of the
     *          call
     *  @throws UnsupportedOperationException retainAll is not supported by this
     *          collection.
     *  @see #remove(Object)
     *  @see #contains(Object)
     */
    public boolean retainAll(OZCollection c) {
        // An empty c removes every element. Membership is decided by c.contains, not by this
        // collection's equality.
        boolean modified = false;
        OZIterator e = iterator();
        while (e.hasNext()) {
            if (!c.contains(e.next())) {
                e.remove();
                modified = true;
            }
        }
        return modified;
    }

    /** Removes all of the elements from this collection (optional operation).
     *  The collection will be empty after this call returns (unless it
     *  throws an exception).<p>
     *
     *  This implementation iterates over this collection, removing each
     *  element using the <tt>OZIterator.remove</tt> operation.  Most
     *  implementations will probably choose to override this method for
     *  efficiency.<p>
     *
     *  Note that this implementation will throw an
     *  <tt>UnsupportedOperationException</tt> if the iterator returned by this
     *  collection's iterator method does not implement the <tt>remove</tt>
     *  method.
     *
     *  @throws UnsupportedOperationException if the clear operation is
     *         not supported by this collection
     */
    public void clear(){
        // Each remove must follow its own next; calling remove without a preceding next lets the
        // iterator throw IllegalStateException.
        OZIterator e = iterator(); 
        while(e.hasNext()){
            e.next();
            e.remove();
        }
    }
    
    // String conversion
    
    /** Returns a string representation of this collection.  The string
     *  representation consists of a list of the collection's elements in the
     *  order they are returned by its iterator, enclosed in square brackets
     *  (<tt>"[]"</tt>).  Adjacent elements are separated by the characters
     *  <tt>", "</tt> (comma and space).  Elements are converted to strings as
     *  by <tt>String.valueOf(Object)</tt>.
     *
     *  @return a string representation of this collection.
     */
    public String toString() {
        // Loops exactly size() times without hasNext, so size() and the iterator must agree. Empty
        // gives n = -1, skipping the loop and yielding "[]". Elements a, b, c give "[a, b, c]",
        // with no separator after the last.
        StringBuffer buf = new StringBuffer();
        
        OZIterator it= iterator();
        buf.append("[");
        int i = 0;
        int n = size()-1;
        for(i = 0;i<=n;i++){
            buf.append(String.valueOf(it.next()));
            if(i<n)
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }
}
