package oz.dm.util;

/**
 * An iterator over an OZList that can also walk backwards from its position.
 */
public interface OZListIterator extends OZIterator {

    /** Returns <tt>true</tt> if there is an element before the current position. */
    boolean hasPrevious();

    /** Returns the element before the current position and moves the position back by one.
     *  @exception OZNoSuchElementException there is no previous element. */
    Object previous();
}
