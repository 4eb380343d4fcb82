package oz.framework.repository;

/**
 * The repository type that OZAbstractRepository implements; its operations are those of
 * OZAbstractRepository.
 */
public interface Repository {
}
