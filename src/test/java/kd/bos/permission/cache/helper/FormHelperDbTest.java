/*
 * Checks FormHelper's database-backed lookups, such as extension-to-original maps, names, apps,
 * design info and inheritance, against the rows Fixture.load seeds.
 */
package kd.bos.permission.cache.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.permission.cache.Fixture;
import kd.bos.permission.model.perm.Entity;

/** FormHelper's jobs over the database, on the rows of Fixture. */
class FormHelperDbTest {

    @BeforeAll
    static void load() {
        // load seeds only once, so this class and FormHelperMetaTest can both call it.
        Fixture.load();
    }

    @Test
    void extensionsMapToTheirOriginals() {
        // E1's empty master id and E2's null one make them originals; E1X names E1.
        assertEquals(Map.of("E1", "E1", "E1X", "E1", "E2", "E2"),
                FormHelper.getExtEntIdAndOriEntIdMap(Set.of("E1", "E1X", "E2")));
        Map<String, String> oriNums = FormHelper.getExtEntIdAndOriEntNumMap();
        assertEquals("pur_order", oriNums.get("E1X"));
        assertEquals("bd_material", oriNums.get("E2"));
        // One entry per design row in Fixture: E1 to E6 plus E1X and E3X.
        assertEquals(8, oriNums.size());
    }

    @Test
    void entityNamesFallBackFromLanguageToZhCnToNoName() {
        // pur_order has an en_US name, bd_material falls back to its zh_CN one, and
        // pur_order_child's empty name becomes "noName".
        assertEquals(Map.of("pur_order", "Purchase order", "bd_material", "物料", "pur_order_child", "noName"),
                FormHelper.getEntityNameMap(List.of("pur_order", "bd_material", "pur_order_child"), "en_US"));
        // With a null list every entity is named: pur_order_grandchild, which has no main-entity
        // row, takes its design name, and pur_order_child's empty zh_CN name yields its number.
        assertEquals(Map.of("pur_order", "采购订单", "bd_material", "物料", "pur_order_child", "pur_order_child",
                "pur_order_grandchild", "孙实体设计"), FormHelper.getEntityNameMap(null, "zh_CN"));
    }

    @Test
    void appsOfEntitiesWithFunctionPermissions() {
        // APPU and its extension APPUX are every user's apps: only bd_material is listed, and for APPU alone,
        // so APPU's pur_order and pur_order_child and APPUX's bd_material are dropped; E6, E3 and E4 have no
        // function permission.
        assertEquals(Map.of("E1", Set.of("APP1"), "E2", Set.of("APP2", "APPU")), FormHelper.getEntAppMap());
    }

    @Test
    void designInfoLeavesOutTemplatesAndReports() {
        // The extensions E1X and E3X, the report E3 and the template E4 are left out.
        Map<String, Map<String, Object>> byId = FormHelper.getEntDesignInfo(new HashMap<>());
        assertEquals(Set.of("E1", "E2", "E5", "E6"), byId.keySet());
        assertEquals(Map.of("id", "E1", "number", "pur_order", "name", "采购订单", "modeltype", "BillFormModel"),
                byId.get("E1"));
        // A null map works here as the empty one does above.
        Map<String, Map<String, Object>> byNumber = FormHelper.getEntDesignInfoWithNumKey(null);
        assertEquals(Set.of("pur_order", "bd_material", "pur_order_child", "pur_order_grandchild"), byNumber.keySet());
        assertEquals("BaseFormModel", byNumber.get("bd_material").get("modeltype"));
    }

    @Test
    void appOfEachForm() {
        // bd_material_f7 resolves through its base-data entity, whose app number the registry knows;
        // pur_order falls back to t_meta_mainentityinfo, whose extension app APP1X maps to APP1.
        assertEquals(Map.of("pur_order", "APP1", "bd_material", "APP2"),
                FormHelper.getAppIdByFormNum(List.of("pur_order", "bd_material_f7", "pur_order")));
        Map<String, String> formEntityNumMap = new HashMap<>();
        Map<String, Object> paraMap = new HashMap<>();
        // entityNumList holds the forms to resolve; the map under perm_formEntityNumMap is filled
        // with each form's entity number as a side output.
        paraMap.put("entityNumList", List.of("bd_material_f7", "pur_order_child"));
        paraMap.put("perm_formEntityNumMap", formEntityNumMap);
        // Keys are entity numbers, so bd_material_f7 shows up as bd_material.
        assertEquals(Map.of("bd_material", "APP2", "pur_order_child", "APP1"), FormHelper.getAppIdByFormNum(paraMap));
        assertEquals("bd_material", formEntityNumMap.get("bd_material_f7"));
        assertTrue(formEntityNumMap.containsKey("pur_order_child"));
        // No entityNumList gives an empty map.
        assertEquals(Map.of(), FormHelper.getAppIdByFormNum(new HashMap<>()));

        assertEquals(Map.of("pur_order", "APP1"),
                FormHelper.getAppIdByFormNumPri(new HashMap<>(Map.of("needMoreQueryEntNumSet", Set.of("pur_order")))));
        // Only the stored form with a basedatafield appears; dyn_form's object has none.
        assertEquals(Map.of("bd_material_f7", "bd_material"), FormHelper.getFormEntNumMap(null));
        assertEquals(Map.of("pur_order_mob", "pur_order", "dyn_form", "dyn_form"),
                FormHelper.getEntityNumByFormNum(List.of("pur_order_mob", "dyn_form")));
    }

