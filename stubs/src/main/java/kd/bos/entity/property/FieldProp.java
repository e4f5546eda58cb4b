// Stand-in for the host platform: a plain field of an entity type or of one of its entries.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class FieldProp implements ISimpleProperty {

    private final String name;
    private final LocaleString displayName;
    private IDataEntityType parent;

    public FieldProp(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    /** Set by the entity type or entry that takes the field. */
    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }
}
