// Stand-in for the host platform: the current request's language and account, set by the host.
package kd.bos.context;

public class RequestContext {

    public enum Lang { zh_CN, zh_TW, en_US }

    private static final RequestContext CURRENT = new RequestContext();

    private Lang lang = Lang.zh_CN;
    private String accountId = "";

    public static RequestContext get() {
        return CURRENT;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
