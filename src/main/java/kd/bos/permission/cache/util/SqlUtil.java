package kd.bos.permission.cache.util;

import java.util.Collection;
import java.util.List;

/**
 * SQL 拼接辅助
 */
public class SqlUtil {

    /**
     * 生成 in 条件的占位符, 并按同样的顺序把值加入参数列表
     *
     * @param values    in 的值
     * @param paramList 参数列表
     * @return "?,?,..." 每个值一个占位符, 无值时为 ""
     */
    public static String wrapInParam(Collection<?> values, List<Object> paramList) {
        if (null == values || values.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() == 0 ? "?" : ",?");
            paramList.add(value);
        }
        return sb.toString();
    }
}
