package oz.framework.cp.client;

/**
 * Shows only a no-argument constructor and no members.
 */
public class OZCubeConnection
{

	/**
	 * Constructor for OZCubeConnection.
	 */
	public OZCubeConnection()
	{
		super();
	}

}
