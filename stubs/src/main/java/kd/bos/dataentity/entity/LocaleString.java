// Stand-in for the host platform: a text per locale, such as {"zh_CN":"保存","en_US":"Save"}.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    /** A text in zh_CN. */
    public LocaleString(String zhCN) {
        put("zh_CN", zhCN);
    }

    /** The text in the request's language, else in zh_CN. */
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value != null ? value : get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
