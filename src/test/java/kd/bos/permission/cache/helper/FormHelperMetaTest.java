/*
 * Checks FormHelper lookups over registered metadata, form configs, saved designer metadata and
 * stored objects. One test registers late_bill in the shared EntityMetadataCache mid-run, so that
 * entity stays registered for later tests in the same JVM.
 */
package kd.bos.permission.cache.helper;

import static kd.bos.permission.cache.Fixture.ls;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.property.FieldProp;
import kd.bos.permission.cache.Fixture;
import kd.bos.permission.model.perm.Entity;

/** FormHelper's jobs over metadata and stored objects. */
class FormHelperMetaTest {

    @BeforeAll
    static void load() {
        Fixture.load();
    }

    @Test
    void fieldNamesOfRootAndJoinedEntities() {
        Map<String, Object> fields = FormHelper.getAllFields("pur_query");
        assertEquals("单号", FormHelper.getFiledName("billno", fields));
        // A dotted key reaches the field of the joined bd_material.
        assertEquals("名称", FormHelper.getFiledName("bd_material.name", fields));
        // An unknown key, plain or dotted, gives "".
        assertEquals("", FormHelper.getFiledName("nope", fields));
        assertEquals("", FormHelper.getFiledName("bd_material.nope", fields));
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>();
        // hasLoadMap caches each entity's fields; an entity with no metadata is stored as an empty
        // map.
        assertEquals("", FormHelper.getEntityFieldName(hasLoadMap, "late_bill", "billno"));
        assertEquals(Map.of(), hasLoadMap.get("late_bill"));
        EntityMetadataCache.register(new MainEntityType("late_bill", List.of(new FieldProp("billno", ls("迟单号")))),
                null, null, null);
        // After registration the same hasLoadMap still yields the name, so the cached empty map
        // does not hide the new entity.
        assertEquals("迟单号", FormHelper.getEntityFieldName(hasLoadMap, "late_bill", "billno"));
    }

