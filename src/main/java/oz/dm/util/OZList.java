package oz.dm.util;

/**
 * List contract over OZCollection that adds positional access, and the redeclared collection
 * methods keep their OZCollection contracts. remove(int) and remove(Object) are overloads, so a
 * call with an int argument picks the positional form. An Integer element must be passed as an
 * object to be removed by value.
 */
public interface OZList extends OZCollection {

	/** Returns the number of elements in this collection.
	 * @return tne number of elements in this collection  */
	int size();

	/** Returns <tt>true</tt> if this collection contains no elements.
	 * @return <tt>true</tt> if this collection contains no elements  */
	boolean isEmpty();

	/** Returns <tt>true</tt> if this collection contains the specified element.
	 * @param o object whose presence in this collection is to be tested.
	 * @return <tt>true</tt> if this collection contains the specified element.  */
	boolean contains(Object o);

	/** Returns an array containing all of the elements in this collection.
	 *  If the collection makes any guarantees as to what order its elements
	 *  are returned by its <i>iterator</i>, this method must return the
	 *  elements in the same order.
	 *
	 *  <p>The returned array will be "safe" in that no references to it are
	 *  maintained by this collection.  (In other words, this method must
	 *  allocate a new array even if this collection is backed by an array).
	 *  The caller is thus free to modify the returned array.
	 *
	 *  <p>This method acts as bridge between collection-based and call-based
	 *  APIs.
	 *
	 *  @return an array containing the elements of this collection.  */
	Object[] toArray();

	/**
	 * Returns an array of the elements contained in this collection; the
	 * runtime type of the returned array is that of the specified array.
	 * If the coll1ection fits in the specified array, it is returned therein.
	 * Otherwise, a new array is allocated with the runtime type of the 
	 * specified array and the size of this collection. If the collection fits 
	 * in the specified array with room to spare (i.e., the array has more 
	 * elements than the collection), the element in the array immediately 
	 * following the end of the collection is set to null. This is useful in 
	 * determining the length of this collection only if the caller knows that
	 * this collection does not contain any null elements. If the collection makes
	 * any guarantees as to what order its elements are returned by its iterator, 
	 * this method must return the elements in the same order. 
	 * Like the toArray() method, this method acts as bridge between 
	 * array-based and collection-based APIs. Further, this method allows precise
	 * control over the runtime type of the output array, and may, under certain
	 * circumstances, be used to save allocation costs. 
	 * Suppose x is a collection known to contain only strings. The following code
	 *  can be used to dump the collection into a newly allocated array of strings: 
	 * 		String[] x = (String[]) v.toArray(new String[0]); 
	 * Note that toArray(new Object[0]) is identical in function to toArray().
	 * @param a the array into which the elements of this collection are
		     to be stored, if it is big enough; otherwise, a new array of the
		   same runtime type is allocated for this purpose.
	 */
	Object[] toArray(Object a[]);
    
	/**
	 * Ensures that this collection contains the specified element (optional
	 * operation).  Returns <tt>true</tt> if this collection changed as a
	 * result of the call.  (Returns <tt>false</tt> if this collection does
	 * not permit duplicates and already contains the specified element.)<p>
	 *
	 * @param o element whose presence in this collection is to be ensured.
	 * @return <tt>true</tt> if this collection changed as a result of the call
	 */ 
	boolean add(Object o);

	/**
	 * Removes a single instance of the specified element from this
	 *  collection, if it is present (optional operation).  More formally,
	 *  removes an element <tt>e</tt> such that <tt>(o==null ? e==null :
	 *  o.equals(e))</tt>, if the collection contains one or more such
	 *  elements.  Returns <tt>true</tt> if the collection contained the
	 *  specified element (or equivalently, if the collection changed as a
	 *  result of the call).
	 * @param o element to be removed from this collection, if present.
	 * @return <tt>true</tt> if this collection changed as a result of the call
	 */
	boolean remove(Object o);
    
	/*********************Bulk Operationsd**********************/

	/**
	 * Returns <tt>true</tt> if this collection contains all of the elements
	 *  in the specified collection.
	 * @param c collection to be checked for containment in this collection.
	 * @return <tt>true</tt> if this collection contains all of the elements in the specified collection.
	 */
	boolean containsAll(OZCollection c);
	
	/** Inserts all of the elements in the specified collection at the
	 *  specified position in this list (optional operation).  Shifts the
	 *  element currently at the position, if any, and any subsequent
	 *  elements to the right (increases their indices).  The new elements
	 *  will appear in the list in the order in which they are returned by the
	 *  specified collection's iterator.  The behaviour of this operation is
	 *  undefined if the specified collection is modified while this operation
	 *  is in progress.  (Note that this will occur if the specified
	 *  collection is this list, and it's nonempty.)
	 *  @param index index at which to insert first element from the specified
	 *          collection.
	 *  @param c elements to be inserted into this list.
	 *  @return <tt>true</tt> if this list changed as a result of the call
	 */
	boolean addAll(int index, OZCollection c);
	
