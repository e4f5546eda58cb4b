/*
 * Helpers shared by permission code: reading the apps every user has, widening app ids with their
 * extension apps through AppHelper's app-to-original map, quoting strings for a DataSet in
 * expression, and closing a DataSet that may be null.
 */
package kd.bos.permission.cache.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.helper.AppHelper;

/**
 * 权限通用工具
 */
public class PermCommonUtil {

    /**
     * 获取所有用户都有的应用id
     */
    public static List<String> getAllUserAppIds() {
        return DB.query(DBRoute.permission, "select distinct fappid from t_perm_alluserappent", (rs) -> {
            List<String> appIds = new ArrayList<>(8);
            while (rs.next()) {
                appIds.add(rs.getString("fappid"));
            }
            return appIds;
        });
    }

    /**
     * 获取应用id及其扩展应用id
     *
     * @param appIds 应用id
     * @return 这些应用id, 加上原始应用在其中的扩展应用id
     */
    public static List<String> getExtAppByAppId(List<String> appIds) {
        // The LinkedHashSet keeps the given ids first, in order and without duplicates, and appIds
        // must not be null; the HashSet serves the lookups.
        Set<String> result = new LinkedHashSet<>(appIds);
        Set<String> appIdSet = new HashSet<>(appIds);
        // The empty set reads every app, and each app whose original is among the inputs is added,
        // so [APP1], with APP1X mapped to APP1, gives [APP1, APP1X].
        for (Map.Entry<String, String> extAppOrgnlApp : AppHelper.getExtAppAndOrgnlAppRel(new HashSet<>(1)).entrySet()) {
            if (appIdSet.contains(extAppOrgnlApp.getValue())) {
                result.add(extAppOrgnlApp.getKey());
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * 生成 DataSet 过滤用的 in 表达式的值, 如 'a','b'; 值中的单引号双写; 无值时为 ''
     */
    public static String getInSqlExprByStrParam(List<String> values) {
        if (null == values || values.isEmpty()) {
            return "''";
        }
        // For example, [a, O'Neil] gives 'a','O''Neil'.
        return values.stream().map(x -> "'" + x.replace("'", "''") + "'").collect(Collectors.joining(","));
    }

    public static void closeDataSet(DataSet ds) {
        if (null != ds) {
            ds.close();
        }
    }
}
