/*
 * A list kept in a java.util.LinkedList, to which each operation delegates. The end accessors and
 * the iterators report failures as the OZ exception types. Index-based methods let java.util's
 * IndexOutOfBoundsException through unchanged. subList and clone build new independent lists
 * rather than views.
 */
package oz.dm.util;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked OZList, used as a queue or stack as well: elements may be added, read and
 * removed at both ends. An iterator fails with OZConcurrentModificationException when the list is
 * changed other than through it, and with OZNoSuchElementException past its end.
 */
public class OZLinkedList extends OZAbstractCollection implements OZList, Cloneable {

    /**
     * All element storage; clone and subList fill the list of a new instance directly.
     */
    private final LinkedList elements = new LinkedList();

    public OZLinkedList() {
    }

    public int size() {
        return elements.size();
    }

    public boolean add(Object o) {
        return elements.add(o);
    }

    public void add(int index, Object element) {
        elements.add(index, element);
    }

    public boolean addAll(int index, OZCollection c) {
        Object[] a = c.toArray();
        // Elements go in one by one at index+i, keeping their order: [a,d] with addAll(1,[b,c])
        // gives [a,b,c,d]. An empty c adds nothing and never checks index.
        for (int i = 0; i < a.length; i++)
            elements.add(index + i, a[i]);
        // True only when at least one element was inserted.
        return a.length != 0;
    }

    public void addFirst(Object o) {
        elements.addFirst(o);
    }

    public void addLast(Object o) {
        elements.addLast(o);
    }

    public Object get(int index) {
        // A bad index throws java.util's IndexOutOfBoundsException, not an OZ exception; the same
        // holds for set and remove.
        return elements.get(index);
    }

    public Object set(int index, Object element) {
        return elements.set(index, element);
    }

    public Object remove(int index) {
        return elements.remove(index);
    }

    public Object getFirst() {
        // The check comes first so an empty list reports OZNoSuchElementException and not
        // java.util's exception.
        if (elements.isEmpty()) throw new OZNoSuchElementException();
        return elements.getFirst();
    }

    public Object getLast() {
        if (elements.isEmpty()) throw new OZNoSuchElementException();
        return elements.getLast();
    }

    public Object removeFirst() {
        if (elements.isEmpty()) throw new OZNoSuchElementException();
        return elements.removeFirst();
    }

    public Object removeLast() {
        if (elements.isEmpty()) throw new OZNoSuchElementException();
        return elements.removeLast();
    }

    public void clear() {
        elements.clear();
    }

    public int indexOf(Object o) {
        return elements.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return elements.lastIndexOf(o);
    }

    public OZIterator iterator() {
        return listIterator(0);
    }

    public OZListIterator listIterator() {
        return listIterator(0);
    }

    public OZListIterator listIterator(int index) {
        // The java.util iterator is fail-fast; the wrapper turns its failures into the OZ
        // exception types.
        final ListIterator it = elements.listIterator(index);
        return new OZListIterator() {
            public boolean hasNext() { return it.hasNext(); }
            public boolean hasPrevious() { return it.hasPrevious(); }
            public Object next() {
                try { return it.next(); }
                catch (NoSuchElementException e) { throw new OZNoSuchElementException(); }
                catch (ConcurrentModificationException e) { throw new OZConcurrentModificationException(); }
            }
            public Object previous() {
                try { return it.previous(); }
                catch (NoSuchElementException e) { throw new OZNoSuchElementException(); }
                catch (ConcurrentModificationException e) { throw new OZConcurrentModificationException(); }
            }
            public void remove() {
                // Calling remove without a prior next or previous throws IllegalStateException,
                // which passes through untranslated.
                try { it.remove(); }
                catch (ConcurrentModificationException e) { throw new OZConcurrentModificationException(); }
            }
        };
    }

    /** Returns a new list holding the elements from fromIndex up to, not including, toIndex. */
    public OZList subList(int fromIndex, int toIndex) {
        OZLinkedList sub = new OZLinkedList();
        // A copy, not a view: changing sub leaves this list as it is.
        sub.elements.addAll(elements.subList(fromIndex, toIndex));
        return sub;
    }

    /** A shallow copy: a new list holding the same elements. */
    public Object clone() {
        OZLinkedList copy = new OZLinkedList();
        // Elements are shared with the copy; only the list is new.
        copy.elements.addAll(elements);
        return copy;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        // Any OZList with the same elements in the same order is equal; two nulls count as equal.
        if (!(o instanceof OZList)) return false;
        OZList other = (OZList) o;
        if (other.size() != size()) return false;
        OZIterator a = iterator(), b = other.iterator();
        while (a.hasNext()) {
            Object x = a.next(), y = b.next();
            if (x == null ? y != null : !x.equals(y)) return false;
        }
        return true;
    }

    public int hashCode() {
        // The hash comes from the elements in order, so two equal OZLinkedLists hash alike.
        return elements.hashCode();
    }
}
