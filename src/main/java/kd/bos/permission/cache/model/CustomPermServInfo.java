/*
 * Holds one definition of a custom permission-check service and loads it by app id or by scenario
 * id. App lookups first check a per-thread cache. Both lookups then use a shared CacheMrg entry
 * under the custom-perm-serv type key, which stores a definition as JSON and a missing one as the
 * PERM_DATA_LOADED marker, so later calls skip the query. On a miss, the app lookup reads
 * perm_custompermserv data and falls back to a direct table query, while the scenario lookup
 * queries t_perm_custpermserv directly. Failures are logged and yield null without caching.
 */
package kd.bos.permission.cache.model;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 自定义权限检查服务的定义
 *
 */
@SdkInternal
public class CustomPermServInfo{
	
	/**
	 * 自定义服务应用编码
	 * 
	 */
	private String servAppNum = "";
	
	/**
	 * 服务工厂的key
	 */
	private String serviceFactory = "";
	
	/**
	 * 服务名
	 */
	private String serviceName = "";
	
	/**
	 * Set only by the scenario lookup, from fmethodname.
	 */
	private String methodName = "";
	
	/**
	 * Read from fisskip or isskip; the scenario lookup leaves it false.
	 */
	private boolean skipPlatformImp = false;
	
	/**
	 * Read from fisand or isand; the scenario lookup leaves it false.
	 */
	private boolean and = false;

	/**
	 * Filled only on the perm_custompermserv path; the table fallback leaves appId and appNum
	 * empty.
	 */
	private String appId = "";

	private String appNum = "";

	public String getCloudNumLowerCase() {
		return cloudNumLowerCase;
	}

	public void setCloudNumLowerCase(String cloudNumLowerCase) {
		this.cloudNumLowerCase = cloudNumLowerCase;
	}

	/**
	 * Lowercased number of the business cloud that owns servapp; it stays empty when that app or
	 * cloud is not found, and on the table-query paths.
	 */
	private String cloudNumLowerCase = "";
	
	/**
	 * Stays 0 for app-based definitions; the scenario lookup sets it from fscenarioid.
	 */
	private Long scenarioid = 0L;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Long getScenarioid() {
		return scenarioid;
	}

	public void setScenarioid(Long scenarioid) {
		this.scenarioid = scenarioid;
	}

	public String getServAppNum() {
		return servAppNum;
	}

	public void setServAppNum(String servAppNum) {
		this.servAppNum = servAppNum;
	}

	private static final Log logger = LogFactory.getLog(CustomPermServInfo.class);

	public String getAppNum() {
		return appNum;
	}

