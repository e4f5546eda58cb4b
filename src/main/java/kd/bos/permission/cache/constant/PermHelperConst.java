/*
 * Holds shared constants for permission caching and permission pages: batch and size limits, cache
 * and flag keys, dataset aliases and column names for core queries, fixed record ids, form and
 * property identifiers, and a set of metadata class names whose fields are hidden. Because this is
 * an interface, every field is implicitly public, static and final, so implementers and static
 * imports all read the same values. The only work done at class initialization is computing one
 * derived size limit and building the hidden-type set.
 */
package kd.bos.permission.cache.constant;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 权限助手主要相关的常量等
 */
public interface PermHelperConst {

    /**
     * Plain numeric limits kept boxed as Integer or Long, so callers get object values and
     * unboxing happens at arithmetic use.
     */
    Integer CONST_100 = 100;

    Integer CONST_200 = 200;

    Integer CONST_10000 = 10000;

    public static final Long CONST_100000 = 100000L;

    /**
     * Batch sizes counted in rows: splitting 2500 rows by 1000 gives batches of 1000, 1000 and
     * 500, while the 5000 variant takes all 2500 in one batch.
     */
    Integer SQL_INSERT_BATCH_NUM = 1000;
    
    Integer SQL_INSERT_BATCH_NUM_5000 = 5000;

    /**
     * Cap on entries per IN clause: 450 ids split by 200 give groups of 200, 200 and 50.
     */
    Integer SQL_IN_QUERY_NUM = 200;

    /**
     * Message body size limit, which also sets the pre-compression limit below.
     */
    Long PERM_MQ_BODY_MAXSIZE = 512000L;

    /**
     * Evaluated once at interface initialization: 3 * 512000 = 1536000, so changing the base limit
     * moves this one with it.
     */
    Long PERM_MQ_BODY_MAXSIZE_BEFOREZIP = 3 * PERM_MQ_BODY_MAXSIZE;

    /**
     * Key names whose string values equal the constant names, so they read the same in logs and
     * maps.
     */
    String ELEMENTBYTES = "ELEMENTBYTES";

    String ELEMENTCOUNT = "ELEMENTCOUNT";

    String PERM_MAXCOUNT = "PERM_MAXCOUNT";

    /**
     * "|" is a regex metacharacter, so String.split needs it escaped (for example "\\|" or
     * Pattern.quote), while "@@" splits literally.
     */
    String delimiter = "@@";

    String delimiter2 = "|";

    String DELIMITER_UNDERLINE = "_";

    /**
     * Ends with an underscore, so an appended suffix stays visibly separated from the prefix.
     */
    String PERM_PAGECHE_KEY_PREFIX = "PERM_PAGECHE_KEY_PREFIX_";

    //核心查询使用 start
    String BIZ_UNIT_REL_FORM_DS = "bizUnitRelFormDS";
    /**
     * Aliases for the datasets of the core query; each is a plain name string, not a form or table
     * id.
     */
    String BIZ_OBJ_APP_DS = "bizObjAppDS";
    String ALLUSERAPP_ENT_DS = "allUserAppEntDS";
    String ENTITY_DESIGN_DS = "entityDesignDS";
    String FUNC_PERM_DS = "funcPermDS";
    String ENT_DS = "entDS";
    String CLOUD_APP_DS = "cloudAppDS";
    String CLOUD_DS = "cloudDS";
    String APP_DS = "appDS";
    //核心查询使用 end

    String FIELD_ENTAPP_ENTNUM = "entapp_entnum";
    /**
     * Column names carry a per-source prefix such as ent_, entd_, entapp_ or burf_, so joined
     * datasets keep distinct names; fname and fbizcloudid carry no prefix.
     */
    String FIELD_ENT_NUM = "ent_num";
    String FIELD_ENTAPP_APPID = "entapp_appid";

    String FIELD_ENT_ID = "ent_id";
    String FIELD_FUNCPERM_ENTID = "funcperm_entid";
    String FIELD_BURF_FORMID = "burf_formid";
    String FIELD_BURF_APPID = "burf_appid";
    String FIELD_ENTD_ID = "entd_id";
    String FIELD_ENTD_NUM = "entd_num";
    String FIELD_ENTD_MODELTYPE = "entd_modeltype";
    String FIELD_FNAME = "fname";

    String FIELD_APP_ID = "app_id";
    String FIELD_APP_FBIZCLOUDID = "fbizcloudid";

