// Stand-in for the host platform: collects rows into a data set.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final String[] names;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(String[] names) {
        this.names = names;
    }

    public void append(Object[] row) {
        rows.add(row.clone());
    }

    public DataSet build() {
        return new DataSet(names, rows);
    }
}