	public void setAppNum(String appNum) {
		this.appNum = appNum;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceFactory() {
		return serviceFactory;
	}

	public void setServiceFactory(String serviceFactory) {
		this.serviceFactory = serviceFactory;
	}

	public boolean isSkipPlatformImp() {
		return skipPlatformImp;
	}

	public void setSkipPlatformImp(boolean isSkipPlatformImp) {
		this.skipPlatformImp = isSkipPlatformImp;
	}

	public boolean isAnd() {
		return and;
	}

	public void setAnd(boolean isAnd) {
		this.and = isAnd;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 获取该应用相关的自定义权限控制的服务定义信息
	 * @param appId
	 * @return
	 */
	public static CustomPermServInfo getCustPermServInfo(String appId,Map<String, Object> customParam){
		// An empty app id returns null before any cache is touched.
		if(StringUtils.isEmpty( appId )){
			return null;
		}
		String customPermServTypeKey = CacheMrg.getCustomPermServ();
		// Prefix and app id are joined with no separator, so prefix P and app 12 give the key P12.
		String key = String.format("%s%s", customPermServTypeKey,appId);
		// ThreadCache keeps the loader's map for this key; an empty map stands for "no
		// definition", so the get below returns null.
		Map<String,CustomPermServInfo> threadCacheMap = (Map) ThreadCache.get( key,
				()->{
					Map<String,CustomPermServInfo> map = new HashMap<>(8);
					CustomPermServInfo customPermServInfo = getCustomPermServInfo( appId,customPermServTypeKey);
					if(null == customPermServInfo){
						return map;
					}
					map.put("custompermservinfo",customPermServInfo);
					return map;
				}
		);
		return threadCacheMap.get( "custompermservinfo" );
	}

	private static CustomPermServInfo getCustomPermServInfo(String appId, String customPermServTypeKey){
		CustomPermServInfo cpsi = null;
		//先从缓存中取自定义权限服务定义
		String cacheValue = CacheMrg.getCache(customPermServTypeKey, appId);
		// The marker means an earlier lookup found nothing, so the method returns null without
		// querying.
		if("PERM_DATA_LOADED".equals(cacheValue)){
			// 从缓存中读取过数据了,但是没有记录
			return null;
		}
		if (StringUtils.isEmpty(cacheValue)) {
			try {
				Map<Object, DynamicObject> loadFromCache = BusinessDataServiceHelper.loadFromCache("perm_custompermserv", new QFilter[]{new QFilter("app","=",appId)});
				// With no perm_custompermserv record for this app, the first t_perm_custpermserv
				// row whose fappid is a single space and whose fscenarioid is 0 is read instead.
				if(CollectionUtils.isEmpty( loadFromCache)){
					cpsi = DB.query(DBRoute.basedata , "select fid,fservfactory,fservname,fisskip,fisand,fappid,fservappnum from t_perm_custpermserv where fappid = ' ' and fscenarioid = 0 ", new ResultSetHandler<CustomPermServInfo>() {
						@Override
						public CustomPermServInfo handle(ResultSet rs) throws Exception {
							CustomPermServInfo cpsi = null;
							if (rs.next()) {
								cpsi = new CustomPermServInfo();
								cpsi.setServiceFactory(rs.getString("fservfactory"));
								cpsi.setServiceName(rs.getString("fservname"));
								cpsi.setSkipPlatformImp(rs.getBoolean("fisskip"));
								cpsi.setAnd(rs.getBoolean("fisand"));
								cpsi.setServAppNum( rs.getString("fservappnum"));
							}
							return cpsi;
						}
					});
					// Either outcome is cached under this appId: the marker when no row is found,
					// JSON otherwise.
					if(cpsi == null){
						CacheMrg.putCache(customPermServTypeKey, appId, "PERM_DATA_LOADED");
						return null;
					}
					CacheMrg.putCache(customPermServTypeKey, appId , SerializationUtils.toJsonString(cpsi));
					return cpsi;
				}
				cpsi = new CustomPermServInfo();
				// Only the first loaded record is used when several match.
				DynamicObject dObj = loadFromCache.values().iterator().next();
				cpsi.setServiceFactory(dObj.getString("servfactory"));
				cpsi.setServiceName(dObj.getString("servname"));
				cpsi.setAppId( appId);
				DynamicObject appObj = dObj.getDynamicObject("app");
				if(appObj != null){
					cpsi.setAppNum(appObj.getString("number"));
				}
				cpsi.setSkipPlatformImp( dObj.getBoolean("isskip"));
				cpsi.setAnd( dObj.getBoolean( "isand" ) );
				String servAppNum = dObj.getString("servapp");
				// The service app number is looked up in bos_devportal_bizapp to reach its
				// business cloud; only the first match counts.
				DynamicObject[] appDobjArr = BusinessDataServiceHelper.load("bos_devportal_bizapp", "bizcloud",
						new QFilter[]{new QFilter("number", "=", servAppNum)});
				if (appDobjArr != null && appDobjArr.length > 0) {
					DynamicObject appDObj = appDobjArr[0];
					if (appDObj != null) {
						DynamicObject cloudObj = appDObj.getDynamicObject("bizcloud");
						if (cloudObj != null) {
							String cloudNum = cloudObj.getString("number");
							if (StringUtils.isNotEmpty(cloudNum)) {
								cpsi.setCloudNumLowerCase(cloudNum.toLowerCase());
							}
						}
					}
				}
				cpsi.setServAppNum(servAppNum);
				CacheMrg.putCache(customPermServTypeKey, appId , SerializationUtils.toJsonString(cpsi));
			} catch (Exception e) {
				logger.warn( e.getMessage(), e );
				return null;
			}
			return cpsi;
		}

		try {
			// A cached JSON string is turned back into an instance; a value that fails to parse is
			// logged and yields null.
			cpsi = SerializationUtils.fromJsonString(cacheValue, CustomPermServInfo.class);
		} catch (Exception e) {
			logger.warn( e.getMessage(), e );
			return null;
		}
		return cpsi;
	}
	
	//根据方案ID获取自定义实现
	public static CustomPermServInfo getCustPermServInfo(Long pScenarioId) {
		// Null or 0 means no scenario, and 0 is also the value that app-based definitions carry.
		if(pScenarioId == null || pScenarioId == 0L) {
			return null;
		}
		CustomPermServInfo cpsi = null;
		//先从缓存中取自定义权限服务定义
		String customPermServTypeKey = CacheMrg.getCustomPermServ();
		// The scenario id string shares one key space with app ids under the same type key.
		String cacheValue = CacheMrg.getCache(customPermServTypeKey, String.valueOf(pScenarioId));
		if ("PERM_DATA_LOADED".equals(cacheValue)) {
			return null;
		}
		if (StringUtils.isEmpty(cacheValue)) {
			try {
				// Only the service app, factory, service and method names and the scenario id are
				// read; the skip and and flags stay false.
				cpsi = DB.query(DBRoute.basedata , "select fid,fservappnum,fservfactory,fservname,fmethodname,fscenarioid from t_perm_custpermserv where fscenarioid = ? ", new Object[]{pScenarioId},
						new ResultSetHandler<CustomPermServInfo>() {

							@Override
							public CustomPermServInfo handle(ResultSet rs) throws Exception {
								CustomPermServInfo cpsi = null;
								if (rs.next()) {
									cpsi = new CustomPermServInfo();
									cpsi.setServAppNum(rs.getString("fservappnum"));
									cpsi.setServiceFactory(rs.getString("fservfactory"));
									cpsi.setServiceName(rs.getString("fservname"));
									cpsi.setMethodName(rs.getString("fmethodname"));
									cpsi.setScenarioid( rs.getLong( "fscenarioid" ) );
								}
								return cpsi;
							}
						});
				// When no row is found, the marker is cached so the query is not repeated.
				if(cpsi == null){
					CacheMrg.putCache(customPermServTypeKey, String.valueOf(pScenarioId), "PERM_DATA_LOADED");
					return null;
				}
				CacheMrg.putCache(customPermServTypeKey, String.valueOf(pScenarioId),
						SerializationUtils.toJsonString(cpsi));
			} catch (Exception e) {
				logger.warn( e.getMessage(), e );
				return null;
			}

			return cpsi;
		}

		// Cached JSON is decoded the same way as in the app lookup.
		try {
			cpsi = SerializationUtils.fromJsonString(cacheValue, CustomPermServInfo.class);
		} catch (Exception e) {
			logger.warn( e.getMessage(), e );
			return null;
		}

		return cpsi;
	}
}
