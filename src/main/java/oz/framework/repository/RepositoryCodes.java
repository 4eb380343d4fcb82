/*
 * Three consecutive Integer constants shared by implementers of this interface.
 */
package oz.framework.repository;

public interface RepositoryCodes {
    Integer firstCode = new Integer(1048576);

    Integer secondCode = new Integer(1048577);

    Integer thirdCode = new Integer(1048578);
}
