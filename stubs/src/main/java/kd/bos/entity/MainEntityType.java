// Stand-in for the host platform: an entity type with its fields and entries; the field "id" is
// its primary key.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType implements IDataEntityType {

    private final String name;
    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();

    public MainEntityType(String name, List<FieldProp> fields, EntryType... entries) {
        this.name = name;
        for (FieldProp field : fields) {
            field.setParent(this);
            allFields.put(field.getName(), field);
        }
        for (EntryType entry : entries) {
            allFields.putAll(entry.fields);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /** The fields of the entity and of its entries, by key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }

    public IDataEntityProperty findProperty(String key) {
        return allFields.get(key);
    }

    public ISimpleProperty getPrimaryKey() {
        return (ISimpleProperty) allFields.get("id");
    }
}
