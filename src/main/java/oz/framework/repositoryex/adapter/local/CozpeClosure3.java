/*
 * Declares an empty package-private class with no fields, methods or behavior of its own.
 */
package oz.framework.repositoryex.adapter.local;

class CozpeClosure3 {
}
