// Stand-in for the host platform: a query entity type, which joins other entity types.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.FieldProp;

public class QueryEntityType extends MainEntityType {

    private final List<MainEntityType> joinEntityTypes = new ArrayList<>();

    public QueryEntityType(String name, List<FieldProp> fields, MainEntityType... joinEntityTypes) {
        super(name, fields);
        this.joinEntityTypes.addAll(List.of(joinEntityTypes));
    }

    public List<MainEntityType> getAllJoinEntityType() {
        return joinEntityTypes;
    }
}
