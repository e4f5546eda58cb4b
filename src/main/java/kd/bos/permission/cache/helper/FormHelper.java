package kd.bos.permission.cache.helper;

import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.query.ChoiceFieldPageCustomQuery;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.model.perm.Entity;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

// 该类其实是实体辅助helper类, 处理的都是实体id、number
// Throughout this class an entity design row with an empty fmasterid is an original entity,
// and every other row maps to the original named by its fmasterid.
public class FormHelper {

    /**
     * Shared logger. Many methods here catch exceptions, log them at warn level and return an
     * empty or fallback value instead of throwing, so an empty result from them can mean either
     * "nothing found" or "lookup failed".
     */
    private static Log log = LogFactory.getLog(FormHelper.class);

    /**
     * 获取扩展元数据与原始元数据实体id映射
     *
     * @param entIdSet
     * @return 扩展元数据id与原始元数据id映射, 包括原始id与原始id自身映射
     */
    @SdkInternal
    public static Map<String, String> getExtEntIdAndOriEntIdMap(Set<String> entIdSet) {
        // A null or empty id set appends no fid filter, so every entity design row is read and the
        // map covers all entities. Otherwise SqlUtil.wrapInParam returns the placeholder list for
        // the IN clause and adds the ids to paramList in matching order.
        StringBuilder sql = new StringBuilder("select fid, fmasterid from t_meta_entitydesign where 1=1 ");
        List<Object> paramList = new ArrayList<>(10);
        if (null != entIdSet && !entIdSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(entIdSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sql.append(" and fid in (").append(inStr).append(")");
            }
        }
        // Worked example: rows (E1, O1) and (O1, empty) give {E1→O1, O1→O1}. Every key, whether it
        // is an extension or an original, therefore resolves to an original id, and callers can
        // look up any id without first checking which kind it is.
        return DB.query(DBRoute.meta, sql.toString(), paramList.toArray(new Object[paramList.size()]), (rs) -> {
            Map<String, String> result = new HashMap<>(100);
            while (rs.next()) {
                String id = rs.getString("fid");
                String masterid = rs.getString("fmasterid");
                if (StringUtils.isEmpty(masterid)) {
                    result.put(id, id);
                    continue;
                }
                result.put(id, masterid);
            }
            return result;
        });
    }

    /**
     * Maps every entity design id to the number of its original entity in two queries. An empty
     * set is passed on purpose so that getExtEntIdAndOriEntIdMap reads all rows; the distinct
     * original ids are then resolved to numbers with getEntIdNumMap.
     */
    @SdkInternal
    public static Map<String, String> getExtEntIdAndOriEntNumMap() {
        Map<String, String> extEntIdAndOriEntIdMap = getExtEntIdAndOriEntIdMap(new HashSet<>(1));
        if (null != extEntIdAndOriEntIdMap && !extEntIdAndOriEntIdMap.isEmpty()) {
            // Collecting the values into a set removes duplicates, because many extensions can
            // share one original and each original only needs to be looked up once.
            Set<String> oriEntIdSet = extEntIdAndOriEntIdMap.values().stream().collect(Collectors.toSet());
            if (null != oriEntIdSet && !oriEntIdSet.isEmpty()) {
                Map<String, String> entIdNumMap = getEntIdNumMap(oriEntIdSet);
                Map<String, String> map = new HashMap<>(8);
                for (Map.Entry<String, String> extEntIdAndOriEntId : extEntIdAndOriEntIdMap.entrySet()) {
                    String entId = extEntIdAndOriEntId.getKey();
                    String oriEntId = extEntIdAndOriEntId.getValue();
                    String oriEntNum = entIdNumMap.get(oriEntId);
                    // Ids whose original has no number row, or an empty fnumber, are dropped
                    // rather than mapped to null. Example: {E1→O1, O1→O1} with O1 numbered "bd_x"
                    // gives {E1:"bd_x", O1:"bd_x"}.
                    if (StringUtils.isEmpty(oriEntNum)) {
                        continue;
                    }
                    map.put(entId, oriEntNum);
                }
                return map;
            }
            return new HashMap<>(1);
        }
        return new HashMap<>(1);
    }

    @SdkInternal
    private static Map<String, String> getEntIdNumMap(Set<String> entIdSet) {
        // Same filtering rule as getExtEntIdAndOriEntIdMap: a null or empty set reads every row. A
        // null fnumber is stored as a null value, which the caller above then skips.
        StringBuilder sql = new StringBuilder("select fid, fnumber from t_meta_entitydesign where 1=1 ");
        List<Object> paramList = new ArrayList<>(10);
        if (null != entIdSet && !entIdSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(entIdSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sql.append(" and fid in (").append(inStr).append(")");
            }
        }
        return DB.query(DBRoute.meta, sql.toString(), paramList.toArray(new Object[paramList.size()]), (rs) -> {
            Map<String, String> result = new HashMap<>(100);
            while (rs.next()) {
                String id = rs.getString("fid");
                String fnumber = rs.getString("fnumber");
                result.put(id, fnumber);
            }
            return result;
        });
    }

    /**
     * 获取该表单的字段信息
     *
     * @param entityIdentity 表单标识
     * @return allFields为根级字段, subEntFieldsInfo为各子实体字段
     */
    @SdkInternal
    public static Map<String, Object> getAllFields(String entityIdentity) {
        // Builds the field map that getFiledName expects, under the two keys "allFields" (root
        // fields of the entity by key) and "subEntFieldsInfo" (entity name to field map). The
        // second map has entries only for query entities.
        try {
            Map<String, Object> resultMap = new HashMap<>(2);
            MainEntityType met = EntityMetadataCache.getDataEntityType(entityIdentity);
            Map<String, IDataEntityProperty> allFields = met.getAllFields();
            Map<String, Map<String, IDataEntityProperty>> subEntFieldsInfo = new HashMap<>();
            // Only a QueryEntityType has joined entities. Each joined entity's fields are stored
            // under its name, which is the prefix getFiledName later takes from "prefix.field"
            // keys.
            if (met instanceof QueryEntityType) {
                QueryEntityType qet = (QueryEntityType) met;
                List<MainEntityType> subEntTypeList = qet.getAllJoinEntityType();
                for (MainEntityType subMet : subEntTypeList) {
                    String subEntNum = subMet.getName();
                    Map<String, IDataEntityProperty> allSubEntFields = subMet.getAllFields();
                    subEntFieldsInfo.put(subEntNum, allSubEntFields);
                }
            }
            // An empty map is returned when neither the root nor any joined entity has fields.
            // getFiledName treats a map without "allFields" as unknown and returns an empty name.
            if (CollectionUtils.isEmpty(allFields) && CollectionUtils.isEmpty(subEntFieldsInfo)) {
                return new HashMap<>(1);
            }
            resultMap.put("allFields", allFields);
            resultMap.put("subEntFieldsInfo", subEntFieldsInfo);
            return resultMap;
        } catch (Exception e) {
            // Any metadata failure also yields an empty map. Because getEntityFieldName reloads
            // whenever the cached map is empty, a failing entity is retried on every call instead
            // of being remembered.
            log.warn("FormHelper.getAllFields error, entityIdentity:{}", entityIdentity, e);
            return new HashMap<>(1);
        }
    }

    /**
     * 获取表单字段的字段名称
     *
     * @param propKey       视图字段 如"billno" 或"enty.xxxfield" 的形式
     * @param allFieldsMap 全部字段信息  到时候直接从hasLoadMap
     * @return 视图字段名称
     */
    @SdkInternal
    public static String getFiledName(String propKey, Map<String, Object> allFieldsMap) {
        // The casts depend on the keys and value types written by getAllFields. A map from any
        // other source must use the same layout, or a ClassCastException is thrown here.
        Map<String, IDataEntityProperty> allFields = (Map<String, IDataEntityProperty>) allFieldsMap.get("allFields");
        Map<String, Map<String, IDataEntityProperty>> subEntFieldsInfo = (Map<String, Map<String, IDataEntityProperty>>) allFieldsMap
                .get("subEntFieldsInfo");
        String bdPropName = "";
        if (allFields == null) {
            return bdPropName;
        }
        // 根级字段的中文名称
        IDataEntityProperty idep = allFields.get(propKey);
        if (idep != null) {
            bdPropName = idep.getDisplayName().getLocaleValue();
            return bdPropName;
        } else {
            // 子实体字段有值的情形
            String[] propKeys = propKey.split("\\.");
            if (propKeys == null || propKeys.length < 2) {
                return bdPropName;
            }
            // Only the first two segments are used. For example "a.b.c" looks up field "b" in
            // joined entity "a", and "c" is ignored.
            Map<String, IDataEntityProperty> subEntFieldInfo = subEntFieldsInfo.get(propKeys[0]);
            if (subEntFieldInfo == null) {
                return bdPropName;
            }
            IDataEntityProperty subFieldIdep = subEntFieldInfo.get(propKeys[1]);
            if (subFieldIdep == null) {
                return bdPropName;
            }
            return subFieldIdep.getDisplayName().getLocaleValue();
        }
    }


    /**
     * 获取表单字段的字段名称
     */
    @SdkInternal
    public static String getEntityFieldName(Map<String, Map<String, Object>> hasLoadMap, String entityIdentity, String fieldName) {
        // hasLoadMap is a caller-owned memo keyed by entity identity. The caller must pass a
        // mutable map, because a missing or empty entry is loaded through getAllFields and written
        // back before the name is read.
        Map<String, Object> allFieldsMap = hasLoadMap.get(entityIdentity);
        if (CollectionUtils.isEmpty(allFieldsMap)) {
            allFieldsMap = getAllFields(entityIdentity);
            hasLoadMap.put(entityIdentity, allFieldsMap);
        }
        return getFiledName(fieldName, allFieldsMap);
    }


    /**
     * Returns original entity number to display name for every entity that getEntityDataSet
     * yields. The empty parameter map means no numbers are excluded and getEntityDataSet builds
     * all of its input datasets itself. A blank name falls back to the entity number.
     */
    public static Map<String, String> getAllEntityNameMap(String langStr) {
        Map<String, String> map = new HashMap<>(256);
        Map<String, Object> paraMap = new HashMap<>(8);
        try (DataSet entDataSet = getEntityDataSet(paraMap)) {
            while (entDataSet.hasNext()) {
                Row row = entDataSet.next();
                String oriEntNum = row.getString("oriEntNum");
                String entName = row.getString("entName");
                map.put(oriEntNum, StringUtils.isEmpty(entName) ? oriEntNum : entName);
            }
        }
        return map;
    }

