/*
 * Stores each received byte chunk as a string, decoded with the platform default charset.
 */
package oz.framework.cp.lga;

import java.util.Vector;

public class LogBuffer {
    private Vector items = new Vector();

    public LogBuffer() {
    }

    public void addChunk(byte[] data) {
        items.add(new String(data));
    }

}
