// Stand-in for the host platform: an inner join of two data sets; every on() pair must match.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final List<int[]> keys = new ArrayList<>();
    private String[] names;
    /** Per selected field: {0 for left or 1 for right, position}. */
    private int[][] picks;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new int[]{left.index(leftField), right.index(rightField)});
        return this;
    }

    /** Each field from the left side where it has one, else from the right. */
    public JoinDataSet select(String[] fields) {
        names = fields;
        picks = new int[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            int at = left.find(fields[i]);
            picks[i] = at >= 0 ? new int[]{0, at} : new int[]{1, right.index(fields[i])};
        }
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        names = new String[leftFields.length + rightFields.length];
        picks = new int[names.length][];
        for (int i = 0; i < names.length; i++) {
            boolean fromLeft = i < leftFields.length;
            names[i] = fromLeft ? leftFields[i] : rightFields[i - leftFields.length];
            picks[i] = new int[]{fromLeft ? 0 : 1, (fromLeft ? left : right).index(names[i])};
        }
        return this;
    }

    public DataSet finish() {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] l : left.rows()) {
            for (Object[] r : right.rows()) {
                if (matches(l, r)) {
                    Object[] row = new Object[picks.length];
                    for (int i = 0; i < picks.length; i++) {
                        row[i] = (picks[i][0] == 0 ? l : r)[picks[i][1]];
                    }
                    rows.add(row);
                }
            }
        }
        return new DataSet(names, rows);
    }

    private boolean matches(Object[] l, Object[] r) {
        for (int[] key : keys) {
            Object a = l[key[0]];
            Object b = r[key[1]];
            if (a == null || b == null || !Objects.equals(String.valueOf(a), String.valueOf(b))) {
                return false;
            }
        }
        return true;
    }
}
