/*
 * Moves a set of indices forward in lock-step for IONode. SetState takes one list size per key.
 * Each NextState call adds one to every index still in range and marks an index -1 once it passes
 * size minus one. For example, sizes 3 and 1 give [1,-1], then [2,-1], then null. An empty input
 * leaves state null, so NextState returns null.
 */
package oz.dm.meta.xmldtd;

import oz.dm.util.OZLinkedList;

public class ListState
{
	private int [] state;
	private int [] limits;
	
	private int handle = -1;

	public void SetState(OZLinkedList vlist)
	{
		if(vlist.size() == 0) return;

		state = new int[vlist.size()];
		limits = new int[vlist.size()];
		handle = vlist.size() - 1;

		for(int i=0; i<vlist.size(); i++)
		{
			state[i] = 0;
			limits[i] = ((Integer)vlist.get(i)).intValue() - 1;
		}
	}

		public void ResetHandle()
		{
			if(state == null) return;
			handle = state.length-1;
		}

		public int[] NextState()
		{
			if(state == null) return state;

			for(int i=0; i<state.length; i++)
			{
				if(state[i] == -1) continue;
				if(++state[i] > limits[i])
					state[i] = -1;
			}

			// checked if all states are -1
			boolean bAllFinished = true;
			for(int i=0; i<state.length; i++)
			{
				if(state[i] != -1)
				{
					bAllFinished = false;
				}
			}

			if(bAllFinished == true)
			{
				return null;
			}

			return state;
		}
}
