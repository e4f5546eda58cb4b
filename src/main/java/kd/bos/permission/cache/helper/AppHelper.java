/*
 * Maps apps to their original apps from t_meta_bizapp rows: getExtAppAndOrgnlAppRel queries the
 * rows, optionally narrowed to given ids, and getAppIdOriMapDataSet copies the full map into a
 * two-column DataSet.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.util.StringUtils;

/**
 * 应用辅助类: fmasterid 为空的是原始应用, 否则为扩展应用, fmasterid 即其原始应用id
 */
public class AppHelper {

    /**
     * 获取应用id与原始应用id的映射
     *
     * @param appIdSet 应用id, 为空时查询所有应用
     * @return 扩展应用id与原始应用id映射, 包括原始应用id与自身映射
     */
    public static Map<String, String> getExtAppAndOrgnlAppRel(Set<String> appIdSet) {
        StringBuilder sql = new StringBuilder("select fid, fmasterid from t_meta_bizapp where 1=1 ");
        List<Object> paramList = new ArrayList<>(10);
        // wrapInParam appends one placeholder per id and adds the ids to paramList in the same
        // order, so placeholders and parameters line up; a null or empty set gives "" and no in
        // clause, which reads every app.
        String inStr = SqlUtil.wrapInParam(appIdSet, paramList);
        if (StringUtils.isNotEmpty(inStr)) {
            sql.append(" and fid in (").append(inStr).append(")");
        }
        return DB.query(DBRoute.meta, sql.toString(), paramList.toArray(new Object[paramList.size()]), (rs) -> {
            Map<String, String> result = new HashMap<>(16);
            while (rs.next()) {
                String id = rs.getString("fid");
                String masterId = rs.getString("fmasterid");
                // An empty or single-space master id marks an original that maps to itself; for
                // rows ('APP1', '') and ('APP1X', 'APP1') the map is {APP1=APP1, APP1X=APP1}.
                result.put(id, StringUtils.isEmpty(masterId) || " ".equals(masterId) ? id : masterId);
            }
            return result;
        });
    }

    /**
     * 获取应用id与原始应用id映射的DataSet, 字段 appId, oriAppId
     *
     * @param paraMap 查询参数
     */
    public static DataSet getAppIdOriMapDataSet(Map<String, Object> paraMap) {
        DataSetBuilder builder = Algo.create("AppHelper.getAppIdOriMapDataSet").createDataSetBuilder(
                new RowMeta(new Field[]{new Field("appId", DataType.StringType), new Field("oriAppId", DataType.StringType)}));
        // Null skips the in clause, so every app row goes into the data set whatever paraMap
        // holds.
        for (Map.Entry<String, String> appIdOri : getExtAppAndOrgnlAppRel(null).entrySet()) {
            builder.append(new Object[]{appIdOri.getKey(), appIdOri.getValue()});
        }
        return builder.build();
    }
}