	/**
	 * Adds under the OZCollection contract. The result is undefined if c changes during the call,
	 * which includes c being this list while it is nonempty.
	 */
	boolean addAll(OZCollection c);

	/**
	 * Keeps only the elements c contains and returns true if the list changed. removeAll is
	 * inherited from OZCollection rather than redeclared here.
	 */
	boolean retainAll(OZCollection c);

	/**
	 * Leaves the list empty unless an exception is thrown. This is optional, so an implementation
	 * may throw UnsupportedOperationException.
	 */
	void clear();

	/**
	 * The OZCollection contract requires lists to compare by value and to return true only when
	 * the argument is also an OZList.
	 */
	boolean equals(Object o);

	/**
	 * Must agree with equals: two lists that compare equal must return the same hash code.
	 */
	int hashCode();
    
	/*
	 *  Positional Access Operations
	 */
    
	/** Returns the element at the specified position in this list.
	 *  @return the element at the specified position in this list.
	 *  @throws IndexOutOfBoundsException if the index is out of range (<tt>index
	 *		  &lt; 0 || index &gt;= size()</tt>).   */
	Object get(int index);
    
	/** Replaces the element at the specified position in this list with the
	 *  specified element (optional operation).
	 *  @param index index of element to replace.
	 *  @param element element to be stored at the specified position.
	 *  @return the element previously at the specified position.
	 *  @throws UnsupportedOperationException if the <tt>set</tt> operation is not supported by this List.
	 *  @throws IndexOutOfBoundsException if the index is out of range
	 *		  (<tt>index &lt; 0 || index &gt;= size()</tt>).
	 *  @throws ClassCastException if the class of the specified element
	 * 		  prevents it from being added to this set.
	 *  @throws NullPointerException if the specified element is null and
	 *            this list does not support null elements.
	 *  @throws IllegalArgumentException if some aspect of the specified
	 *            element prevents it from being added to this list. */
	Object set(int index, Object element);
    
	/** Inserts the specified element at the specified position in this list.
	 *  Shifts the element currently at the specified position (if any) and
	 *  any subsequent elements to the right (adds one to their indices).
	 *  @param index index at which the specified element is to be inserted.
	 *  @param element element to be inserted.
	 * @throws IndexOutOfBoundsException if the index is out of range
	 *		  (<tt>index &lt; 0 || index &gt;= size()</tt>).
	 */
	void add(int index, Object element);
    
	/** Removes the element at the specified position in this list.  Shifts any
	 * subsequent elements to the left (subtracts one from their indices).
	 * Returns the element that was removed from the list.
	 * @param index the index of the element to removed.
	 * @return the element previously at the specified position.
	 */
	Object remove(int index);
    
	/**
	 * Returns the index in this list of the first occurrence of the specified 
	 * element, or -1 if the List does not contain this element. More formally, 
	 * returns the lowest index i such that (o==null ? get(i)==null :
	 *     o.equals(get(i))), or -1 if there is no such index.
	 * @param o the element to search for.
	 * @return the first occurrence of the specified element in this list, or -1 
	 *  if this list does not contain the element.
     *  @throws ClassCastException if the type of the specified element
     * 		  is incompatible with this list.
     *  @throws NullPointerException if the specified element is null and
     *            this list does not support null elements. 
	 */
	int indexOf(Object o);
    
	/* Returns the index in this list of the last occurrence of the specified 
	 * element, or -1 if the list does not contain this element. More formally,  
	 * returns the highest index i such that (o==null ? get(i)==null : 
	 *  o.equals(get(i))), or -1 if there is no such index.
	 * @param o the element to search for.
	 * @return the last occurrence of the specified element in this list, or -1 
	 *  if this list does not contain the element.
	 *  @throws ClassCastException if the type of the specified element 
	 *  	is incompatible with this list.
	 *  @throws NullPointerException if the specified element is null and
	 *  this list does notsupport null elements.
	 */
	int lastIndexOf(Object o);
    
	/** Returns a list iterator of the elements in this list (in proper
	 *  sequence).
	 * @return a list iterator of the elements in this list (in proper
     *           sequence).
	 */
	OZListIterator listIterator();
    
	/** Returns a list iterator of the elements in this list (in proper
     *  sequence), starting at the specified position in this list.
     *  The specified index indicates the first element that would be
     *  returned by an initial call to the <tt>next</tt> method.
     *  An initial call to the <tt>previous</tt> method would return the
     *  element with the specified index minus one.
     *  @param index index of first element to be returned from the
     *          list iterator (by a call to the <tt>next</tt> method).
     *  @return a list iterator of the elements in this list (in proper
     *          sequence), starting at the specified position in this list.
     *  @throws IndexOutOfBoundsException if the index is out of range
     *		  (<tt>index &lt; 0 || index &gt; size()</tt>).
	 */
	OZListIterator listIterator(int index);
    
	/**
	 * Returns an OZList for the positions between fromIndex and toIndex. How the bounds are
	 * treated, and whether changes reach this list, are left to the implementation.
	 */
	OZList subList(int fromIndex, int toIndex);
}
