/*
 * Maps a module type flag to an implementation: 1 basic, 2 memory, 3 file. HCApplicationAgent
 * passes the source module's GetType here so its copy is of the same kind.
 */
package oz.dm.hc;

import java.io.IOException;

/**
 * Create Data Module
 */

public class HCDataModuleFactory
{

    public static HCDataModule GetInstance(int flag) throws IOException
    {

        switch (flag)
        {
        case 1:
            return new HCBasicDataModule();
        case 2:
            return new HCMemoryDataModule();
        case 3:
            return new HCFileDataModule();

        // Unknown flags fall back to the basic module instead of failing.
        default:
            return new HCBasicDataModule();
        }
    }

}
