package oz.dm.intermediate;

/**
 * An object factory class to create new instances of dataset.
 */

public final class IDataSetFactory {
	public IDataSetFactory(){
	}
	
	/**
	 * This method creates a new instance of dataset for incoming stream based dataset
	 * 
	 * @param dsType a type defined in IDataSet
	 * @return a dataset
	 */
	public static IDataSet GetInstance(int dsType){
		switch(dsType){
			// Unknown types fall back to a byte array data set.
			case IDataSet.BYTEARRAY_DATA_SET:return new IByteArrayDataSet();
			case IDataSet.UTF_DATA_SET: return new IUTFDataSet();
			default: return new IByteArrayDataSet();
		}
	}

}
