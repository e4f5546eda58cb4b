// Stand-in for the host platform: an entity type or an entry of one.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
