// Stand-in for the host platform: a field that holds a Long.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class LongProp extends FieldProp {

    public LongProp(String name, LocaleString displayName) {
        super(name, displayName);
    }
}
