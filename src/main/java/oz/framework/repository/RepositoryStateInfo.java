package oz.framework.repository;

/**
 * The state that RepositoryState holds.
 */
class RepositoryStateInfo {
}
