/*
 * Wraps one package-visible RepositoryStateInfo, created with each new instance.
 */
package oz.framework.repository;

public class RepositoryState
{
	RepositoryStateInfo state	= new RepositoryStateInfo();
	
}