    @Test
    void originalEntitiesWithRuntimeDesignOrNumberNames() {
        // E3's unnamed extension E3X sorts after it and leaves its design name alone
        assertEquals(Set.of("E1/pur_order/采购订单", "E2/bd_material/物料", "E3/pur_rpt/报表设计", "E4/tpl_bill/tpl_bill",
                        "E5/pur_order_child/pur_order_child", "E6/pur_order_grandchild/孙实体设计"),
                Fixture.values(FormHelper.getEntOriDS(null), "oriEntId", "oriEntNum", "entName"));
        // paramEntNumSet narrows the rows to the given numbers.
        assertEquals(Set.of("E3/pur_rpt/报表设计", "E2/bd_material/物料"), Fixture.values(FormHelper.getEntOriDS(
                Map.of("paramEntNumSet", Set.of("pur_rpt", "bd_material"))), "oriEntId", "oriEntNum", "entName"));
        Map<String, Entity> entities = FormHelper.getEntNumEntMap(Map.of("paramEntNumSet", Set.of("pur_order")));
        assertEquals(Set.of("pur_order"), entities.keySet());
        assertEquals("E1", entities.get("pur_order").getEntityId());
        assertEquals("采购订单", entities.get("pur_order").getEntityName());
        Set<String> idOri = Fixture.values(FormHelper.getFormIdOriMapDataSet(null), "entId", "oriEntId");
        // containsAll, since the data set holds more pairs than these.
        assertTrue(idOri.containsAll(Set.of("E1X/E1", "E1/E1", "E2/E2")));
        // entNumNotInSet removes the extension pur_order_ext.
        assertFalse(Fixture.values(FormHelper.getFormIdOriMapDataSet(Map.of("entNumNotInSet", Set.of("pur_order_ext"))),
                "entId", "oriEntId").contains("E1X/E1"));
    }

    @Test
    void appsWithTheirEntitiesFromBizUnitsAndPublishing() {
        // E3 and E4, though linked to APP2, never appear; APPU/E1 and APPUX/E2 come from the
        // publish rows.
        Set<String> expected = Set.of("APP1/E1/采购订单", "APP2/E2/物料", "APPU/E2/物料", "APPU/E5/pur_order_child",
                "APP2/E6/孙实体设计", "APPU/E1/采购订单", "APPUX/E2/物料");
        Map<String, Object> paraMap = new HashMap<>();
        assertEquals(expected, Fixture.values(FormHelper.getEntDataSet(paraMap), "oriAppId", "oriEntId", "entName"));
        // The same map serves a second call.
        assertEquals(expected, Fixture.values(FormHelper.getEntDataSet(paraMap), "oriAppId", "oriEntId", "entName"));
    }

    @Test
    void modelTypesOfForms() {
        assertEquals(Map.of("pur_order", "BillFormModel", "bd_material", "BaseFormModel"),
                FormHelper.getEntNumModelTypeMap(Set.of("pur_order", "bd_material")));
        // One each of the three model types in t_meta_formdesign.
        assertEquals(Set.of("BillFormModel", "BaseFormModel", "DynamicFormModel"), FormHelper.getDistinctModelTypeSet());
    }

    @Test
    void entityInfoAndInheritance() {
        Map<String, Entity> info = FormHelper.getEntityInfoMap(Set.of("pur_order", "pur_order_child"));
        // pur_order_child is not returned, and the name is the design name 采购订单设计, not the runtime
        // one.
        assertEquals(Set.of("pur_order"), info.keySet());
        assertEquals("采购订单设计", info.get("pur_order").getEntityName());
        // With true the entity itself is included beside its child and extension;
        // pur_order_grandchild is not, though its inherit path starts with E1.
        assertEquals(List.of("pur_order", "pur_order_child", "pur_order_ext"),
                FormHelper.getInheritedEntity("pur_order", true).stream().sorted().toList());
        assertEquals(Set.of("pur_order_child", "pur_order_ext"), new HashSet<>(FormHelper.getInheritedEntity("pur_order", false)));
        assertEquals(List.of(), FormHelper.getInheritedEntity("", true));
        assertEquals(Set.of("pur_order_child", "pur_order_grandchild"),
                FormHelper.getIgnoreRefEntNumSet(new String[]{"pur_order_child"}));
        assertEquals(Set.of(), FormHelper.getIgnoreRefEntNumSet(new String[0]));
        Set<String> oriNums = FormHelper.getAllOriAppNum();
        // Original numbers only: the extension pur_order_ext is excluded.
        assertTrue(oriNums.contains("pur_order") && !oriNums.contains("pur_order_ext"));
    }
}
