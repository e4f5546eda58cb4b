// Stand-in for the host platform: an entry of entity design metadata.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object, Object> {
}
