// Stand-in for the host platform: design metadata of any kind.
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