    //云查询使用 start
    String FIELD_CLOUD_NAME = "cloud_name";
    /**
     * Cloud columns share the cloud_ prefix, like the core query columns above.
     */
    String FIELD_CLOUD_NUM = "cloud_num";
    String FIELD_CLOUD_SEQ = "cloud_seq";
    String FIELD_CLOUD_ID = "cloud_id";
    //云查询使用 end

    String FIELD_APP_NUM = "app_num";

    /**
     * permiteml_ and permitem_ are different prefixes; name and id use the first, while number and
     * seq use the second.
     */
    String FIELD_PERMITEML_NAME = "permiteml_name";
    String FIELD_PERMITEM_NUM = "permitem_num";
    String FIELD_FUNCPERM_ID = "funcperm_id";
    String FIELD_FUNCPERM_ENTNUM = "funcperm_entnum";
    String FIELD_PERMITEML_ID = "permiteml_id";
    String FIELD_PERMITEM_SEQ = "permitem_seq";

    /**
     * Fixed record ids held as Long; compare them with equals or longValue, since == on two Long
     * objects compares references.
     */
    Long NORMAL_USERGROUPTYPE_ID = 1153540503615065088L;

    Long NOTCLASSIFY_STDID = 1404221671421785088L;

    /**
     * Text form of NOTCLASSIFY_STDID; nothing links the two, so both must be edited together to
     * stay equal.
     */
    String NOTCLASSIFY_STDID_STR = "1404221671421785088";

    Long SUPERADMIN_STRATEGY_ID = 586817719983145984L;

    Long THREE_STRATEGY_ID = 586840171824022528L;

    /**
     * The three entry ids are the strategy id plus 1, 2 and 3 (586840171824022528 + 1 =
     * 586840171824022529, and so on).
     */
    Long THREE_STRATEGY_1_ADMIN_ENTRYID = 586840171824022529L;

    Long THREE_STRATEGY_2_AUDITOR_ENTRYID = 586840171824022530L;

    Long THREE_STRATEGY_3_SECURITY_ENTRYID = 586840171824022531L;

    //表单用到的主键id start
    String THREE_MEMBER_MANAGE_LIST_MENUID = "1376969428704443392";
    /**
     * Menu ids kept as strings, unlike the Long ids above.
     */
    String THREE_MEMBER_MANAGE_FORM_MENUID = "1376833233034946560";
    //表单用到的主键id end

    String PERM_USERROLE_MULTYPE = "perm_userrole_multype";
    /**
     * Form and layout identifiers, all lowercase with the perm_ prefix.
     */
    String PERM_USERROLE_LAYOUT = "perm_userrole_layout";
    String PERM_ROLEUSER_LAYOUT = "perm_roleuser_layout";

    /**
     * Property keys read from or written to data objects by name; a spelling change breaks each
     * lookup silently.
     */
    String PROP_INCLUDESUBORG = "includesuborg";

    String PROP_STARTTIME = "starttime";

    String PROP_ENDTIME = "endtime";

    String PROP_SOURCE = "source";

    String PROP_BIZROLEID = "bizroleid";

    String PROP_ROLE = "role";

    String PROP_USER = "user";

    String PROP_ITEMCLASS = "itemclass";

    String PROP_ITEMCLASSTYPEFIELD = "itemclasstypefield";

    String PROP_FROMTYPEDESC = "fromtypedesc";

    String PROP_CREATOR = "creator";

    String PROP_CREATETIME = "createtime";

    String PROP_MODIFIER = "modifier";

    String PROP_MODIFYTIME = "modifytime";


    /** 表单 TOP */
    String PERM_SUPERUSER = "perm_superuser";
    /**
     * Form identifiers; comFilter_dimType_isEmpty is the one mixed-case value in this group.
     */
    String PERM_BUSIROLE = "perm_busirole";
    String PERM_USERBIZROLE = "perm_userbizrole";
    String PERM_USERBUSIROLE_LAYOUT = "perm_userbusirole_layout";
    String PERM_BUSIROLEUSER_LAYOUT = "perm_busiroleuser_layout";
    String PERM_BUSIROLEUSRGRP_LAYOUT = "perm_busiroleusrgrp_layout";
    String PERM_USERPERMDETAIL = "perm_userpermdetail";
    String PERM_DIRECT_DISPERM = "perm_direct_disperm";
    String COMFILTER_DIMTYPE_ISEMPTY = "comFilter_dimType_isEmpty";
    String PERM_ROLEUSRGRP_LAYOUT = "perm_roleusrgrp_layout";

