// Stand-in for the host platform: a field item of entity design metadata.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class TextAreaField extends EntityItem<Object> {
}
