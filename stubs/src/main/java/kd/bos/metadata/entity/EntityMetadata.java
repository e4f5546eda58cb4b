// Stand-in for the host platform: an entity's runtime metadata, its entities (main one and entries).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {

    private final List<Entity<?, ?>> entitys = new ArrayList<>();

    /** The entities; the host's part adds to this list. */
    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }
}
