/*
 * Maps a numeric module type to a concrete module. Types 1 and SERVER_BASIC give a basic module, 2
 * a memory module and 3 a file module, and unknown types fall back to a basic module.
 */
package oz.dm.intermediate;

import java.io.IOException;

/**
* creating IDataModule object based on given parameters
*/
public class IDataModuleFactory {
	public static IDataModule GetInstance(int type)
																		throws IOException {
		switch (type) {
			case 1:
			case oz.dm.intermediate.IDataModule.SERVER_BASIC:
				return new IBasicDataModule();
			case 3:
				return new IFileDataModule();
			case 2:
				return new IMemoryDataModule();
			case oz.dm.intermediate.IDataModule.SERVER_FILE:
				// Only the one-argument method handles SERVER_FILE. The two-argument method sends
				// it to the default basic module and passes fileName only for type 3.
				return new IFileDataModule(null, true);
			default:
				return new IBasicDataModule();
		}
	}


	public static IDataModule GetInstance(int type, String fileName)
																						throws IOException {
		switch (type) {
			case 1:
			case oz.dm.intermediate.IDataModule.SERVER_BASIC:
				return new IBasicDataModule();
			case 3:
				return new IFileDataModule(fileName, false);
			case 2:
				return new IMemoryDataModule();
			default:
				return new IBasicDataModule();
		}
	}
}
