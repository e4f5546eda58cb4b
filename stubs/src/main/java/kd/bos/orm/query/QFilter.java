// Stand-in for the host platform: a condition on a stored object's property, with "=", "in",
// "not in" and "like" ('%' for any text); or() adds alternatives. A referenced object compares by
// its primary key, a LocaleString by its text.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(QFilter other) {
        ors.add(other);
        return this;
    }

    /** Whether the object meets this condition or one of its alternatives. */
    public boolean test(DynamicObject obj) {
        String actual = text(obj.get(property));
        boolean met;
        switch (cp) {
            case "=":
                met = actual != null && actual.equals(String.valueOf(value));
                break;
            case "in":
                met = ((Collection<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(actual));
                break;
            case "not in":
                met = ((Collection<?>) value).stream().noneMatch(v -> String.valueOf(v).equals(actual));
                break;
            case "like":
                met = actual != null && Pattern.compile(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"),
                        Pattern.DOTALL).matcher(actual).matches();
                break;
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
        return met || ors.stream().anyMatch(f -> f.test(obj));
    }

    /** A property value as the filters and queries compare it. */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        } else if (value instanceof LocaleString) {
            value = ((LocaleString) value).getLocaleValue();
        }
        return value == null ? null : String.valueOf(value);
    }
}
