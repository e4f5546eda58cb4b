/*
 * Lists an entity's fields for a field picker as one id-and-name map per entry of getAllFields, in
 * that map's iteration order.
 */
package kd.bos.permission.cache.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;

/**
 * 选择字段页面的查询
 */
public class ChoiceFieldPageCustomQuery {

    /**
     * 解析实体的字段
     *
     * @param met 实体
     * @return 每个字段一个map: field_id 字段key, 分录字段为 "分录名.字段key"; field_name 字段名称
     */
    public List<Map<String, String>> parseProperty(MainEntityType met) {
        List<Map<String, String>> result = new ArrayList<>(met.getAllFields().size());
        for (Map.Entry<String, IDataEntityProperty> field : met.getAllFields().entrySet()) {
            IDataEntityProperty prop = field.getValue();
            Map<String, String> fieldInfo = new HashMap<>(2);
            // A field whose parent is an EntryType is prefixed with the entry's name, so material
            // inside billentry becomes "billentry.material"; main-entity fields keep their bare
            // key.
            fieldInfo.put("field_id", prop.getParent() instanceof EntryType
                    ? prop.getParent().getName() + "." + field.getKey() : field.getKey());
            fieldInfo.put("field_name", prop.getDisplayName().getLocaleValue());
            result.add(fieldInfo);
        }
        return result;
    }
}
