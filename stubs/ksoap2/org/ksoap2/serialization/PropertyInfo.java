// Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
package org.ksoap2.serialization;

/**
 * One named value of a request.
 */
public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
