package oz.dm.meta;

/**
 * Makes the reader of the user parameters of data modules and reports.
 */
public final class UserParameterLoaderFactory
{
    public static UserParameterLoader getLoader()
    {
        // A new loader for each call, since a loader keeps its parse state in fields.
        return new UserParameterLoader();
    }
}
