// Stand-in for the host platform: an entry (a table of rows) of an entity type, with its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.FieldProp;

public class EntryType implements IDataEntityType {

    private final String name;
    final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public EntryType(String name, FieldProp... fields) {
        this.name = name;
        for (FieldProp field : fields) {
            field.setParent(this);
            this.fields.put(field.getName(), field);
        }
    }

    @Override
    public String getName() {
        return name;
    }
}
