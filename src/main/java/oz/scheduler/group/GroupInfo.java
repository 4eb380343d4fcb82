/*
 * Holds a group's name and its parent group's name, stored on the stream as one OZAttributeList
 * under the keys "gN" and "pgN".
 */
package oz.scheduler.group;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public class GroupInfo {
	public String	groupName;
	public String	parentGroupName;

	public GroupInfo() {
	}

	/**
	 * Copy constructor that copies both String references from g, which must not be null.
	 */
	public GroupInfo(GroupInfo g) {
		groupName = g.groupName;
		parentGroupName = g.parentGroupName;
	}

	/**
	 * Both fields are overwritten from a single attribute list, so the keys used here must stay
	 * equal to the ones put in write.
	 */
	public void read(OZDataInputStream in) throws IOException {

		OZAttributeList attributely = new OZAttributeList();
		attributely.read(in);

		groupName = attributely.get("gN");
		parentGroupName = attributely.get("pgN");
	}

	public void write(OZDataOutputStream out) throws IOException {

		OZAttributeList attributely = new OZAttributeList();
		attributely.put("gN", groupName);
		attributely.put("pgN", parentGroupName);
		attributely.write(out);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("gN = " + groupName + "\n");
		buffer.append("pgN = " + parentGroupName + "\n");

		return buffer.toString();
	}

}
