/*
 * Reads an entity's operation metadata into flat string maps and turns operation results into
 * permission results. getOpInfoList resolves a form number to its entity type. It keeps entity
 * operations plus view, modify and push, and emits one map per operation keyed operation_code,
 * operation_name and operation_type. getOperationTypeInfoMap and getOperationInfoMap re-key that
 * list by type or by code. returnPermResultByOpResult stands apart: it folds the messages of a
 * failed OperationResult into one failure text.
 */
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.permission.model.PermResult;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class OperationHelper {

	/**
	 * 获取业务对象的操作类型和操作名称的映射关系
	 * @param bizObjectId
	 * @return
	 */
	public static Map<String,String> getOperationTypeInfoMap(String bizObjectId){
		// An empty id falls back to the bos_billtpl form, so a map is still built.
		if(StringUtils.isEmpty(bizObjectId)){
			bizObjectId = "bos_billtpl";
		}
		List<Map<String,String>> operationInfoList = getOpInfoList(bizObjectId);

		Map<String,String> operationTypeInfoMap = new HashMap<>( operationInfoList.size() );

		// Several operations can share a type, for example two save-type operations; put keeps the
		// last one's name, so the map can be smaller than the list.
		for(Map<String,String> operationInfo:operationInfoList){
			String operationType = operationInfo.get( "operation_type" );
			String oneOperationName = operationInfo.get( "operation_name" );
			operationTypeInfoMap.put( operationType,oneOperationName );
		}
		return operationTypeInfoMap;
	}

	public static  List<Map<String,String>> getOpInfoList(String entityNum) {
		// getDataEntityOperate is queried with the entity type id, not with the form number passed
		// in.
		entityNum = FormMetadataCache.getFormConfig(entityNum).getEntityTypeId();
		List<Map<String, Object>> operationList = EntityMetadataCache.getDataEntityOperate(entityNum);
		List<Map<String, String>> result = new ArrayList<>(operationList.size());
		for (Map<String, Object> operationInfo : operationList) {
			Map operationNameMap = (Map) operationInfo.get("name");
			// The raw name map is round-tripped through JSON into a LocaleString, whose toString
			// supplies the display name.
			LocaleString operationLocaleName = SerializationUtils.fromJsonString(
					SerializationUtils.toJsonString(operationNameMap), LocaleString.class);
			String operationName = operationLocaleName.toString();
			String operationKey = (String) operationInfo.get("key");
			String operationType = (String) operationInfo.get("type");

			boolean entityOperation = OperationTypeCache.isEntityOperation(operationType);
			/**
			 * 可能前台有一些操作类型，有些操作如：查看、修改等操作，也是需要进行权限控制的
			 */
			boolean includeOperationType = "view".equalsIgnoreCase(operationType) || "modify".equalsIgnoreCase(operationType) || "push".equalsIgnoreCase(operationType);
			// An operation is skipped only when its type is neither an entity operation nor one of
			// the three listed types, so a view operation passes even when it is not an entity
			// operation.
			if(!entityOperation && (!includeOperationType) ){
				continue;
			}
			Map<String, String> oneOfResult = new HashMap<>();
			// The map is added before it is filled; the list holds the same reference, so the puts
			// below still show up in the result.
			result.add(oneOfResult);
			oneOfResult.put("operation_code", operationKey);
			oneOfResult.put("operation_name", operationName);
			oneOfResult.put("operation_type", operationType);
		}
		return result;
	}
	
	/**
	 * 获取业务对象的操作编码和操作名称的映射关系
	 * @param bizObjectId
	 * @return
	 */
	public static Map<String,String> getOperationInfoMap(String bizObjectId){
		if(StringUtils.isEmpty(bizObjectId)){
			bizObjectId = "bos_billtpl";
		}
		List<Map<String,String>> operationInfoList = getOpInfoList(bizObjectId);

		Map<String,String> operationInfoMap = new HashMap<>( operationInfoList.size() );

		// Codes are the keys here; a repeated code overwrites the earlier name in the same way.
		for(Map<String,String> operationInfo:operationInfoList){
			String operationCode = operationInfo.get( "operation_code" );
			String oneOperationName = operationInfo.get( "operation_name" );
			operationInfoMap.put( operationCode,oneOperationName );
		}
		return operationInfoMap;
	}

	public static PermResult returnPermResultByOpResult(OperationResult opResult){
		if(opResult == null){
			// A null result counts as allowed, with a note in the message.
			return PermResult.ok( "opResult is null" );
		}
		if(opResult.isSuccess()){
			return PermResult.ok();
		}

		/********************************拼接错误信息***********************************/
		StringBuilder sbErrInfo = new StringBuilder( 8 );
		// 获取操作错误信息
		String errorMsg = opResult.getMessage();
		if(StringUtils.isNotEmpty(errorMsg)){
			sbErrInfo.append( errorMsg ).append( " " );
		}
		// 获取所有的操作消息类型对象
		List<OperateErrorInfo> allErrorInfo = opResult.getAllErrorInfo();
		if(allErrorInfo == null || allErrorInfo.isEmpty()){
			// 不用继续拼接操作错误信息
		}else{
			for(OperateErrorInfo errInfo:allErrorInfo){
				if(errInfo == null){
					continue;
				}
				sbErrInfo.append( errInfo.getMessage()).append( " " );
			}
		}
		// 获取单据校验的错误消息

		ValidateResultCollection validateResultColl = opResult.getValidateResult();
		// Without validation results, the text gathered so far becomes the failure message, even
		// when it is empty.
		if(validateResultColl == null){
			return PermResult.fail( sbErrInfo );
		}

		// 获取校验错误信息
		List<ValidateResult> validateErrors = validateResultColl.getValidateErrors();
		if(validateErrors == null || validateErrors.isEmpty()){
			return PermResult.fail( sbErrInfo );
		}
		// Validation errors are appended after the operation errors, and null entries are skipped
		// at both levels.
		for(ValidateResult validateResult:validateErrors){
			if(validateResult == null){
				continue;
			}
			List<OperateErrorInfo> opErrInfos = validateResult.getAllErrorInfo();
			if(opErrInfos != null){
				for (OperateErrorInfo opErrInfo : opErrInfos) {
					if(opErrInfo == null){
						continue;
					}
					String opErrInfoMsg = opErrInfo.getMessage();
					sbErrInfo.append(opErrInfoMsg).append( " " );
				}
			}

		}
		return PermResult.fail( sbErrInfo );
	}
}
