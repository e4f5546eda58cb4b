// Stand-in for the host platform: a field that refers to a base data object.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
