/*
 * Seeds shared test data once per JVM: rows on the meta and permission routes, registered entity
 * and form metadata, designer metadata saved for pur_order, and stored objects that the runtime
 * and design lookups read. load is synchronized, so each test class can call it from @BeforeAll
 * and only the first call seeds; values, ls, obj and save shorten reading DataSets and building
 * objects.
 */
package kd.bos.permission.cache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The host's part for the tests, stored once per JVM: entity designs E1 (pur_order, with extension E1X
 * and direct child E5, whose child is E6), E2 (bd_material), a report E3 (with an unnamed extension E3X) and a template
 * E4; apps APP1 (with
 * extension APP1X), APP2 and the all-user app APPU; the metadata and stored objects that go with them.
 */
public final class Fixture {

    /**
     * Public so tests can check that the very instance registered for pur_order comes back.
     */
    public static final PermissionControlType PUR_ORDER_CONTROL = new PermissionControlType();

    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before seeding, so a call after a failed load returns at once rather than inserting
        // duplicate rows.
        loaded = true;
        DB.execute(DBRoute.permission, "runscript from 'classpath:permission-schema.sql'");
        // Each row starts with id, number, master id, parent id and model type. E4 alone has '1'
        // in the next column and is the template the design lookups drop. E1X and E3X have '1' in
        // the column after that and name E1 and E3 as master. E5 and E6 have parents but empty
        // master ids, so they are children, not extensions.
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign values"
                + " ('E1', 'pur_order', '', '', 'BillFormModel', '0', '0', 'E1', null),"
                + " ('E1X', 'pur_order_ext', 'E1', 'E1', 'BillFormModel', '0', '1', 'E1,E1X', null),"
                + " ('E2', 'bd_material', null, null, 'BaseFormModel', '0', '0', 'E2', null),"
                + " ('E3', 'pur_rpt', '', '', 'ReportQueryListModel', '0', '0', 'E3', null),"
                + " ('E3X', 'pur_rpt_ext', 'E3', 'E3', 'ReportQueryListModel', '0', '1', 'E3,E3X', null),"
                + " ('E4', 'tpl_bill', '', '', 'BillFormModel', '1', '0', 'E4', null),"
                + " ('E5', 'pur_order_child', '', 'E1', 'BillFormModel', '0', '0', 'E1,E5', null),"
                + " ('E6', 'pur_order_grandchild', '', 'E5', 'BillFormModel', '0', '0', 'E1,E5,E6', null)");
        // E5, E3X and E4 get no design name, so lookups fall back to the number, as the tests show
        // for pur_order_child and tpl_bill.
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign_l values ('E1', 'zh_CN', '采购订单设计'),"
                + " ('E1X', 'zh_CN', '采购订单扩展'), ('E2', 'zh_CN', '物料设计'), ('E6', 'zh_CN', '孙实体设计'), ('E3', 'zh_CN', '报表设计')");
        // pur_order_mob is a second form on E1, and dyn_form has no entity id; the form-to-entity
        // lookup maps the first to pur_order and the second to itself.
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign values ('pur_order', 'E1', 'BillFormModel'),"
                + " ('bd_material', 'E2', 'BaseFormModel'), ('pur_order_child', 'E5', 'BillFormModel'),"
                + " ('pur_order_mob', 'E1', 'BillFormModel'), ('dyn_form', null, 'DynamicFormModel')");
        DB.execute(DBRoute.meta, "insert into t_meta_mainentityinfo values ('pur_order', 'E1', 'APP1X'),"
                + " ('bd_material', 'E2', 'APP2'), ('pur_order_child', 'E5', 'APP1')");
        // pur_order_child's only name is an empty zh_CN one, and bd_material has no en_US name;
        // the tests rely on both for the name fallbacks.
        DB.execute(DBRoute.meta, "insert into t_meta_mainentityinfo_l values ('pur_order', 'zh_CN', '采购订单'),"
                + " ('pur_order', 'en_US', 'Purchase order'), ('bd_material', 'zh_CN', '物料'),"
                + " ('pur_order_child', 'zh_CN', '')");
        // APP1, APP2 and APPU are originals with an empty, a single-space and a null master id;
        // APP1X and APPUX are extensions.
        DB.execute(DBRoute.meta, "insert into t_meta_bizapp values ('APP1', ''), ('APP1X', 'APP1'), ('APP2', ' '),"
                + " ('APPU', null), ('APPUX', 'APPU')");
        DB.execute(DBRoute.meta, "insert into t_meta_bizunitrelform values ('APP1X', 'E1X'), ('APP2', 'E2'),"
                + " ('APPU', 'E2'), ('APPU', 'E5'), ('APP2', 'E6'), ('APP2', 'E3'), ('APP2', 'E4')");
        DB.execute(DBRoute.permission, "insert into t_perm_bizobjapp values ('APP1', 'pur_order'), ('APPU', 'pur_order'),"
                + " ('APPUX', 'bd_material')");
        DB.execute(DBRoute.permission, "insert into t_perm_alluserappent values ('APPU', 'bd_material')");
        // Only E1, E2 and E5 get function permissions, so E3, E4 and E6 drop out of the
        // app-of-entity map.
        DB.execute(DBRoute.permission, "insert into t_perm_functionperm values ('F1', 'E1', 'P1'), ('F2', 'E2', 'P1'),"
                + " ('F3', 'E5', 'P2')");

        // bd_material's id is a text field, not a long one, so primary key values for it are left
        // as given.
        MainEntityType material = new MainEntityType("bd_material", List.of(new FieldProp("id", ls("编码")),
                new FieldProp("name", ls("名称"))));
        // The app number app2num, mapped to APP2 on the next line, is how bd_material_f7 resolves
        // to APP2.
        EntityMetadataCache.register(material, null, "app2num", null);
        AppMetadataCache.putAppInfo("app2num", new AppInfo("APP2"));
        // pur_order has a long id, a base-data supplier and an entry billentry with base-data
        // material and qty; its operation types mix case, and two operations share type save.
        EntityMetadataCache.register(new MainEntityType("pur_order", List.of(new LongProp("id", ls("主键")),
                        new FieldProp("billno", ls("单据编号")), new BasedataProp("supplier", ls("供应商"))),
                new EntryType("billentry", new BasedataProp("material", ls("物料")), new FieldProp("qty", ls("数量")))),
                List.of(op("save", "save", "保存", "Save"), op("view", "View", "查看", "View"),
                        op("new", "new", "新增", "New"), op("save2", "save", "暂存", "Hold"),
                        op("push", "push", "下推", "Push"), op("modify", "MODIFY", "修改", "Modify")),
                null, PUR_ORDER_CONTROL);
        // A query entity over billno joined to bd_material, so "bd_material.name" resolves through
        // it.
        EntityMetadataCache.register(new QueryEntityType("pur_query", List.of(new FieldProp("billno", ls("单号"))),
                material), null, null, null);
        EntityMetadataCache.register(new MainEntityType("bos_billtpl", List.of()),
                List.of(op("submit", "submit", "提交", "Submit")), null, null);
        FormMetadataCache.putFormConfig("pur_order", new FormConfig("pur_order", ls("采购订单")));
        // This config points at pur_order with its own caption, yet the runtime name lookup for
        // pur_order_mob returns pur_order's name.
        FormMetadataCache.putFormConfig("pur_order_mob", new FormConfig("pur_order", ls("移动采购订单")));
        FormMetadataCache.putFormConfig("bos_billtpl", new FormConfig("bos_billtpl", ls("单据模板")));

        // In pur_order's designer metadata, billno is a TextField, supplier a BasedataField,
        // remark a TextAreaField, and the entry holds a BasedataField material. Only the TextField
        // and BasedataField keys appear in the item-class grouping.
        EntityMetadata meta = new EntityMetadata();
        Entity<Object, Object> main = new Entity<>();
        EntryEntity entry = new EntryEntity();
        main.getItems().addAll(List.of(item(new TextField(), "billno"), item(new BasedataField(), "supplier"),
                item(new TextAreaField(), "remark"), item(entry, "billentry")));
        entry.getItems().add(item(new BasedataField(), "material"));
        meta.getEntitys().addAll(List.of(main, entry));
        MetadataDao.save("M1", "pur_order", meta);

        // pur_order_old shares the name 采购订单 with pur_order, so a lookup by name returns both.
        for (String[] ent : new String[][]{{"pur_order", "采购订单"}, {"bd_material", "物料"}, {"pur_order_old", "采购订单"}}) {
            save("bos_entityobject", obj(ent[0]).set("number", ent[0]).set("name", ls(ent[1])));
        }
        save("bos_entityobject_cache", obj("pur_order").set("name", ls("采购订单")));
        // Only this form has a basedatafield, so it alone appears in the form-to-entity-number
        // map, as bd_material_f7 to bd_material.
        save("bos_formmeta", obj("F_MAT").set("number", "bd_material_f7").set("basedatafield", obj("bd_material")
                .set("number", "bd_material")));
        save("bos_formmeta", obj("F_DYN").set("number", "dyn_form"));
        // The three function permission objects give pur_order P_VIEW and P_SAVE and give
        // bd_material P_VIEW.
        save("perm_functionperm", obj("FP1").set("entitytype", obj("pur_order")).set("permitem", obj("P_VIEW")));
        save("perm_functionperm", obj("FP2").set("entitytype", obj("pur_order")).set("permitem", obj("P_SAVE")));
        save("perm_functionperm", obj("FP3").set("entitytype", obj("bd_material")).set("permitem", obj("P_VIEW")));
        save("bos_devpn_entitymeta", design("E1", "pur_order", "采购订单", "0", "BillFormModel"));
        save("bos_devpn_entitymeta", design("E2", "bd_material", "物料", "0", "BaseFormModel"));
        save("bos_devpn_entitymeta", design("E4", "tpl_bill", "采购模板", "1", "BillFormModel"));
    }

    /** The named fields of every row, joined by '/'; the data set is closed. */
    public static Set<String> values(DataSet ds, String... fields) {
        // A set, so row order does not matter and duplicate rows collapse.
        Set<String> rows = new HashSet<>();
        // try-with-resources closes ds even when reading fails; a test relies on a closed set
        // throwing.
        try (ds) {
            while (ds.hasNext()) {
                Row row = ds.next();
                rows.add(Arrays.stream(fields).map(row::getString).collect(Collectors.joining("/")));
            }
        }
        return rows;
    }

    public static LocaleString ls(String zhCN) {
        return new LocaleString(zhCN);
    }

    public static DynamicObject obj(Object id) {
        return new DynamicObject().set("id", id);
    }

    public static void save(String entityName, DynamicObject obj) {
        BusinessDataServiceHelper.save(entityName, obj);
    }

    private static Map<String, Object> op(String key, String type, String zhCN, String enUS) {
        return Map.of("key", key, "type", type, "name", Map.of("zh_CN", zhCN, "en_US", enUS));
    }

    private static EntityItem<?> item(EntityItem<?> item, String key) {
        item.setKey(key);
        return item;
    }

    private static DynamicObject design(String id, String number, String name, String isTemplate, String modelType) {
        return obj(id).set("number", number).set("name", ls(name)).set("istemplate", isTemplate)
                .set("modeltype", modelType).set("type", "0");
    }
}
