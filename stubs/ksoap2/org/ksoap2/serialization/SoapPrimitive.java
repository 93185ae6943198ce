// Stand-in for the ksoap2 library, which no registry here serves: only the members the app calls.
package org.ksoap2.serialization;

/**
 * The text of a response's result element.
 */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
