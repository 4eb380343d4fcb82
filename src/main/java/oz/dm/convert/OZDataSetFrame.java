package oz.dm.convert;

/**
 * One data set of a group level while a module is converted: its row count, or -1 for the
 * placeholder of a parent row that has no data set.
 */
final class OZDataSetFrame
{
    /**
     * Fixed at construction; there is no setter.
     */
    private int rowCount;

    public OZDataSetFrame(int rowCount){

        this.rowCount = rowCount;
    }

    public int GetRowCount(){

        return rowCount;
    }
}
