// Stand-in for the host platform: the fields of a data set, in order.
package kd.bos.algo;

public class RowMeta {

    final String[] names;

    public RowMeta(Field[] fields) {
        names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].name;
        }
    }
}
