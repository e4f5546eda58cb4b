// Stand-in for the host platform: an entity (the main one or an entry) of design metadata, with its items.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity<T, P> extends EntityItem<T> {

    private final List<EntityItem<?>> items = new ArrayList<>();

    /** The items; the host's part adds to this list. */
    public List<EntityItem<?>> getItems() {
        return items;
    }
}
