// Stand-in for the host platform: how an entity's permissions are controlled.
package kd.bos.entity;

public class PermissionControlType {

    private boolean emptyObject;

    public void setEmptyObject(boolean emptyObject) {
        this.emptyObject = emptyObject;
    }
}
