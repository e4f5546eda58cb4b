// Stand-in for the host platform: localized resource texts; the stand-in gives the text as written.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
