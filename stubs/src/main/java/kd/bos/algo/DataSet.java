// Stand-in for the host platform: an eager, in-memory data set. Every operation reads all rows and
// returns a new data set, so a result stays whole after its inputs are closed; a closed data set
// can no longer be read.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSet implements AutoCloseable {

    private static final Pattern IN_EXPR = Pattern.compile("(?is)\\s*(\\w+)\\s+(not\\s+)?in\\s*\\((.*)\\)\\s*");
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");

    final String[] names;
    private List<Object[]> rows;
    private int cursor;

    DataSet(String[] names, List<Object[]> rows) {
        this.names = names;
        this.rows = rows;
    }

    public boolean hasNext() {
        return cursor < rows().size();
    }

    public Row next() {
        return new Row(this, rows().get(cursor++));
    }

    public DataSet copy() {
        return new DataSet(names, rows());
    }

    /** Takes the forms {@code field in ('a','b')} and {@code field not in ('a')}. */
    public DataSet filter(String expr) {
        Matcher m = IN_EXPR.matcher(expr);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter: " + expr);
        }
        int index = index(m.group(1));
        boolean in = m.group(2) == null;
        Set<String> values = new HashSet<>();
        Matcher quoted = QUOTED.matcher(m.group(3));
        while (quoted.find()) {
            values.add(quoted.group(1).replace("''", "'"));
        }
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows()) {
            if (in == (row[index] != null && values.contains(String.valueOf(row[index])))) {
                kept.add(row);
            }
        }
        return new DataSet(names, kept);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right);
    }

    /** Rows of both, paired by position, under the names of this one. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows());
        all.addAll(other.rows());
        return new DataSet(names, all);
    }

    public DataSet distinct() {
        Set<List<Object>> seen = new LinkedHashSet<>();
        for (Object[] row : rows()) {
            seen.add(Arrays.asList(row));
        }
        List<Object[]> unique = new ArrayList<>(seen.size());
        for (List<Object> row : seen) {
            unique.add(row.toArray());
        }
        return new DataSet(names, unique);
    }

    @Override
    public void close() {
        rows = null;
    }

    List<Object[]> rows() {
        if (rows == null) {
            throw new IllegalStateException("the data set is closed");
        }
        return rows;
    }

    /** The position of a field, or -1. */
    int find(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    int index(String name) {
        int i = find(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(names));
        }
        return i;
    }
}
