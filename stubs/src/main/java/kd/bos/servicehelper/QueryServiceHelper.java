// Stand-in for the host platform: queries the object store into a data set, one field per select
// item ("prop" or "prop as alias"); a referenced object gives its primary key, a LocaleString its text.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBy) {
        String[] items = selectFields.split(",");
        String[] props = new String[items.length];
        Field[] fields = new Field[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("(?i)\\s+as\\s+");
            props[i] = parts[0];
            fields[i] = new Field(parts[parts.length - 1], DataType.StringType);
        }
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
        List<DynamicObject> found = BusinessDataServiceHelper.find(entityName, filters);
        for (DynamicObject obj : found) {
            Object[] row = new Object[props.length];
            for (int i = 0; i < props.length; i++) {
                row[i] = QFilter.text(obj.get(props[i]));
            }
            builder.append(row);
        }
        return builder.build();
    }
}
