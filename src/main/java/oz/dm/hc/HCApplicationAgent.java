/*
 * Builds a new data module of the same type as a source module. It first adds an empty copy of
 * every set list, in source order. Then, for each set list with no master, it starts at data set 0
 * and walks down through the detail set numbers. Each data set reached is added to the copied list
 * at its own depth.
 */
package oz.dm.hc;

import java.io.IOException;

public class HCApplicationAgent
{
    private HCDataModule newModule = null;
    private HCDataModule sourceModule = null;

    /**
     * Adds dataSet to list number step in the new module. It then resolves each detail set number
     * against source list step + 1 and recurses one level deeper. A set that several masters
     * reference is added once per reference.
     */
    private void addSetsRecursively(int step, HCAbstractDataSet dataSet)
            throws IOException
    {
        /*****************************
         * search the det sets
         */

        newModule.getSetList(step).add(dataSet);

        int detailSetNo[] = dataSet.GetDetailSetNoArray();

        if (detailSetNo != null)
        {
            HCSetList sourceCurSetList = sourceModule.getSetList(step + 1);
            HCAbstractDataSet sourceCurDataSet = null;

            for (int j = 0; j < detailSetNo.length; j++)
            {
                sourceCurDataSet = sourceCurSetList.GetDataSet(detailSetNo[j]);
                addSetsRecursively(step + 1, sourceCurDataSet);
            }
        }
    }

    public HCDataModule ReConstruct(HCDataModule sourceModule)
            throws IOException
    {
        this.sourceModule = sourceModule;
        newModule = HCDataModuleFactory.GetInstance(sourceModule.GetType());

        java.util.Vector sourceList = ((HCAbstractDataModule) this.sourceModule)
                .GetHCSetListArray();

        ((HCAbstractDataModule) newModule).SetAddress(this.sourceModule
                .GetAddress());

        HCSetList curSetList = null;
        HCAbstractDataSet curDataSet = null;

        int bLength = 0;
        for (int i = 0; i < sourceList.size(); i++)
        {
            // set list
            curSetList = ((HCSetList) sourceList.elementAt(i)).CopyFrame();
            newModule.addList(curSetList);
        }

        for (int i = 0; i < sourceList.size(); i++)
        {
            curSetList = (HCSetList) sourceList.elementAt(i);
            // An empty master name marks a top-level list; only its data set 0 starts a walk.
            if (curSetList.GetMasterSetName().equals(""))
            { // this is a first set

                curDataSet = curSetList.GetDataSet(0);
                addSetsRecursively(i, curDataSet);

            }
        }

        return newModule;
    }

}
