// Stand-in for the host platform: one row of a data set, read by field name (case-insensitive).
package kd.bos.algo;

public class Row {

    private final DataSet dataSet;
    private final Object[] values;

    Row(DataSet dataSet, Object[] values) {
        this.dataSet = dataSet;
        this.values = values;
    }

    public String getString(String name) {
        Object value = values[dataSet.index(name)];
        return value == null ? null : String.valueOf(value);
    }
}