    /**
     * Flag keys; most values repeat the constant name in upper case, but
     * CANSAVEPERMADMGROUPIDSET_USETHREADCACHE holds a camelCase value.
     */
    String PERM_ENABLE_ENTITY_OPERSERVICE = "PERM_ENABLE_ENTITY_OPERSERVICE";
    String ENTSAVE_PERMLOG = "ENTSAVE_PERMLOG";
    String CANSAVEPERMADMGROUPIDSET_USETHREADCACHE = "canSavePermAdmGroupIdSet_useThreadCache";
    String NEED_CLEARALLCACHE = "NEED_CLEARALLCACHE";
    String ALREADY_CHECKBUSIPARAM = "ALREADY_CHECKBUSIPARAM";
    String NEED_EXECUTE_PERM_VALIDATOR = "NEED_EXECUTE_PERM_VALIDATOR";
    String DO_DELEXCESSDATA = "DO_DELEXCESSDATA";

    // 容器 start
    String PERM_ADMIN_EDIT = "perm_admin_edit";

    /** 表单 start */
    String PERM_ADMINSCHEME = "perm_adminscheme";
    /**
     * A String, so matching needs equals against "10"; an Integer 10 never equals it.
     */
    String ADMINTYPE_SUPERADMIN = "10";
    /** 表单 end */

    String DATA_HASLOADED = "DATA_LOADED";
    // 容器 end

    // 权限管理域 start
    String PERM_ADMINDOMAIN = "perm_admindomain";
    /**
     * Fixed root node key, matched as exact text, including case and hyphens.
     */
    String ROOT_NODE = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    // 权限管理域 end

    // 权限管理组 start
    String PERM_ADMINGROUP = "perm_admingroup";
    /**
     * Admin group forms, all starting with perm_admingroup.
     */
    String PERM_ADMINGROUPFUNPERM = "perm_admingroupfunperm";
    String PERM_ADMINGROUPBIZUNIT = "perm_admingroupbizunit";
    String PERM_ADMINGROUPORG = "perm_admingrouporg";
    String PERM_ADMINGROUPADDUSER = "perm_admingroupadduser";
    String PERM_ADMINGROUPAPP = "perm_admingroupapp";
    // 权限管理组 end

    // 用户所属管理组 start
    String PERM_USERADMINGROUP = "perm_useradmingroup";
    // 用户所属管理组 end

    // 权限档案规则 start
    String PERM_ROLE = "perm_role";
    /**
     * Role forms; perm_roleperm and perm_rolefuncperm are separate identifiers.
     */
    String PERM_ROLEPERM = "perm_roleperm";
    String PERM_ROLEFUNCPERM = "perm_rolefuncperm";

    // 群组标准 start
    String PERM_USERGROUPSTANDARD = "perm_usergroupstandard";
    /**
     * User group form id, without the perm_ prefix.
     */
    String BOS_USRGRP = "bos_usrgrp";
    // 群组标准 end

    String PERM_USRGRPSYNC_RULE = "perm_usrgrpsync_rule";
    /**
     * User group role forms, each paired with a _layout variant.
     */
    String PERM_USRGRPROLE = "perm_usrgrprole";
    String PERM_USRGRPROLE_LAYOUT = "perm_usrgrprole_layout";
    String PERM_USRGRPBUSIROLE = "perm_usrgrpbusirole";
    String PERM_USRGRPBUSIROLE_LAYOUT = "perm_usrgrpbusirole_layout";


    // 人员体系同步 start
    String FORM_BOS_USER = "bos_user";
    // 人员体系同步 end
    // 权限档案规则 end

    // 权限控制类型和动态对象类型 start
    String PERM_CTRLTYPE = "perm_ctrltype";
    /**
     * Control types are named by form id; the no-type case uses "bos_objecttype" rather than null.
     */
    String CTRLTYPE_ORG = "bos_org";
    String CTRLTYPE_NULL = "bos_objecttype";
    // 权限控制类型和动态对象类型 end

    String FORM_PERM_ADD_AUTH_SCOPE = "perm_add_auth_scope";
    /**
     * Callback and page-cache keys; they only match where the same string is used on both sides.
     */
    String CLOSECALLBACK_ADDAUTHSCOPE = "closeCallBack_addAuthScope";

