// Stand-in for the host platform: a named field of a data set.
package kd.bos.algo;

public class Field {

    final String name;

    public Field(String name, DataType dataType) {
        this.name = name;
    }
}
