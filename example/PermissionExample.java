/*
 * Seeds the meta and permission tables with one bill entity and its extension design, an original
 * app with its extension, and one custom permission service. It then registers that entity's
 * metadata and form config and prints what several FormHelper, OperationHelper and
 * CustomPermServInfo lookups return. All seeding has to come first, because each lookup reads
 * these rows or registries.
 */
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.OperationHelper;
import kd.bos.permission.cache.model.CustomPermServInfo;

/**
 * The library's example: does the host's part on the platform stand-in, then calls a few helpers.
 */
public class PermissionExample {

    public static void main(String[] args) {
        // the host's part: the project's schema, a few rows, one entity's metadata
        DB.execute(DBRoute.permission, "runscript from 'classpath:permission-schema.sql'");
        // E1 has an empty master id and is the original design. E2 names E1 as master and parent,
        // and its inherit path is E1 then E2, so it is E1's extension and the first printed map
        // relates it back to E1.
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign (fid, fnumber, fmasterid, fparentid, fmodeltype, ftype, finheritpath)"
                + " values ('E1', 'demo_bill', '', '', 'BillFormModel', '0', 'E1'),"
                + " ('E2', 'demo_bill_ext', 'E1', 'E1', 'BillFormModel', '1', 'E1,E2')");
        DB.execute(DBRoute.meta, "insert into t_meta_entitydesign_l values ('E1', 'en_US', 'Demo bill design')");
        DB.execute(DBRoute.meta, "insert into t_meta_formdesign values ('demo_bill', 'E1', 'BillFormModel')");
        // The form's app is the extension APP1X; the bizapp rows below tie it to APP1, which is
        // the app the app-of-form lookup resolves to.
        DB.execute(DBRoute.meta, "insert into t_meta_mainentityinfo values ('demo_bill', 'E1', 'APP1X')");
        DB.execute(DBRoute.meta, "insert into t_meta_mainentityinfo_l values ('demo_bill', 'zh_CN', 'Demo bill (zh_CN)'),"
                + " ('demo_bill', 'en_US', 'Demo bill')");
        // APP1's empty master id marks it as an original, so AppHelper maps it to itself and maps
        // APP1X to APP1.
        DB.execute(DBRoute.meta, "insert into t_meta_bizapp values ('APP1', ''), ('APP1X', 'APP1')");
        DB.execute(DBRoute.permission, "insert into t_perm_bizobjapp values ('APP1', 'demo_bill')");
        DB.execute(DBRoute.permission, "insert into t_perm_custpermserv (fid, fservfactory, fservname, fisskip, fservappnum)"
                + " values (1, 'demo_factory', 'demoPermService', '1', 'demo_app')");
        // Registers demo_bill with an id field, a bill number field and three operations, each a
        // map of key, type and a zh_CN name; the operation lookup reads these.
        EntityMetadataCache.register(new MainEntityType("demo_bill", List.of(new LongProp("id", new LocaleString("ID")),
                new FieldProp("billno", new LocaleString("Bill no.")))), List.of(
                Map.of("key", "save", "type", "save", "name", Map.of("zh_CN", "Save")),
                Map.of("key", "view", "type", "view", "name", Map.of("zh_CN", "View")),
                Map.of("key", "new", "type", "new", "name", Map.of("zh_CN", "New"))), null, null);
        FormMetadataCache.putFormConfig("demo_bill", new FormConfig("demo_bill", new LocaleString("Demo bill")));

        System.out.println("extension to original entity ids: " + FormHelper.getExtEntIdAndOriEntIdMap(Set.of("E1", "E2")));
        System.out.println("entity names in en_US: " + FormHelper.getEntityNameMap(List.of("demo_bill"), "en_US"));
        System.out.println("app of each form: " + FormHelper.getAppIdByFormNum(List.of("demo_bill")));
        System.out.println("operations of demo_bill: " + OperationHelper.getOperationInfoMap("demo_bill"));
        System.out.println("custom permission service of APP1: "
                + SerializationUtils.toJsonString(CustomPermServInfo.getCustPermServInfo("APP1", null)));
    }
}
