/*
 * Adapts a SAX2 Attributes object to the older SAX1 AttributeList interface by forwarding each
 * call, with getName returning the qualified name. setAttributes must be called before any other
 * method, and calling it again reuses the adapter for new attributes.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;

public class Attributes2List implements AttributeList {

    private Attributes attributes;
    
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }
    
    public int getLength() {
        return attributes.getLength() ;
    }

    public String getName(int index) {
        return attributes.getQName(index);
    }

    public String getType(int index) {
        return attributes.getType(index) ;
    }

    public String getValue(int index) {
        return attributes.getValue(index); 
    }

    public String getType(String index) {
        return attributes.getType(index);
    }

    public String getValue(String index) {
        return attributes.getValue(index) ;
    }

    public final void print() {
        // Prints each qualified name and its value to standard output.
        for(int i = 0; i < this.getLength(); i++) {
            String key = attributes.getQName(i);
            String value = this.getValue(i);
            System.out.println("key = "+ key + " value = " + value);
        }
    }

}