    /**
     * 集合显示名专用
     */
    @SdkInternal
    public static Map<String, String> getEntityNameMap(List<String> entityNumList, String langStr) {
        // A null or empty list means "all entities" and is answered by getAllEntityNameMap, not by
        // this query.
        if (CollectionUtils.isEmpty(entityNumList)) {
            return getAllEntityNameMap(langStr);
        }
        List<Object> paramList = new ArrayList<>(10);
        // The list is turned into a set first, so duplicate form numbers bind only one parameter
        // each.
        String inStr = SqlUtil.wrapInParam(entityNumList.stream().collect(Collectors.toSet()), paramList);
        StringBuilder sb = new StringBuilder();
        sb.append("select distinct a.fid, a.fname, a.flocaleid ");
        sb.append(" from t_meta_formdesign c ");
        sb.append(" inner join t_meta_mainentityinfo b on c.fentityid  = b.fdentityid ");
        sb.append(" inner join t_meta_mainentityinfo_l a on a.fid  = b.fid ");
        sb.append(" where c.fnumber in (").append(inStr).append(")");
        // The language placeholder follows the IN placeholders in the SQL text, so langStr must be
        // added to paramList after wrapInParam has added the form numbers.
        sb.append(" and a.flocaleid in('zh_CN', ?)");
        paramList.add(langStr);

        List<Object[]> list = new ArrayList<>(entityNumList.size());
        DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]), new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    String fid = rs.getString("fid");
                    String flocaleid = rs.getString("flocaleid");
                    String fname = rs.getString("fname");
                    list.add(new Object[]{fid, flocaleid, fname});
                }
                return null;
            }
        });
        // Splits the rows into a zh_CN name map and a requested-language name map, both keyed by
        // fid. Collectors.toMap throws on a duplicate key, so each fid must have at most one
        // distinct name per locale. When langStr is "zh_CN" both maps hold the same entries.
        Map<String, String> zhCNMap = list.stream()
                .filter(x -> "zh_CN".equals(x[1]))
                .collect(Collectors.toMap(x -> (String) x[0], x -> (String) x[2]));
        Map<String, String> langMap = list.stream()
                .filter(x -> langStr.equals(x[1]))
                .collect(Collectors.toMap(x -> (String) x[0], x -> (String) x[2]));
        Map<String, String> map = new HashMap<>(list.size());
        String str = null;
        String fid = null;
        String langName = null;
        String zhName = null;
        // Picks one name per fid: first the requested language, then zh_CN, then the literal
        // "noName". Example: fid F with only a zh_CN name "X" maps to "X". The keys are main
        // entity info ids, not the form numbers that were passed in.
        for (Object[] obj : list) {
            fid = (String) obj[0];
            str = map.get(fid);
            if (StringUtils.isEmpty(str)) {
                langName = langMap.get(fid);
                if (StringUtils.isNotEmpty(langName)) {
                    map.put(fid, langName);
                    continue;
                }
                zhName = zhCNMap.get(fid);
                if (StringUtils.isNotEmpty(zhName)) {
                    map.put(fid, zhName);
                    continue;
                }
                map.put(fid, "noName");
            }
        }
        return map;
    }


    /**
     * 获取所有字段信息多实体专用
     */
    @SdkInternal
    public static Map<String, Object> getAllFieldsMultiEnt(String entityIdentity) {
        MainEntityType met = null;
        try {
            // A metadata failure is caught separately from a parse failure, so each case logs its
            // own message. Both cases return an empty map.
            met = EntityMetadataCache.getDataEntityType(entityIdentity);
        } catch (Exception e) {
            log.warn("FormHelper.getEntityFieldNameMultiEnt error, meta info maybe exception");
            return new HashMap<>(1);
        }
        try {
            // Flattens the parsed property list into field_id → field_name. A later entry with the
            // same field_id overwrites an earlier one.
            List<Map<String, String>> fieldInfoList = new ChoiceFieldPageCustomQuery().parseProperty(met);
            Map<String, Object> resultMap = new HashMap<>(fieldInfoList.size());
            for (Map<String, String> map : fieldInfoList) {
                resultMap.put(map.get("field_id"), map.get("field_name"));
            }
            return resultMap;
        } catch (Exception e) {
            log.warn("FormHelper.getAllFieldsMultiEnt error, entityIdentity:{}", entityIdentity, e);
            return new HashMap<>(1);
        }
    }

    /**
     * 获取所有字段信息多实体专用
     */
    @SdkInternal
    public static String getEntityFieldNameMultiEnt(Map<String, Map<String, Object>> hasLoadMap, String entityIdentity, String fieldId) {
        // hasLoadMap memoizes per entity like getEntityFieldName, and an empty result is reloaded
        // on the next call.
        Map<String, Object> allFieldsMap = hasLoadMap.get(entityIdentity);
        if (CollectionUtils.isEmpty(allFieldsMap)) {
            allFieldsMap = getAllFieldsMultiEnt(entityIdentity);
            hasLoadMap.put(entityIdentity, allFieldsMap);
        }
        // String.valueOf of a missing field yields the four-character text "null", not a Java
        // null, so callers must compare against that text to detect an unknown field.
        return String.valueOf(allFieldsMap.get(fieldId));
    }

    /**
     * 获取表单的名称
     *
     * @param formIdentity 表单标识
     * @return 表单名称
     */
    @SdkInternal
    public static String getFormName(String formIdentity) {
        // Three fallbacks exist: a blank identity returns a localized placeholder, an identity not
        // found in the entity object cache returns a different localized placeholder, and any
        // exception returns an empty string.
        try {
            if (StringUtils.isEmpty(formIdentity)) {
                return ResManager.loadKDString("空表单", "FormHelper_0", "bos-permission-cache");
            }
            DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache(formIdentity, "bos_entityobject_cache",
                    "id,name");
            if (null == form) {
                return ResManager.loadKDString("表单名不存在", "FormHelper_1", "bos-permission-cache");
            }
            return form.getLocaleString("name").getLocaleValue();
        } catch (Exception e) {
            log.warn("FormHelper.getFormName, 获取表单名 异常!", e);
            return "";
        }
    }

    /**
     * 按实体主键类型转换主键值
     *
     * @param entityNum  实体编码
     * @param priKeyVSet 主键值集合
     * @return 主键为Long类型时转换为Long集合, 否则原样返回
     */
    @SdkInternal
    public static Object getEntPriKeyV(String entityNum, Set<Object> priKeyVSet) {
        try {
            // Converts the keys only when the entity's primary key is a LongProp, because keys
            // arriving as strings must match Long-typed columns in later filters.
            MainEntityType met = EntityMetadataCache.getDataEntityType(entityNum);
            ISimpleProperty primaryKey = met.getPrimaryKey();
            if(!(primaryKey instanceof LongProp)) {
            	return priKeyVSet;
            }
            // Each value goes through String.valueOf and then Long.valueOf, so both "100" and 100
            // become 100L. A non-numeric value throws NumberFormatException, which the catch below
            // turns into returning the original, unconverted set.
            return priKeyVSet.stream().map(x -> Long.valueOf(String.valueOf(x)))
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            log.warn("FormHelper.getEntPriKeyV, 获取某个表单主键类型对应的值, 异常!", e);
            return priKeyVSet;
        }
    }

    /**
     * 根据表单编号和字段Key,得到此字段是否是基础资料字段
     *
     * @param entityNum 表单编号
     * @param fieldkey  字段key
     */
    @SdkInternal
    public static boolean isBaseData(String entityNum, String fieldkey) {
        try {
            // findProperty may return null for an unknown key. Since a null reference is not an
            // instance of BasedataProp, unknown fields report false, just like non-basedata
            // fields.
            MainEntityType met = EntityMetadataCache.getDataEntityType(entityNum);
            IDataEntityProperty fieldProp = met.findProperty(fieldkey);
            if (!(fieldProp instanceof BasedataProp)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.warn("FormHelper.isBaseData, 获取某个表单主键类型对应的值, 异常!", e);
            return false;
        }
    }

    /**
     * 根据表单编号和字段名,返回字段key,字段可能在子实体中,而传入的仅是一个字段名
     *
     * @param entityNum 表单编号
     * @param fieldFlag 表单字段名,即字段key
     */
    @SdkInternal
    public static String getFLFieldKey(String entityNum, String fieldFlag) {
        // There is no exception handling here, so the entity must exist and have the field. A
        // field that is not found makes getParent throw a NullPointerException to the caller.
        MainEntityType met = EntityMetadataCache.getDataEntityType(entityNum);
        IDataEntityProperty fieldProp = met.findProperty(fieldFlag);
        IDataEntityType parent = fieldProp.getParent();
        // Fields whose parent is an entry type get the entry's name as a prefix. For example
        // "material" inside entry "entryentity" becomes "entryentity.material", which is the
        // dotted form getFiledName splits. Fields on the header are returned unchanged.
        if (parent instanceof EntryType) {
            fieldFlag = parent.getName() + "." + fieldFlag;
        }
        return fieldFlag;
    }

    /**
     * 获取有功能权限的实体id与其所属应用id集合的映射
     */
    @SdkInternal
    public static Map<String, Set<String>> getEntAppMap() {
        // Builds entity id → ids of the applications it belongs to, restricted to entities that
        // have function permission rows. App–entity pairs come from business unit form links and
        // from publish records. For apps in the all-user list, a pair is kept only if
        // t_perm_alluserappent also lists it.
        String algoKeyPrefix = PermItemHelper.class.getName() + ".getEntAppMap.";

        // The all-user app ids are widened with their extension app ids and rendered once as an IN
        // expression. That expression is then reused in four DataSet filter strings.
        List<String> allUserAppIds = PermCommonUtil.getAllUserAppIds();
        List<String> allUserAppAndExtIds = PermCommonUtil.getExtAppByAppId(allUserAppIds);
        String allUserAppIdSqlStr = PermCommonUtil.getInSqlExprByStrParam(allUserAppAndExtIds);
        Map<String, Set<String>> map = new HashMap<>(8);
        try (DataSet appIdEntIdDS = DB.queryDataSet(
                PermItemHelper.class.getName(),
                DBRoute.meta,
                "SELECT fbizappid burf_appid, fformid burf_formid FROM t_meta_bizunitrelform")) {

            // The first filter runs on a copy so the original dataset can still feed the
            // complementary "not in" filter. Between them, every bizunit row lands in exactly one
            // of the two branches.
            try (DataSet appIdEntIdOnlyAllUserAppDS = appIdEntIdDS.copy().filter(
                    "burf_appid in (" + allUserAppIdSqlStr + ")")) {

                try (DataSet appIdEntIdNoAllUserAppDS = appIdEntIdDS.filter(
                        "burf_appid not in ( " + allUserAppIdSqlStr + ")")) {

                    // 实体编码 实体归属应用id
                    try (DataSet entNumPublishAppIdDS = DB.queryDataSet(
                            algoKeyPrefix + "bizObjAppDS",
                            DBRoute.permission,
                            "SELECT fbizappid entapp_appid, fbizobjid entapp_entnum FROM t_perm_bizobjapp")) {

                        // The publish records are split in the same way, with a copy taken before
                        // the first filter, into all-user-app and other-app branches.
                        try (DataSet entNumPubAppIdOnlyAllUserAppDS = entNumPublishAppIdDS.copy().filter(
                                "entapp_appid in (" + allUserAppIdSqlStr + ")")) {

                            try (DataSet entNumPubAppIdNoAllUserAppDS = entNumPublishAppIdDS.filter(
                                    "entapp_appid not in (" + allUserAppIdSqlStr + ")")) {
                                // 应用id 实体id
                                try (DataSet allUserAppIdEntNumDS = DB.queryDataSet(
                                        algoKeyPrefix + "allUserAppEntDS",
                                        DBRoute.permission,
                                        "SELECT fappid entapp_appid, fentitynum entapp_entnum FROM t_perm_alluserappent")) {

                                    // The entity design rows translate entity numbers into entity
                                    // ids. They are consumed by three joins, so the first two take
                                    // copies and the last join uses the dataset itself.
                                    try (DataSet entityDesignDS = DB.queryDataSet(
                                            algoKeyPrefix + "entityDesignDS",
                                            DBRoute.meta,
                                            "select fid ent_id, fnumber ent_num from t_meta_entitydesign ")) {

                                        // Converts the all-user app list from (app id, entity
                                        // number) to (app id, entity id), so it can be matched
                                        // against bizunit form ids and publish records by id.
                                        try (DataSet allUserAppIdEntIdDS =
                                                     allUserAppIdEntNumDS.join(entityDesignDS.copy())
                                                             .on("entapp_entnum", "ent_num")
                                                             .select(
                                                                     new String[]{"entapp_appid", "ent_id"})
                                                             .finish()) {

                                            // The join on both the form id and the app id keeps an
                                            // all-user-app bizunit pair only if that exact
                                            // app/entity pair is in the all-user list. Example:
                                            // (A, F) survives only if t_perm_alluserappent has A
                                            // with F's number.
                                            try (DataSet appIdEntIdOnlyAllUserAppDS2 = appIdEntIdOnlyAllUserAppDS
                                                    .join(allUserAppIdEntIdDS.copy())
                                                    .on("burf_formid", "ent_id")
                                                    .on("burf_appid", "entapp_appid")
                                                    .select(
                                                            new String[]{"burf_appid", "ent_id"})
                                                    .finish()) {

                                                try (DataSet entIdPubAppIdOnlyAllUserAppDS = entNumPubAppIdOnlyAllUserAppDS
                                                        .join(entityDesignDS.copy())
                                                        .on("entapp_entnum", "ent_num")
                                                        .select(
                                                                new String[]{"entapp_appid", "ent_id"})
                                                        .finish()) {
                                                    // Publish records for other apps are only translated
                                                    // from number to id. They are not checked against
                                                    // the all-user list.
                                                    try (DataSet entIdPubAppIdNoAllUserAppDS = entNumPubAppIdNoAllUserAppDS
                                                            .join(entityDesignDS)
                                                            .on("entapp_entnum", "ent_num")
                                                            .select(
                                                                    new String[]{"entapp_appid", "ent_id"})
                                                            .finish()) {

                                                        // Published pairs for all-user apps must match the
                                                        // all-user list on both the entity id and the app
                                                        // id, mirroring the bizunit branch above.
                                                        try (DataSet entIdPubAppIdOnlyAllUserAppDS2 = entIdPubAppIdOnlyAllUserAppDS
                                                                .join(allUserAppIdEntIdDS)
                                                                .on("ent_id", "ent_id")
                                                                .on("entapp_appid", "entapp_appid")
                                                                .select(
                                                                        new String[] {
                                                                                "entapp_appid",
                                                                                "ent_id" })
                                                                .finish()) {

                                                            // Unions the four two-column branches. The join
                                                            // below reads burf_appid and burf_formid, which are
                                                            // the column names of the union's first input, so
                                                            // that input must stay first. Its pairs carry app id
                                                            // first and entity id second, like the other
                                                            // branches.
                                                            try (DataSet appEntDS = appIdEntIdNoAllUserAppDS
                                                                    .union(entIdPubAppIdNoAllUserAppDS)
                                                                    .union(appIdEntIdOnlyAllUserAppDS2)
                                                                    .union(entIdPubAppIdOnlyAllUserAppDS2)) {

                                                                try (DataSet funcPermDS = DB.queryDataSet(
                                                                        algoKeyPrefix + "funcPermDS",
                                                                        DBRoute.permission,
                                                                        "select distinct funcperm.FDENTITYTYPEID funcperm_entid from t_perm_functionperm funcperm ")) {

                                                                    // The join on funcperm_entid drops every pair whose
                                                                    // entity has no function permission row. The
                                                                    // distinct in the SQL keeps one row per entity id on
                                                                    // that side.
                                                                    try (DataSet dataSet = appEntDS
                                                                            .join(funcPermDS)
                                                                            .on("burf_formid",
                                                                                    "funcperm_entid")
                                                                            .select(
                                                                                    new String[]{
                                                                                            "burf_appid"},
                                                                                    new String[]{
                                                                                            "funcperm_entid"})
                                                                            .finish()) {

                                                                        while (dataSet.hasNext()) {
                                                                            Row row = dataSet.next();
                                                                            String appId = row
                                                                                    .getString("burf_appid");
                                                                            String entId = row
                                                                                    .getString("funcperm_entid");
                                                                            // Example: entity F linked to all-user app A
                                                                            // (confirmed in the all-user list) and to ordinary
                                                                            // app B gives {F: {A, B}}. Duplicate pairs collapse
                                                                            // in the set.
                                                                            map.computeIfAbsent(
                                                                                    entId,
                                                                                    k -> new HashSet<>(
                                                                                            8)).add(appId);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 获取实体设计信息, 以原始实体id为key
     *
     * @param paraMap 查询参数
     */
    @SdkInternal
    public static Map<String, Map<String, Object>> getEntDesignInfo(Map<String, Object> paraMap) {
        // Returns original entity id → info map with keys id, number, name and modeltype, built
        // from getEntityDataSet. paraMap is passed through, so entNumNotInSet and any precomputed
        // datasets apply. A later row for the same original id overwrites an earlier one.
        Map<String, Map<String, Object>> map = new HashMap<>(256);
        Map<String, Object> infoMap = null;
        try (DataSet entDataSet = getEntityDataSet(paraMap)) {
            while (entDataSet.hasNext()) {
                Row row = entDataSet.next();
                String oriEntId = row.getString("oriEntId");
                String oriEntNum = row.getString("oriEntNum");
                String entName = row.getString("entName");
                String modeltype = row.getString("modeltype");
                infoMap = new HashMap<>();
                infoMap.put("id", oriEntId);
                infoMap.put("number", oriEntNum);
                infoMap.put("name", StringUtils.isEmpty(entName) ? oriEntNum : entName);
                infoMap.put("modeltype", modeltype);
                map.put(oriEntId, infoMap);
            }
        }
        return map;
    }
    
    /**
     * 获取实体设计信息, 以原始实体编码为key
     *
     * @param paraMap 查询参数
     */
    @SdkInternal
    public static Map<String, Map<String, Object>> getEntDesignInfoWithNumKey(Map<String, Object> paraMap) {
        // Same rows and info maps as getEntDesignInfo, but keyed by the original entity number. If
        // two original ids share a number, only the later row survives.
        Map<String, Map<String, Object>> map = new HashMap<>(256);
        Map<String, Object> infoMap = null;
        try (DataSet entDataSet = getEntityDataSet(paraMap)) {
            while (entDataSet.hasNext()) {
                Row row = entDataSet.next();
                String oriEntId = row.getString("oriEntId");
                String oriEntNum = row.getString("oriEntNum");
                String entName = row.getString("entName");
                String modeltype = row.getString("modeltype");
                infoMap = new HashMap<>();
                infoMap.put("id", oriEntId);
                infoMap.put("number", oriEntNum);
                infoMap.put("name", StringUtils.isEmpty(entName) ? oriEntNum : entName);
                infoMap.put("modeltype", modeltype);
                map.put(oriEntNum, infoMap);
            }
        }
        return map;
    }

    /**
     * 获取单据类型所属的应用能id  通过元数据相关接口获取 建议使用getAppIdByFormNum(final Map<String, Object> paraMap)
     */
    @Deprecated
    public static Map<String, String> getAppIdByFormNum(List<String> entityNumList) {
        // Wraps the list in a parameter map and always loads the full extension-to-original app
        // map first, so that getAppIdByFormNumPri does not have to fetch it.
        Map<String, Object> paraMap = new HashMap<>(8);
        paraMap.put("entityNumList", entityNumList);
        Map<String, String> extAppOrgnlAppMap = AppHelper.getExtAppAndOrgnlAppRel(new HashSet<>(1));
        paraMap.put("extAppOrgnlAppMap", extAppOrgnlAppMap);
        return getAppIdByFormNum(paraMap);
    }

    /**
     * 获取单据类型所属的应用能id  通过元数据相关接口获取
     */
    public static Map<String, String> getAppIdByFormNum(Map<String, Object> paraMap) {
        // The start time is used only for the debug log of the metadata call's duration.
        long start = System.currentTimeMillis();
        Map<String, String> resultMap = new HashMap<>(8);
        try {
            if (null == paraMap) {
                paraMap = new HashMap<>(8);
            }
            Object formNumListObj = paraMap.get("entityNumList");
            if (null == formNumListObj) {
                return resultMap;
            }
            List<String> formNumList = (List<String>) formNumListObj;
            if (null == formNumList || formNumList.isEmpty()) {
                return resultMap;
            }
            // Removes duplicate form numbers while keeping their order, so the arrays below stay
            // index-aligned with the list passed to getBizAppNumbers.
            formNumList = new ArrayList<>(new LinkedHashSet<String>(formNumList));

            Map<String, String> perm_formEntityNumMap;

            // perm_formEntityNumMap is an optional caller-owned form number → entity number cache.
            // Numbers already in it skip the bos_formmeta lookup, and new results are written back
            // into it below.
            if (null == paraMap.get("perm_formEntityNumMap")) {
                perm_formEntityNumMap = new HashMap<>(0);
            } else {
                perm_formEntityNumMap = (Map<String, String>) paraMap.get("perm_formEntityNumMap");
            }

            Map<String, String> formEntNumMap = new HashMap<>(0);

            Set<String> formNumSet = new HashSet<>(formNumList);
            // Sets.difference returns a live view of the form numbers not yet in the cache, and
            // only these are looked up in bos_formmeta.
            Sets.SetView<String> difference = Sets.difference(formNumSet, perm_formEntityNumMap.keySet());
            if (null != difference && !difference.isEmpty()) {
                //查询不到的话 查询实体id和表单id对应关系, 动态表单树中有不缓存  有表单编号但是查询不到
                formEntNumMap = getFormEntNumMap(difference);
            }
            String[] bizAppNumbers;
            String entNum;
            String[] entityNumbers = new String[formNumList.size()];
            String entityTypeId;
            for (int i = 0; i < formNumList.size(); i++) {
                entityTypeId = formNumList.get(i);
                entityTypeId = perm_formEntityNumMap.get(entityTypeId);
                if (null == entityTypeId) {
                    // A cache miss takes the entity number from the fresh lookup and stores it in
                    // the caller's cache, even when the lookup found nothing and the stored value
                    // is null. Later calls with the same map then skip that form's lookup.
                    entNum = formEntNumMap.get(formNumList.get(i));
                    perm_formEntityNumMap.put(formNumList.get(i), entNum);
                    entityTypeId = entNum;
                }
                // A form without a known entity falls back to its own number. Example: form "f1"
                // cached as entity "e1" becomes "e1", while an unmapped "f2" stays "f2". The
                // result map is keyed by these entity numbers, not by the form numbers passed in.
                entityNumbers[i] = StringUtils.isEmpty(entityTypeId) ? formNumList.get(i) : entityTypeId;
            }

            // getBizAppNumbers returns one app number per position of entityNumbers. The loop
            // below relies on that alignment to pair entity i with app i.
            bizAppNumbers = EntityMetadataCache.getBizAppNumbers(entityNumbers);
            log.debug("\n{}-耗时，{}ms, bizAppNumbers:{}", "getAppIdByFormNum_bizAppNumbers_info", System.currentTimeMillis() - start,
                    Arrays.toString(bizAppNumbers));

            // 查询直接可以获取的  为了降低查询
            Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();

            Set<String> needMoreQueryEntNumSet = new HashSet<>(8);
            for (int i = 0; i < entityNumbers.length; i++) {
                entNum = entityNumbers[i];
                String appNumber = bizAppNumbers[i];

                // An app number is usable only if it is non-empty, known to the app metadata cache
                // and has a non-empty id. Any other entity is deferred to the database lookup.
                if (StringUtils.isEmpty(appNumber) || null == allAppInfo.get(appNumber) ||
                        StringUtils.isEmpty(allAppInfo.get(appNumber).getId())) {
                    needMoreQueryEntNumSet.add(entNum);
                    continue;
                }
                resultMap.put(entNum, allAppInfo.get(appNumber).getId());
            }
            if (null == needMoreQueryEntNumSet || needMoreQueryEntNumSet.isEmpty()) {
                return resultMap;
            }

            // The deferred entity numbers are passed through paraMap. Because this puts into the
            // map, a caller-supplied map must be mutable.
            paraMap.put("needMoreQueryEntNumSet", needMoreQueryEntNumSet);
            // 其余实体取不到appNumber, 需要查询元数据表
            Map<String, String> elseMap = getAppIdByFormNumPri(paraMap);
            resultMap.putAll(elseMap);
            return resultMap;
        } catch (Exception e) {
            log.warn("FormHelper.getAppIdByFormNum error", e);
            return resultMap;
        }
    }

    @SdkInternal
    public static Map<String, String> getAppIdByFormNumPri(Map<String, Object> paraMap) {
        // Looks up each entity's business app id in t_meta_mainentityinfo, whose fid column is
        // matched against entity numbers. Without a needMoreQueryEntNumSet entry every row is
        // read.
        Map<String, String> resultMap = new HashMap<>(8);

        List<Object> paramList = new ArrayList<>(10);
        StringBuilder sb = new StringBuilder();
        sb.append("select fid, fbizappid from t_meta_mainentityinfo where 1=1 ");

        Object needMoreQueryEntNumSetObj = paraMap.get("needMoreQueryEntNumSet");
        if (null != needMoreQueryEntNumSetObj) {
            Set<String> needMoreQueryEntNumSet = (Set<String>) needMoreQueryEntNumSetObj;
            String inStr = SqlUtil.wrapInParam(needMoreQueryEntNumSet.stream().collect(Collectors.toSet()),
                    paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and fid in (").append(inStr).append(") ");
            }
        }

        try (DataSet ds = DB.queryDataSet("FormHelper.getAppIdByFormNumPri", DBRoute.meta,
                sb.toString(), paramList.toArray(new Object[paramList.size()])).distinct()) {
            if (null == paraMap) {
                paraMap = new HashMap<>(8);
            }
            // When the caller did not supply extAppOrgnlAppMap, the full map is loaded once and
            // stored in paraMap, so later calls with the same map reuse it.
            Object extAppOrgnlAppMapObj = paraMap.get("extAppOrgnlAppMap");
            if (null == extAppOrgnlAppMapObj) {
                paraMap.put("extAppOrgnlAppMap", AppHelper.getExtAppAndOrgnlAppRel(new HashSet<>(1)));
            }
            Map<String, String> extAppOrgnlAppMap = (Map<String, String>) paraMap.get("extAppOrgnlAppMap");
            // 将ds转换为map
            Row row;
            while (ds.hasNext()) {
                row = ds.next();
                // Each stored app id is translated through extAppOrgnlAppMap, so entities in an
                // extension app report the mapped app id. An app id missing from that map is
                // stored as null.
                resultMap.put(row.getString("fid"), extAppOrgnlAppMap.get(row.getString("fbizappid")));
            }
        } catch (Exception e) {
            log.warn("FormHelper.getAppIdByFormNumPri error", e);
            return resultMap;
        }
        return resultMap;
    }

    /**
     * 查询表单编号对应的实体编号
     *
     * @param pFormNumSet
     */
    public static Map<String, String> getFormEntNumMap(final Set<String> pFormNumSet) {
        // Maps form number → number of the entity referenced by the form's basedatafield. A null
        // or empty set passes no filter, so every cached form meta is read.
        final Map<String, String> results = new HashMap<>(8);

        QFilter[] filterArr = null;
        if (pFormNumSet != null && !pFormNumSet.isEmpty()) {
            filterArr = new QFilter[]{new QFilter("number", "in", pFormNumSet)};
        }
        Map<Object, DynamicObject> allFormMeta = BusinessDataServiceHelper
                .loadFromCache("bos_formmeta", "number, basedatafield", filterArr);
        if (allFormMeta == null) {
            return results;
        }

        // Entries with no form number, no referenced entity or no entity number are skipped, so
        // forms missing from the result have no resolvable entity.
        for (DynamicObject dObj : allFormMeta.values()) {
            if (dObj == null) {
                continue;
            }

            String formNum = dObj.getString("number");
            if (StringUtils.isEmpty(formNum)) {
                continue;
            }

            DynamicObject entObj = dObj.getDynamicObject("basedatafield");
            if (entObj == null) {
                continue;
            }

            String entNum = entObj.getString("number");
            if (StringUtils.isEmpty(entNum)) {
                continue;
            }

            results.put(formNum, entNum);
        }

        return results;
    }

    /**
     * 查询formNum对应的实体编码
     *
     * @param formNumList
     */
    @SdkInternal
    public static Map<String, String> getEntityNumByFormNum(List<String> formNumList) {
        // The left join keeps forms that have no main entity info row. These map to their own
        // number, for example "f1" → "f1". A null or empty list reads every form design row.
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fnumber, b.fid");
        sb.append(" from t_meta_formdesign a");
        sb.append(" left join t_meta_mainentityinfo b on a.fentityid = b.fdentityid");
        List<Object> paramList = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(formNumList)) {
            String inStr = SqlUtil.wrapInParam(formNumList.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" where a.fnumber in(").append(inStr).append(")");
            }
        }

        return DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]), new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> resultMap = new HashMap<>(256);
                String formNum;
                String entNum;
                while (rs.next()) {
                    formNum = rs.getString("fnumber");
                    entNum = rs.getString("fid");
                    resultMap.put(formNum, StringUtils.isEmpty(entNum) ? formNum : entNum);
                }
                return resultMap;
            }
        });
    }

    /**
     * 查询所有运行时实体number与名称
     */
    @SdkInternal
    public static Map<String, String> getAllEntNumAndNameRuntimeMap() {
        // Reads every runtime entity object from the cache with no filter. Each cache key is cast
        // to String and used as the entity number, and entries whose object is null are skipped.
        Map<String, String> allEntNumAndNameMap = new HashMap<>(8);
        Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper
                .loadFromCache("bos_entityobject", "name", null);
        String entNum;
        String entName;
        DynamicObject dObj;
        for (Map.Entry<Object, DynamicObject> entry : loadFromCache.entrySet()) {
            entNum = (String) entry.getKey();
            dObj = entry.getValue();
            if (dObj == null) {
                continue;
            }
            entName = dObj.getString("name");
            allEntNumAndNameMap.put(entNum, entName);
        }
        return allEntNumAndNameMap;
    }

    /**
     * 从运行时获取表单名
     *
     * @param formNum
     */
    @SdkInternal
    public static String getRuntimeFormName(String formNum) {
        String name = "";
        try {
            // The name takes two cache lookups: the form's entity type id, then the caption of the
            // form config for that entity. Any failure along the way, including a missing config,
            // returns the form number itself.
            String entityNum = FormMetadataCache.getFormConfig(formNum).getEntityTypeId();
            name = FormMetadataCache.getFormConfig(entityNum).getCaption().getLocaleValue();
        } catch (Exception e) {
            log.warn("FormHelper.getRuntimeFormName error, formNum:{}", formNum, e);
            name = formNum;
        }
        return name;
    }

    @SdkInternal
    public static DataSet getEntOriDS(Map<String, Object> paraMap) {
        // Produces a DataSet with columns oriEntId, oriEntNum and entName, built in memory from
        // the rows of getEntOriObjList.
        List<Object[]> list = getEntOriObjList(paraMap);
        return getEntOriDSPrivate(list);
    }

    @SdkInternal
    private static DataSet getEntOriDSPrivate(List<Object[]> list) {
        Algo algo = Algo.create("FormHelper.getEntOriDSPrivate.algo");
        List<Field> permFields = new ArrayList<>(16);
        permFields.add(new Field("oriEntId", DataType.StringType));
        permFields.add(new Field("oriEntNum", DataType.StringType));
        permFields.add(new Field("entName", DataType.StringType));
        RowMeta rowMeta = new RowMeta(permFields.toArray(new Field[0]));
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        for (Object[] objArr : list) {
            if (objArr.length >= 3) {
                // A row whose name slot is null and whose number is non-empty gets its name filled
                // from getRuntimeFormName before it is appended. The Object[] is modified in
                // place, and the fill stops at the first entry of the data set.
                if (null == objArr[2] && StringUtils.isEmpty((String) objArr[2])) {
                    if (null != objArr[1] && StringUtils.isNotEmpty((String) objArr[1])) {
                        String entNum = (String) objArr[1];
                        objArr[2] = getRuntimeFormName(entNum);
                    }
                }
            }
            builder.append(objArr);
        }
        return builder.build();
    }

    /**
     * 查询实体编码对应的实体信息
     *
     * @param paraMap 查询参数
     */
    @SdkInternal
    public static Map<String, Entity> getEntNumEntMap(Map<String, Object> paraMap) {
        // Builds entity number → Entity from the same original-entity rows as getEntOriDS. When
        // two rows share a number, the later one replaces the earlier.
        Map<String, Entity> map = new HashMap<>(8);
        List<Object[]> list = getEntOriObjList(paraMap);
        Object idObj;
        Object numberObj;
        Object nameObj;
        String entityId;
        String entityNumber;
        String entityName;
        Entity one = null;
        for (Object[] objArr : list) {
            one = new Entity();
            idObj = objArr[0];
            numberObj = objArr[1];
            nameObj = objArr[2];
            if (null == idObj || null == numberObj) {
                //实体id和number不能为空
                continue;
            }
            entityId = String.valueOf(idObj);
            entityNumber = String.valueOf(numberObj);
            entityName = null == nameObj ? "" : String.valueOf(nameObj);
            one.setEntityId(entityId);
            one.setEntityNumber(entityNumber);
            one.setEntityName(entityName);
            // An entity without a name gets the runtime form caption, or its number if that lookup
            // fails, so the name is only empty when the number is empty as well.
            if (StringUtils.isEmpty(entityName) && StringUtils.isNotEmpty(entityNumber)) {
                one.setEntityName(getRuntimeFormName(entityNumber));
            }
            map.put(entityNumber, one);
        }
        return map;
    }

    /**
     * 查询原始实体ids的实体编码
     *
     * @param paraMap 查询参数
     */
    @SdkInternal
    private static List<Object[]> getEntOriObjList(Map<String, Object> paraMap) {
        // Returns one [original id, original number, name] array per original entity. The optional
        // filters paramEntNumSet, modelTypeSet, templateSet and typeSet are read from paraMap and
        // applied to the design table as IN conditions.
        if (null == paraMap) {
            paraMap = new HashMap<>(0);
        }
        Set<String> paramEntNumSet = null;
        Object paramEntNumSetObj = paraMap.get("paramEntNumSet");
        if (null != paramEntNumSetObj) {
            paramEntNumSet = (Set<String>) paramEntNumSetObj;
        }

        Set<String> modelTypeSet = null;
        Object modelTypeSetObj = paraMap.get("modelTypeSet");
        if (null != modelTypeSetObj) {
            modelTypeSet = (Set<String>) modelTypeSetObj;
        }

        Set<String> templateSet = null;
        Object templateSetObj = paraMap.get("templateSet");
        if (null != templateSetObj) {
            templateSet = (Set<String>) templateSetObj;
        }

        Set<String> typeSet = null;
        Object typeSetObj = paraMap.get("typeSet");
        if (null != typeSetObj) {
            typeSet = (Set<String>) typeSetObj;
        }

        List<Object> paramList = new ArrayList<>(6);
        Map<String, String> oriEntIdNumMap = new HashMap<>(100);
        Map<String, String> oriEntIdNameMap = new HashMap<>(100);
        // Names come from the current request's language. The left join keeps entities without a
        // translation, and their name then falls back to the number.
        String langStr = RequestContext.get().getLang().name();
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fid, a.fmasterid, a.fnumber, b.fname ");
        sb.append(" from t_meta_entitydesign a ");
        sb.append(" left join t_meta_entitydesign_l b on a.fid = b.fid and b.flocaleid = ? ");
        paramList.add(langStr);
        sb.append(" where 1=1 ");
        if (null != paramEntNumSet && !paramEntNumSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(paramEntNumSet.stream().collect(Collectors.toSet()),
                    paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fnumber in (").append(inStr).append(") ");
            }
        }
        if (null != modelTypeSet && !modelTypeSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(modelTypeSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fmodeltype in (").append(inStr).append(") ");
            }
        }
        if (null != templateSet && !templateSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(templateSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fistemplate in (").append(inStr).append(") ");
            }
        }
        if (null != typeSet && !typeSet.isEmpty()) {
            String inStr = SqlUtil.wrapInParam(typeSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.ftype in (").append(inStr).append(") ");
            }
        }
        // The order matters for the loop below. The first row seen for an original id sets its
        // number and its name.
        sb.append(" order by a.finheritpath, a.fcreatedate ");
        DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]),
                new ResultSetHandler<Void>() {
                    @Override
                    public Void handle(ResultSet rs) throws Exception {
                        String oriNum;
                        String id;
                        String masterId;
                        String oriEntId;
                        String number;
                        String name;
                        while (rs.next()) {
                            id = rs.getString("fid");
                            masterId = rs.getString("fmasterid");
                            number = rs.getString("fnumber");
                            name = rs.getString("fname");
                            name = StringUtils.isEmpty(name) ? number : name;
                            oriEntId = "";
                            // An empty fmasterid marks an original, so the row's own id becomes
                            // its group key. Otherwise the row belongs to its master's group.
                            if (StringUtils.isEmpty(masterId)) {
                                oriEntId = id;
                            } else {
                                oriEntId = masterId;
                            }
                            if (StringUtils.isEmpty(oriEntId)) {
                                continue;
                            }
                            // Example: rows (O1, empty, "bd_a") then (E1, O1, "bd_a_ext") both
                            // group under O1, and O1 keeps number "bd_a" because the extension row
                            // comes later.
                            oriNum = oriEntIdNumMap.get(oriEntId);
                            if (StringUtils.isEmpty(oriNum)) {
                                oriEntIdNumMap.put(oriEntId, number);
                                oriEntIdNameMap.put(oriEntId, name);
                            }
                        }
                        return null;
                    }
                });
        if (null == oriEntIdNumMap || oriEntIdNumMap.isEmpty()) {
            return new ArrayList<>(0);
        }
        // The distinct original numbers are the keys for the runtime name query, because
        // t_meta_mainentityinfo stores entity numbers in its fid column.
        Set<String> queryEntNumSet = oriEntIdNumMap.values().stream().collect(Collectors.toSet());
        if (null == queryEntNumSet || queryEntNumSet.isEmpty()) {
            return new ArrayList<>(0);
        }

        sb.setLength(0);
        paramList.clear();
        sb.append("SELECT a.fid, b.fname ");
        sb.append(" from t_meta_mainentityinfo a ");
        sb.append(" left JOIN t_meta_mainentityinfo_l b on (a.fid = b.fid and b.flocaleid = ?) ");
        paramList.add(langStr);
        sb.append(" where 1=1 ");

        // The runtime names are narrowed to these numbers only when the caller filtered by
        // paramEntNumSet and at most 1000 numbers remain. Otherwise every main entity info row for
        // the language is read and matched in memory.
        if (null != queryEntNumSet && !queryEntNumSet.isEmpty() && null != paramEntNumSet && !paramEntNumSet.isEmpty()
                && queryEntNumSet.size() <= 1000) {
            String inStr = SqlUtil.wrapInParam(queryEntNumSet.stream().collect(Collectors.toSet()),
                    paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fid in (").append(inStr).append(") ");
            }
        }

        Map<String, String> oriEntNumRuntimeNameMap = new HashMap<>(100);
        DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]),
                new ResultSetHandler<Void>() {
                    @Override
                    public Void handle(ResultSet rs) throws Exception {
                        String entNum;
                        String runtimeEntName;
                        while (rs.next()) {
                            entNum = rs.getString("fid");
                            runtimeEntName = rs.getString("fname");
                            oriEntNumRuntimeNameMap.put(entNum, runtimeEntName);
                        }
                        return null;
                    }
                });
        List<Object[]> list = new ArrayList<>(oriEntIdNumMap.size());
        String oriEntId;
        String num;
        String designName;
        String runtimeName;
        // A runtime name takes precedence over the design name, and the design name is used only
        // when the runtime name is empty. Example: O1 with runtime name "Orders" and design name
        // "bd_a" yields [O1, "bd_a", "Orders"].
        for (Map.Entry<String, String> oriEntIdNum : oriEntIdNumMap.entrySet()) {
            oriEntId = oriEntIdNum.getKey();
            num = oriEntIdNum.getValue();
            runtimeName = oriEntNumRuntimeNameMap.get(num);
            designName = oriEntIdNameMap.get(oriEntId);
            list.add(new Object[]{oriEntId, num,
                    StringUtils.isEmpty(runtimeName) ? designName : runtimeName});
        }
        return list;
    }

    @SdkInternal
    private static DataSet getEntityDataSet(Map<String, Object> paraMap) {
        // Returns distinct rows of modeltype, oriEntId, oriEntNum and entName for non-template
        // entities that are not report query list models. A null paraMap is treated as having no
        // options.
        paraMap = null == paraMap ? new HashMap<>(1) : paraMap;
        Set<String> entNumNotInSet = null == paraMap.get("entNumNotInSet") ? new HashSet<>(1) :
                (Set<String>) paraMap.get("entNumNotInSet");
        boolean entNumNotInSetIsNotEmpty = null != entNumNotInSet && !entNumNotInSet.isEmpty();
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fid entId, a.fmodeltype modeltype ");
        sb.append(" from t_meta_entitydesign a");
        // The language placeholder comes before the optional NOT IN placeholders in the SQL text,
        // which is why langStr is the first entry in paramList.
        sb.append(" left join t_meta_entitydesign_l aL on (a.fid = aL.fid and aL.flocaleid  = ?) ");
        // 排除模板及报表查询列表模型
        sb.append(" where a.fistemplate = '0' and a.fmodeltype <> 'ReportQueryListModel' ");

        String langStr = RequestContext.get().getLang().name();
        List<Object> paramList = new ArrayList<>(10);
        paramList.add(langStr);
        if (entNumNotInSetIsNotEmpty) {
            String inStr = SqlUtil.wrapInParam(entNumNotInSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fnumber not in (").append(inStr).append(")");
            }
        }

        Object entIdOriMapDataSetObj = paraMap.get("entIdOriMapDataSet");
        Object entOriDSObj = paraMap.get("entOriDS");
        try (DataSet entDesignDS = DB.queryDataSet(FormHelper.class.getName() + ".getEntityDataSet",
                DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]))) {
            // A dataset precomputed by getEntDataSet is copied rather than used directly, so the
            // caller's instance remains available for queryBizUnitRelFormDataSet. Without one, the
            // mapping is built here from paraMap.
            try (DataSet entIdOriMapDataSet = null == entIdOriMapDataSetObj ? getFormIdOriMapDataSet(paraMap) :
                    ((DataSet) entIdOriMapDataSetObj).copy()) {
                // Every design row, extension rows included, is mapped to its original id.
                // distinct then collapses extensions of the same original that share a model type.
                try (DataSet entDesignDS2 = entDesignDS.join(entIdOriMapDataSet).on("entId", "entId")
                        .select(new String[]{"modeltype"}, new String[]{"oriEntId"}).finish().distinct()) {
                    try (DataSet entOriDS =
                                 null == entOriDSObj ? getEntOriDS(paraMap) : ((DataSet) entOriDSObj).copy()) {
                        // The join with entOriDS attaches the original's number and name. Design
                        // rows whose original was not returned by getEntOriObjList, for example
                        // because of a paramEntNumSet filter, drop out.
                        return entDesignDS2.join(entOriDS)
                                .on("oriEntId", "oriEntId")
                                .select(new String[]{"modeltype"}, new String[]{"oriEntId", "oriEntNum", "entName"})
                                .finish().distinct();
                    }
                }
            }
        }
    }

    @SdkInternal
    private static DataSet getPermBizObjAppDataSet(Map<String, Object> paraMap) {
        // Reads the entity-to-app publish records from the basedata route, with fbizobjid holding
        // entity numbers. entNumNotInSet excludes entities by number, as it does in the other
        // queries.
        paraMap = null == paraMap ? new HashMap<>(1) : paraMap;
        Set<String> entNumNotInSet = null == paraMap.get("entNumNotInSet") ? new HashSet<>(1) :
                (Set<String>) paraMap.get("entNumNotInSet");
        boolean entNumNotInSetIsNotEmpty = null != entNumNotInSet && !entNumNotInSet.isEmpty();
        StringBuilder sb = new StringBuilder();
        sb.append("select fbizappid, fbizobjid from t_perm_bizobjapp where 1=1 ");
        List<Object> paramList = new ArrayList<>(10);
        if (entNumNotInSetIsNotEmpty) {
            String inStr = SqlUtil.wrapInParam(entNumNotInSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and fbizobjid not in (").append(inStr).append(")");
            }
        }
        return DB.queryDataSet(FormHelper.class.getName() + ".getPermBizObjAppDataSet",
                DBRoute.basedata, sb.toString(), paramList.toArray(new Object[paramList.size()]));
    }

    @SdkInternal
    private static DataSet queryBizUnitRelFormDataSet(Map<String, Object> paraMap) {
        // paraMap must not be null, because it is read directly. It produces distinct (oriAppId,
        // oriEntId) pairs by mapping both the bizunit app id and the form id to their originals.
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fbizappid , a.fformid from t_meta_bizunitrelform a");
        Object appIdOriMapDataSetObj = paraMap.get("appIdOriMapDataSet");
        Object entIdOriMapDataSetObj = paraMap.get("entIdOriMapDataSet");
        try (DataSet bizunitrelformDS = DB.queryDataSet(FormHelper.class.getName() + ".queryBizUnitRelForm",
                DBRoute.meta, sb.toString()).distinct()) {
            try (DataSet appIdOriMapDataSet = null == appIdOriMapDataSetObj ? AppHelper.getAppIdOriMapDataSet(paraMap) :
                    ((DataSet) appIdOriMapDataSetObj).copy()) {
                try (DataSet entIdOriMapDataSet = null == entIdOriMapDataSetObj ? getFormIdOriMapDataSet(paraMap)
                        : ((DataSet) entIdOriMapDataSetObj).copy()) {
                    // The join against the app id mapping (appId → oriAppId) replaces each
                    // extension app with its original, so the links of an extension app count for
                    // its original app.
                    try (DataSet bizunitrelformDS2 = bizunitrelformDS.join(appIdOriMapDataSet).on("fbizappid", "appId")
                            .select(new String[]{"fformid"}, new String[]{"oriAppId"}).finish().distinct()) {
                        // The form id is then mapped to the original entity id. Links whose form
                        // is not in t_meta_entitydesign, or is excluded by entNumNotInSet,
                        // disappear here.
                        return bizunitrelformDS2.join(entIdOriMapDataSet)
                                .on("fformid", "entId")
                                .select(new String[]{"oriAppId"}, new String[]{"oriEntId"})
                                .finish().distinct();
                    }
                }
            }
        }
    }

    @SdkInternal
    public static DataSet getFormIdOriMapDataSet(Map<String, Object> paraMap) {
        // Builds an in-memory dataset of entId → oriEntId covering every entity design row not
        // excluded by entNumNotInSet.
        paraMap = null == paraMap ? new HashMap<>(1) : paraMap;
        Set<String> entNumNotInSet = null == paraMap.get("entNumNotInSet") ? new HashSet<>(1) :
                (Set<String>) paraMap.get("entNumNotInSet");
        boolean entNumNotInSetIsNotEmpty = null != entNumNotInSet && !entNumNotInSet.isEmpty();
        StringBuilder sb = new StringBuilder();
        sb.append("select fid, fmasterid from t_meta_entitydesign where 1=1");
        List<Object> paramList = new ArrayList<>(10);
        if (entNumNotInSetIsNotEmpty) {
            String inStr = SqlUtil.wrapInParam(entNumNotInSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and fnumber not in (").append(inStr).append(")");
            }
        }
        try (DataSet ds = DB.queryDataSet(FormHelper.class.getName(),
                DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]))) {
            Algo algo = Algo.create("FormHelper.getFormIdOriMapDataSet");
            List<Field> permFields = new ArrayList<>(2);
            permFields.add(new Field("entId", DataType.StringType));
            permFields.add(new Field("oriEntId", DataType.StringType));
            RowMeta rowMeta = new RowMeta(permFields.toArray(new Field[0]));
            DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
            Row row;
            String entId;
            String fmasterid;
            // A blank or single-space fmasterid counts as "no master". Example: (X, " ") gives (X,
            // X) and (Y, X) gives (Y, X), so originals map to themselves and joins on oriEntId
            // also include them.
            while (ds.hasNext()) {
                row = ds.next();
                entId = row.getString("fid");
                fmasterid = row.getString("fmasterid");
                // 无masterid时本身就是主实体id
                builder.append(new Object[]{entId, StringUtils.isEmpty(fmasterid) || " ".equals(fmasterid) ?
                        entId : fmasterid});
            }
            return builder.build();
        }
    }

    @SdkInternal
    public static DataSet getEntDataSet(Map<String, Object> paraMap) {
        // paraMap must be non-null and mutable, because the three datasets are put into it for the
        // helpers called below. The result has columns for original app id, original entity id,
        // number and name.
        try (DataSet appIdOriMapDataSet = AppHelper.getAppIdOriMapDataSet(paraMap)) {
            try (DataSet entIdOriMapDataSet = getFormIdOriMapDataSet(paraMap)) {
                try (DataSet entOriDS = getEntOriDS(paraMap)) {
                    // These are placed in the caller's map under the keys that getEntityDataSet
                    // and queryBizUnitRelFormDataSet look for, before those two are called.
                    paraMap.put("appIdOriMapDataSet", appIdOriMapDataSet);
                    paraMap.put("entIdOriMapDataSet", entIdOriMapDataSet);
                    paraMap.put("entOriDS", entOriDS);
                    try (DataSet entDataSet = getEntityDataSet(paraMap)) {
                        try (DataSet bizUnitFormDataSet = queryBizUnitRelFormDataSet(paraMap)) {
                            // Entities linked to an app through business unit forms, joined on the
                            // original entity id. The entity dataset is copied here because the
                            // publish join below consumes it as well.
                            try (DataSet oriAppEntDataSet =
                                         bizUnitFormDataSet
                                                 .join(entDataSet.copy())
                                                 .on("oriEntId", "oriEntId")
                                                 .select(new String[]{"oriAppId", "oriEntId", "oriEntNum", "entName"})
                                                 .finish()
                                                 .distinct()) {
                                // Entities published to an app are matched by number, since the
                                // publish table stores entity numbers rather than ids.
                                try (DataSet permBizObjAppDataSet = getPermBizObjAppDataSet(paraMap)) {
                                    // 发布到应用的实体
                                    try (DataSet publishAppEntDataSet = permBizObjAppDataSet
                                            .join(entDataSet)
                                            .on("fbizobjid", "oriEntNum")
                                            .select(new String[]{"fbizappid"}, new String[]{"oriEntId",
                                                    "oriEntNum", "entName"}).finish().distinct()) {
                                        // Unioning both sources and removing duplicates means an
                                        // entity that is both linked and published to the same app
                                        // appears once.
                                        return oriAppEntDataSet.union(publishAppEntDataSet).distinct();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 查询实体编码对应的modelType
     *
     * @param entNumSet
     */
    @SdkInternal
    public static Map<String, String> getEntNumModelTypeMap(Set<String> entNumSet) {
        // Maps form number to model type from the form design table. A null or empty set reads
        // every form.
        StringBuilder sb = new StringBuilder();
        sb.append("select fnumber, fmodeltype");
        sb.append(" from t_meta_formdesign ");
        List<Object> paramList = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(entNumSet)) {
            String inStr = SqlUtil.wrapInParam(entNumSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" where fnumber in(").append(inStr).append(")");
            }
        }

        return DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]), new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> resultMap = new HashMap<>(256);
                String formNum;
                String fmodeltype;
                while (rs.next()) {
                    formNum = rs.getString("fnumber");
                    fmodeltype = rs.getString("fmodeltype");
                    resultMap.put(formNum, fmodeltype);
                }
                return resultMap;
            }
        });
    }

    /**
     * 查询去重后的modelType集合
     */
    @SdkInternal
    public static Set<String> getDistinctModelTypeSet() {
        StringBuilder sb = new StringBuilder();
        sb.append("select distinct fmodeltype");
        sb.append(" from t_meta_formdesign ");

        // Collects every distinct non-empty model type from the form design table. The query takes
        // no parameters, so null is passed as the parameter array.
        return DB.query(DBRoute.meta, sb.toString(), null, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(ResultSet rs) throws Exception {
                Set<String> resultSet = new HashSet<>(8);
                String fmodeltype;
                while (rs.next()) {
                    fmodeltype = rs.getString("fmodeltype");
                    if (StringUtils.isEmpty(fmodeltype)) {
                        continue;
                    }
                    resultSet.add(fmodeltype);
                }
                return resultSet;
            }
        });
    }

    /**
     * 根据实体编码, 获取实体下除过录入实体外 某些类型的字段
     * 如根据basedatafield、f7field等
     * <p>
     * 这里不是数据库查询 而是获取的运行时实体
     *
     * @param entityNumSet
     * @return Map<实体编码, Map<字段类型, Set<字段key>>>
     */
    @SdkInternal
    public static Map<String, Map<String, Set<String>>> getEntityItemClassFieldMap(Set<String> entityNumSet) {
        // Works on runtime metadata rather than the database. For each entity number it groups
        // field keys by the fully qualified class name of the field item, skipping entry entities
        // and the class names in PermHelperConst.HIDE_CONTROL_FIELDTYPE_SET.
        Map<String, Map<String, Set<String>>> map = new HashMap<>(8);
        EntityMetadata entityMetadata;
        AbstractMetadata abstractMetadata;
        String idByNumber;
        try {
            if (null == entityNumSet || entityNumSet.isEmpty()) {
                return map;
            }
            // 对不同类型字段进行自己的加工
            Map<String, Set<String>> innerMap = null;
            for (String entNum : entityNumSet) {
                innerMap = new HashMap<>(8);
                // The inner map is registered before any lookup, so every requested number appears
                // in the result, with an empty map if its metadata cannot be found.
                map.put(entNum, innerMap);
                idByNumber = MetadataDao.getIdByNumber(entNum, MetaCategory.Entity);
                if (StringUtils.isEmpty(idByNumber)) {
                    continue;
                }
                // 查不到会报错
                abstractMetadata = MetadataDao.readRuntimeMeta(idByNumber, MetaCategory.Entity);
                if (null == abstractMetadata) {
                    continue;
                }
                // 需要分实体进行获取
                entityMetadata = (EntityMetadata) abstractMetadata;
                if (null == entityMetadata) {
                    continue;
                }
                List<kd.bos.metadata.entity.Entity<?, ?>> entitys = entityMetadata.getEntitys();
                if (null == entitys || entitys.isEmpty()) {
                    continue;
                }
                String key;
                for (kd.bos.metadata.entity.Entity<?, ?> entity : entitys) {
                    List<EntityItem<?>> items = entity.getItems();
                    if (CollectionUtils.isEmpty(items)) {
                        continue;
                    }
                    for (EntityItem<?> item : items) {
                        // Entry entity containers are skipped as fields in their own right. Their
                        // child fields are reached through the entity list, which getEntitys
                        // returns per entity.
                        if (item instanceof EntryEntity) {
                            continue;
                        }
                        key = item.getKey();
                        if (StringUtils.isEmpty(key)) {
                            continue;
                        }
                        Class<? extends EntityItem> aClass = item.getClass();
                        if (null != aClass && !StringUtils.isEmpty(aClass.getName())) {
                            String aClassName = aClass.getName();
                            if (PermHelperConst.HIDE_CONTROL_FIELDTYPE_SET.contains(aClassName)) {
                                continue;
                            }
                            // Example: two basedata fields "customer" and "material" of the same
                            // item class give {thatClassName: {"customer", "material"}}.
                            innerMap.computeIfAbsent(aClassName, k -> new HashSet<>(8)).add(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One failing entity aborts the whole loop, and the partially filled map is returned.
            log.warn("FormHelper.getEntityItemClassFieldMap error", e);
            return map;
        }
        return map;
    }

    /**
     * 查询实体编码及其名称
     *
     * @param entNumSet
     */
    @SdkInternal
    public static Map<String, Entity> getEntityInfoMap(Set<String> entNumSet) {
        // Maps entity number to Entity with its id and its name in the current language. The inner
        // join leaves out entities that have no name row for that language, and a null or empty
        // set reads every entity.
        StringBuilder sb = new StringBuilder();
        sb.append("select a.fid, a.fnumber, b.fname");
        sb.append(" from t_meta_entitydesign a ");
        sb.append(" inner join t_meta_entitydesign_l b on a.fid = b.fid and b.flocaleid = ? ");
        sb.append(" where 1=1 ");
        List<Object> paramList = new ArrayList<>(10);
        paramList.add(RequestContext.get().getLang().name());
        if (!CollectionUtils.isEmpty(entNumSet)) {
            String inStr = SqlUtil.wrapInParam(entNumSet.stream().collect(Collectors.toSet()), paramList);
            if (StringUtils.isNotEmpty(inStr)) {
                sb.append(" and a.fnumber in(").append(inStr).append(")");
            }
        }

        return DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]), new ResultSetHandler<Map<String, Entity>>() {
            @Override
            public Map<String, Entity> handle(ResultSet rs) throws Exception {
                Map<String, Entity> resultMap = new HashMap<>(8);
                Entity entity = null;
                while (rs.next()) {
                    String fid = rs.getString("fid");
                    String fnumber = rs.getString("fnumber");
                    String fname = rs.getString("fname");
                    entity = new Entity();
                    entity.setEntityId(fid);
                    entity.setEntityNumber(fnumber);
                    entity.setEntityName(fname);
                    resultMap.put(fnumber, entity);
                }
                return resultMap;
            }
        });
    }

    /**
     * 查询根实体编码 继承自该实体的实体编码列表
     *
     * @param orlEntityNum
     * @param containOrl   是否包含根实体编码自身
     */
    @SdkInternal
    public static List<String> getInheritedEntity(String orlEntityNum, boolean containOrl) {

        // A blank root number returns an empty list. With containOrl set, the root comes first in
        // the list.
        List<String> result = new ArrayList<>(10);
        if (StringUtils.isEmpty(orlEntityNum)) {
            return result;
        }

        if (containOrl) {
            result.add(orlEntityNum);
        }

        StringBuilder sb = new StringBuilder();
        // Finds only the direct children, those whose fparentid is the root's id. Entities that
        // inherit from those children are not included.
        sb.append("select fnumber from t_meta_entitydesign ");
        sb.append(" where fparentid in(");
        sb.append("     select fid from t_meta_entitydesign where fnumber = ? ");
        sb.append(" ) ");

        result.addAll(DB.query(DBRoute.meta, sb.toString(), new Object[]{orlEntityNum}, (rs) -> {
            List<String> res = new ArrayList<>(10);
            while (rs.next()) {
                res.add(rs.getString("fnumber"));
            }
            return res;
        }));

        return result;
    }

    /**
     * 获取所有原始应用下实体number集合
     */
    @SdkInternal
    public static Set<String> getAllOriAppNum() {
        StringBuilder sb = new StringBuilder();
        // Returns the numbers of all entity design rows whose ftype is '0'.
        sb.append("select fnumber from t_meta_entitydesign where ftype = '0' ");
        return DB.query(DBRoute.meta, sb.toString(), null, new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(ResultSet rs) throws Exception {
                Set<String> set = new HashSet<>(8);
                while (rs.next()) {
                    set.add(rs.getString("fnumber"));
                }
                return set;
            }
        });
    }

    /**
     * 获取所有忽略的扩展元数据number
     *
     * @param ignoreRefEntNums
     */
    @SdkInternal
    public static Set<String> getIgnoreRefEntNumSet(String[] ignoreRefEntNums) {
        // Null or empty input returns an empty set without querying.
        if (null == ignoreRefEntNums || Objects.equals(0, ignoreRefEntNums.length)) {
            return new HashSet<>(1);
        }
        // The result starts with the given numbers and then gains the numbers of their direct
        // children in the design table, so each ignored entity also covers entities whose
        // fparentid points to it.
        Set<String> ignorerefentityNumSet = Arrays.stream(ignoreRefEntNums).collect(Collectors.toSet());

        StringBuilder sb = new StringBuilder();
        sb.append("select fnumber from t_meta_entitydesign ");
        sb.append(" where fparentid in(");
        List<Object> paramList = new ArrayList<>(10);
        String inStr = SqlUtil.wrapInParam(ignorerefentityNumSet.stream().collect(Collectors.toSet()),
                paramList);
        sb.append("     select fid from t_meta_entitydesign where fnumber in(").append(inStr).append(")");
        sb.append(" ) ");
        DB.query(DBRoute.meta, sb.toString(), paramList.toArray(new Object[paramList.size()]), new ResultSetHandler<Void>() {
            @Override
            public Void handle(ResultSet rs) throws Exception {
                while (rs.next()) {
                    ignorerefentityNumSet.add(rs.getString("fnumber"));
                }
                return null;
            }
        });

        return ignorerefentityNumSet;
    }

    /**
     * 根据实体id或编号或名称 获取实体信息 可能好几个
     *
     * @param idOrNumberOrNameSet
     * @param keyType             id 、number、name
     */
    @SdkInternal
    public static Map<String, Set<Entity>> getEntMap(Set<String> idOrNumberOrNameSet, String keyType) {
        // keyType selects both the filter and the grouping key. With an empty set, or a keyType
        // other than id, number or name, no filter is added and every runtime entity is read. With
        // an unknown keyType the map stays empty.
        Map<String, Set<Entity>> map = new HashMap<>(8);
        List<QFilter> qFilterList = new ArrayList<>(10);
        if (null != idOrNumberOrNameSet && !idOrNumberOrNameSet.isEmpty() && Objects.equals("id", keyType)) {
            qFilterList.add(new QFilter("id", "in", idOrNumberOrNameSet));
        }
        if (null != idOrNumberOrNameSet && !idOrNumberOrNameSet.isEmpty() && Objects.equals("number", keyType)) {
            qFilterList.add(new QFilter("number", "in", idOrNumberOrNameSet));
        }
        if (null != idOrNumberOrNameSet && !idOrNumberOrNameSet.isEmpty() && Objects.equals("name", keyType)) {
            qFilterList.add(new QFilter("name", "in", idOrNumberOrNameSet));
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet("FormHelper.getEntMap",
                "bos_entityobject", "id, number, name",
                qFilterList.toArray(new QFilter[qFilterList.size()]), "")) {
            while (ds.hasNext()) {
                Row row = ds.next();
                final Entity one = new Entity();
                String id = row.getString("id");
                String number = row.getString("number");
                String name = row.getString("name");
                one.setEntityId(id);
                one.setEntityNumber(number);
                one.setEntityName(name);

                // Several entities can share a name, so each key maps to a set. Example: two
                // entities named "Order" give {"Order": {e1, e2}}.
                if (Objects.equals("id", keyType)) {
                    map.computeIfAbsent(String.valueOf(id), k -> new HashSet<Entity>()).add(one);
                }
                if (Objects.equals("name", keyType)) {
                    map.computeIfAbsent(name, k -> new HashSet<Entity>()).add(one);
                } else if (Objects.equals("number", keyType)) {
                    map.computeIfAbsent(number, k -> new HashSet<Entity>()).add(one);
                }
            }
            return map;
        }
    }

    /**
     * 获取实体的权限控制类型
     *
     * @param entityNum
     */
    @SdkInternal
    public static PermissionControlType getPermissionControlType(final String entityNum) {
        // The thread cache key combines the current account id and the entity number, so each pair
        // is resolved from EntityMetadataCache at most once per thread cache lifetime.
        final String threadCacheKey = String.format("%s%s%s", "getPermissionControlType_",
                RequestContext.get().getAccountId(), entityNum);
        final Map<String, PermissionControlType> threadCacheMap =
                (Map<String, PermissionControlType>) ThreadCache.get(threadCacheKey, () -> {
                    final Map<String, PermissionControlType> map = new HashMap<>(8);
                    PermissionControlType permissionControlType = EntityMetadataCache
                            .getPermissionControlType(entityNum);
                    // A missing control type is replaced by a placeholder with emptyObject set, so
                    // the cached map always holds a non-null value and callers check that flag
                    // instead of checking for null.
                    if (null == permissionControlType) {
                        permissionControlType = new PermissionControlType();
                        permissionControlType.setEmptyObject(true);
                        map.put("permissionControlType", permissionControlType);
                        return map;
                    }
                    map.put("permissionControlType", permissionControlType);
                    return map;
                });
        return threadCacheMap.get("permissionControlType");
    }

    /**
     * 根据实体编码集合列表 查询实体相关功能点
     *
     * @param entNumSet
     */
    public static Map<String, Set<String>> getEntPermItemIdSetMap(Set<String> entNumSet) {
        // Maps entity type → permission item ids from the function permission entity. A null or
        // empty set reads every row.
        List<QFilter> qfilterList = new ArrayList<>(10);
        if (null != entNumSet && !entNumSet.isEmpty()) {
            qfilterList.add(new QFilter("entitytype", "in", entNumSet));
        }

        try (DataSet ds = QueryServiceHelper.queryDataSet("FormHelper.getEntPermItemIdSetMap",
                "perm_functionperm", "entitytype, permitem",
                qfilterList.toArray(new QFilter[qfilterList.size()]), "")) {
            Map<String, Set<String>> result = new HashMap<>(8);
            while (ds.hasNext()) {
                Row row = ds.next();
                result.computeIfAbsent(row.getString("entitytype"), k -> new HashSet<>(8)).add(row.getString("permitem"));
            }
            return result;
        }
    }

    /**
     * 设计时 根据条件查询实体信息
     *
     * @param searchText
     */
    public static DataSet getEntDsOfDesign(String searchText, boolean isShowNum, boolean canSearchByName,
                                           String isTemplate, Set<String> modelTypeSet, Set<String> modelTypeNotInSet,
                                           String fType, Set<String> entNumSet) {
        // The search text becomes a substring match on the name when canSearchByName is set, and
        // on the number when isShowNum is set. With both flags set the two conditions are ORed.
        List<QFilter> qFilterList = new ArrayList<>(10);
        if (StringUtils.isNotEmpty(searchText)) {
            QFilter qfilter = null;
            if (canSearchByName) {
                qfilter = new QFilter("name", "like", "%" + searchText + "%");
            }
            if (isShowNum) {
                if (null == qfilter) {
                    qfilter = new QFilter("number", "like", "%" + searchText + "%");
                } else {
                    qfilter.or(new QFilter("number", "like", "%" + searchText + "%"));
                }
            }
            qFilterList.add(qfilter);
        }
        // The remaining arguments each add an AND condition only when they are non-empty, so
        // passing null or empty values widens the result. The returned DataSet must be closed by
        // the caller.
        if (StringUtils.isNotEmpty(isTemplate)) {
            qFilterList.add(new QFilter("istemplate", "=", isTemplate));
        }
        if (null != modelTypeSet && !modelTypeSet.isEmpty()) {
            qFilterList.add(new QFilter("modeltype", "in", modelTypeSet));
        }
        if (null != modelTypeNotInSet && !modelTypeNotInSet.isEmpty()) {
            qFilterList.add(new QFilter("modeltype", "not in", modelTypeNotInSet));
        }
        if (StringUtils.isNotEmpty(fType)) {
            qFilterList.add(new QFilter("type", "=", fType));
        }
        if (null != entNumSet && !entNumSet.isEmpty()) {
            qFilterList.add(new QFilter("number", "in", entNumSet));
        }

        return QueryServiceHelper.queryDataSet("FormHelper.getEntDsOfDesign",
                "bos_devpn_entitymeta",
                "id as designEntId, number as designEntNum, name as designEntName",
                qFilterList.toArray(new QFilter[qFilterList.size()]), "");
    }

    /**
     * 运行时 根据条件查询实体信息
     *
     * @param searchText
     */
    public static DataSet getEntDsOfRuntime(String searchText, boolean isShowNum) {
        // Runtime search always matches the name and adds an OR on the number only when isShowNum
        // is set. Empty search text returns every runtime entity.
        List<QFilter> qFilterList = new ArrayList<>(10);
        if (StringUtils.isNotEmpty(searchText)) {
            QFilter qfilter = new QFilter("name", "like", "%" + searchText + "%");
            if (isShowNum) {
                qfilter.or(new QFilter("number", "like", "%" + searchText + "%"));
            }
            qFilterList.add(qfilter);
        }

        return QueryServiceHelper.queryDataSet("FormHelper.getEntRuntimeDs",
                "bos_entityobject",
                "id as runtimeEntId, number as runtimeEntNum, name as runtimeEntName",
                qFilterList.toArray(new QFilter[qFilterList.size()]), "");
    }

    /**
     * 查询运行时实体数据 转为实体id-实体名称Map
     *
     * @param searchText
     * @param isShowNum
     * @param ds
     */
    public static Map<String, String> getEntNumNameMapOfRuntime(String searchText, boolean isShowNum, DataSet ds) {
        // A dataset passed in is used as is, and search arguments apply only when ds is null. Keys
        // come from runtimeEntId, so a supplied dataset must provide the runtimeEntId and
        // runtimeEntName columns.
        try {
            if (null == ds) {
                ds = getEntDsOfRuntime(searchText, isShowNum);
            }
            Map<String, String> result = new HashMap<>(8);
            while (ds.hasNext()) {
                Row row = ds.next();
                result.put(row.getString("runtimeEntId"), row.getString("runtimeEntName"));
            }
            return result;
        } finally {
            // The dataset is closed in every case, including one supplied by the caller, so it
            // cannot be read again after this call.
            PermCommonUtil.closeDataSet(ds);
        }
    }
}