    String FORM_PERM_ROLERIGHTOVERVIEW = "perm_rolerightoverview";
    String FORM_PERM_ROLEBATCHASSIGNOBJ = "perm_rolebatchassignobj";
    String FORM_PERM_CLOUDAPPENTFORM = "perm_cloudappentform";
    /**
     * Custom parameter names passed when a form is shown, read back under the same names.
     */
    String SHOWFORMCUSTOMPARAM_EXISTCTRLTYPES = "showFormCustomParam_existCtrlTypes";
    String SHOWFORMCUSTOMPARAM_CTRLTYPERANGE = "showFormCustomParam_ctrlTypeRange";
    String DELDIMTAB_CALLBACK = "deldimtab_callback";
    String SAVE_CALLBACK = "save_callback";
    String DEL_CALLBACK = "del_callback";
    String PGCACHE_DIMTABKEYS = "pgcache_dimtabkeys";
    String PGCACHE_CURRENTTABKEY = "pgcache_currenttabkey";
    /**
     * Prefix with a trailing underscore, to be joined with a suffix into a full compare type key.
     */
    String MYHASRIGHT_DR_CUSCOMPARETYPE_PREFIX = "perm_myhasright_";

    // 不显示的特殊字段类型
    Set<String> HIDE_CONTROL_FIELDTYPE_SET = Sets.newHashSet("kd.bos.metadata.entity.PublicParameterEntity",
            "kd.bos.metadata.entity.commonfield.FormulaField", "kd.bos.metadata.entity.businessfield.PrintCountField",
            "kd.bos.metadata.entity.businessfield.GroupField", "kd.bos.metadata.entity.businessfield.FlexField",
            "kd.bos.metadata.entity.JsonSubEntryEntity", "kd.bos.metadata.entity.commonfield.MuliLangTextField",
            "kd.bos.metadata.entity.businessfield.BillNoField", "kd.bos.metadata.entity.commonfield.IconField",
            "kd.bos.metadata.entity.commonfield.TextAreaField",
            "kd.bos.metadata.entity.businessfield.MasterIdField",
            "kd.bos.metadata.entity.EntryEntity", "kd.bos.metadata.entity.TreeSubEntryEntity",
            "kd.bos.metadata.entity.TreeEntryEntity", "kd.bos.metadata.entity.commonfield.AttachmentField",
            "kd.bos.metadata.entity.MainEntity", "kd.bos.metadata.entity.rule.TakeBasePropertyAction",
            "kd.bos.metadata.entity.rule.ClearValueAction", "kd.bos.metadata.form.rule.FormRule",
            "kd.bos.metadata.entity.rule.SetEqutionAction",
            "kd.bos.metadata.entity.EntityMetadata", "kd.bos.metadata.entity.commonfield.ComboField",
            "kd.bos.metadata.entity.commonfield.MulComboField", "kd.bos.metadata.entity.businessfield.AddressField",
            "kd.bos.metadata.entity.commonfield.RadioGroupField", "kd.bos.metadata.entity.commonfield.RadioField",
            "kd.bos.metadata.entity.commonfield.StepperField", "kd.bos.metadata.entity.BillEntity",
            "kd.bos.metadata.entity.BaseEntity", "kd.bos.metadata.entity.commonfield.AdminDivisionField",
            "kd.bos.metadata.entity.SubEntryEntity", "kd.bos.metadata.entity.businessfield.ExchangeRateField",
            "kd.bos.metadata.entity.businessfield.UserAvatarField", "kd.bos.metadata.entity.commonfield.GeoPointField",
            "kd.bos.metadata.entity.commonfield.AttachmentCountField", "kd.bos.metadata.entity.rule.FormulaAction",
            "kd.bos.metadata.entity.rule.BizRule", "kd.bos.metadata.entity.rule.FillQtyAction",
            "kd.bos.metadata.entity.commonfield.CheckBoxField", "kd.bos.metadata.entity.commonfield.PictureField",
            "kd.bos.metadata.entity.ParameterEntity", "kd.bos.metadata.form.control.VectorAp");


    /**
     * Table name followed by flag keys whose values are camelCase.
     */
    String T_PERM_UPGRADEDETAIL = "t_perm_upgradedetail";
    String PERMUPGRADEPREPROCESS = "permUpgradePreProcess";
    String NEEDAPPENDPERMLIST = "needAppendPermList";
    String JUSTPRESET3POWER = "justPreSet3Power";

    /**
     * Two form ids, one for design-time entity metadata and one for runtime entity objects.
     */
    String FORM_ENT_DESIGN = "bos_devpn_entitymeta";
    String FORM_ENT_RUNTIME = "bos_entityobject";
}