    @Test
    void entryFieldsArePrefixedWithTheirEntry() {
        // Entry fields carry their entry name as a prefix, as in "billentry.material".
        assertEquals(Map.of("id", "主键", "billno", "单据编号", "supplier", "供应商", "billentry.material", "物料",
                "billentry.qty", "数量"), FormHelper.getAllFieldsMultiEnt("pur_order"));
        Map<String, Map<String, Object>> hasLoadMap = new HashMap<>();
        assertEquals("物料", FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, "pur_order", "billentry.material"));
        // A bare entry field key or an unknown entity gives the text "null", unlike the "" of
        // getEntityFieldName.
        assertEquals("null", FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, "pur_order", "material"));
        assertEquals("null", FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, "no_such_entity", "billno"));
    }

    @Test
    void formAndRuntimeNames() {
        assertEquals("采购订单", FormHelper.getFormName("pur_order"));
        // An empty number and an unknown one each get their own fixed text.
        assertEquals("空表单", FormHelper.getFormName(""));
        assertEquals("表单名不存在", FormHelper.getFormName("no_such_form"));
        // The name comes from pur_order, not from the mobile form's caption 移动采购订单.
        assertEquals("采购订单", FormHelper.getRuntimeFormName("pur_order_mob"));
        // An unknown form falls back to its own number.
        assertEquals("no_such_form", FormHelper.getRuntimeFormName("no_such_form"));
        // Every bos_entityobject object, by number.
        assertEquals(Map.of("pur_order", "采购订单", "bd_material", "物料", "pur_order_old", "采购订单"),
                FormHelper.getAllEntNumAndNameRuntimeMap());
    }

    @Test
    void primaryKeysTakeTheKeyType() {
        // pur_order's id is a long, so both the text "123" and the integer 45 become Long values.
        assertEquals(Set.of(123L, 45L), FormHelper.getEntPriKeyV("pur_order", new HashSet<>(List.of("123", 45))));
        Set<Object> text = new HashSet<>(List.of("abc"));
        // Text that is not a number comes back as the same set instance.
        assertSame(text, FormHelper.getEntPriKeyV("pur_order", text));
        Set<Object> textKey = new HashSet<>(List.of("123"));
        // bd_material's text key returns the given set itself.
        assertSame(textKey, FormHelper.getEntPriKeyV("bd_material", textKey));
    }

    @Test
    void baseDataFieldsAndEntryQualifiedKeys() {
        assertTrue(FormHelper.isBaseData("pur_order", "supplier"));
        // A base-data field inside the entry counts too.
        assertTrue(FormHelper.isBaseData("pur_order", "material"));
        assertFalse(FormHelper.isBaseData("pur_order", "billno"));
        // An unknown field or entity gives false.
        assertFalse(FormHelper.isBaseData("pur_order", "nope"));
        assertFalse(FormHelper.isBaseData("no_such_entity", "supplier"));
        // Entry fields gain the entry prefix; main-entity fields keep their key.
        assertEquals("billentry.material", FormHelper.getFLFieldKey("pur_order", "material"));
        assertEquals("billno", FormHelper.getFLFieldKey("pur_order", "billno"));
    }

    @Test
    void fieldsGroupedByItemClass() {
        // Fields are grouped by designer item class name; remark's TextAreaField and the entry
        // itself are absent.
        assertEquals(Map.of("pur_order", Map.of("kd.bos.metadata.entity.commonfield.TextField", Set.of("billno"),
                        "kd.bos.metadata.entity.businessfield.BasedataField", Set.of("supplier", "material"))),
                FormHelper.getEntityItemClassFieldMap(Set.of("pur_order")));
        // A number with no metadata gets an empty map, and the numbers after it are still read.
        Map<String, Map<String, Set<String>>> both =
                FormHelper.getEntityItemClassFieldMap(new LinkedHashSet<>(List.of("no_such_entity", "pur_order")));
        assertEquals(Map.of(), both.get("no_such_entity"));
        assertEquals(Set.of("billno"), both.get("pur_order").get("kd.bos.metadata.entity.commonfield.TextField"));
        // Null gives an empty map.
        assertEquals(Map.of(), FormHelper.getEntityItemClassFieldMap(null));
    }

    @Test
    void entitiesByIdNumberOrName() {
        assertEquals(Set.of("pur_order"), numbers(FormHelper.getEntMap(Set.of("pur_order"), "id"), "pur_order"));
        assertEquals(Set.of("bd_material"), numbers(FormHelper.getEntMap(Set.of("bd_material"), "number"), "bd_material"));
        // By name, the key is the name and the value holds every entity with it.
        Map<String, Set<Entity>> byName = FormHelper.getEntMap(Set.of("采购订单"), "name");
        assertEquals(Set.of("采购订单"), byName.keySet());
        // pur_order_old shares the name, so both come back.
        assertEquals(Set.of("pur_order", "pur_order_old"), numbers(byName, "采购订单"));
    }

    private static Set<String> numbers(Map<String, Set<Entity>> map, String key) {
        return map.get(key).stream().map(Entity::getEntityNumber).collect(Collectors.toSet());
    }

    @Test
    void permissionControlTypeOrCachedPlaceholder() {
        // The instance registered in Fixture comes back.
        assertSame(Fixture.PUR_ORDER_CONTROL, FormHelper.getPermissionControlType("pur_order"));
        PermissionControlType placeholder = FormHelper.getPermissionControlType("no_such_entity");
        assertNotNull(placeholder);
        assertNotSame(Fixture.PUR_ORDER_CONTROL, placeholder);
        // The placeholder for an unknown entity is cached: a second call returns the same
        // instance.
        assertSame(placeholder, FormHelper.getPermissionControlType("no_such_entity"));
    }

    @Test
    void permissionItemsOfEntities() {
        // Permission items come from the stored perm_functionperm objects; null reads all
        // entities.
        assertEquals(Map.of("pur_order", Set.of("P_VIEW", "P_SAVE")), FormHelper.getEntPermItemIdSetMap(Set.of("pur_order")));
        assertEquals(Map.of("pur_order", Set.of("P_VIEW", "P_SAVE"), "bd_material", Set.of("P_VIEW")),
                FormHelper.getEntPermItemIdSetMap(null));
    }

    @Test
    void searchEntitiesAtDesignAndRunTime() {
        // The arguments are search text, a show-number flag, a search-by-name flag, a template
        // flag, model types, model types to exclude and entity numbers; with the number flag on,
        // "pur" matches pur_order by number.
        assertEquals(Set.of("pur_order"), designNums("pur", true, false, null, null, null, null));
        // Searching by name only, "pur" matches no name.
        assertEquals(Set.of(), designNums("pur", false, true, null, null, null, null));
        // "采购" matches the names 采购订单 and 采购模板.
        assertEquals(Set.of("pur_order", "tpl_bill"), designNums("采购", false, true, null, null, null, null));
        // Template flag "0" drops the template tpl_bill.
        assertEquals(Set.of("pur_order"), designNums("采购", false, true, "0", null, null, null));
        // Only designs of the given model type.
        assertEquals(Set.of("bd_material"), designNums(null, false, false, null, Set.of("BaseFormModel"), null, null));
        // Excluding BaseFormModel within tpl_bill and bd_material leaves tpl_bill.
        assertEquals(Set.of("tpl_bill"), designNums(null, false, false, null, null, Set.of("BaseFormModel"),
                Set.of("tpl_bill", "bd_material")));

        // At run time "采购" matches both objects named 采购订单.
        assertEquals(Map.of("pur_order", "采购订单", "pur_order_old", "采购订单"),
                FormHelper.getEntNumNameMapOfRuntime("采购", false, null));
        assertEquals(Map.of("bd_material", "物料"), FormHelper.getEntNumNameMapOfRuntime("bd_", true, null));
        // With the number flag off, a number fragment matches nothing.
        assertEquals(Map.of(), FormHelper.getEntNumNameMapOfRuntime("bd_", false, null));
        // A data set from getEntDsOfRuntime is read instead of a fresh query and is closed
        // afterwards, so hasNext then throws.
        DataSet given = FormHelper.getEntDsOfRuntime("物料", false);
        assertEquals(Map.of("bd_material", "物料"), FormHelper.getEntNumNameMapOfRuntime(null, false, given));
        assertThrows(IllegalStateException.class, given::hasNext);
    }

    private static Set<String> designNums(String searchText, boolean isShowNum, boolean canSearchByName,
                                          String isTemplate, Set<String> modelTypes, Set<String> modelTypesNotIn,
                                          Set<String> entNums) {
        return Fixture.values(FormHelper.getEntDsOfDesign(searchText, isShowNum, canSearchByName, isTemplate,
                modelTypes, modelTypesNotIn, "0", entNums), "designEntNum");
    }
}
