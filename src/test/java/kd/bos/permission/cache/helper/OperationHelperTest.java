/*
 * Exercises OperationHelper on the data that Fixture.load() puts in place once for the class. The
 * first test reads a business object's operations as a list of rows and as code-to-name maps. The
 * second builds a permission result from an operation result. The language is switched to en_US
 * only inside a try whose finally restores zh_CN, because RequestContext.get() hands every test
 * the same context, and a failed assertion would otherwise leave later tests reading English
 * names.
 */
package kd.bos.permission.cache.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.permission.cache.Fixture;
import kd.bos.permission.model.PermResult;

/** OperationHelper's jobs: the operations of a business object, a permission result from an operation's result. */
class OperationHelperTest {

    @BeforeAll
    static void load() {
        Fixture.load();
    }

    @Test
    void operationsOfABusinessObject() {
        // pur_order_mob is a form of pur_order; "new" is a form-only type.
        assertEquals(Set.of("save", "view", "save2", "push", "modify"), OperationHelper.getOpInfoList("pur_order_mob")
                .stream().map(op -> op.get("operation_code")).collect(Collectors.toSet()));
        // Keys are matched exactly, so the expected codes keep their mixed case ("View",
        // "MODIFY"), and names come in zh_CN, the language in effect unless changed.
        assertEquals(Map.of("save", "暂存", "View", "查看", "push", "下推", "MODIFY", "修改"),
                OperationHelper.getOperationTypeInfoMap("pur_order"));
        // An empty id and, below, a null id must both give the one-entry submit map rather than an
        // empty map.
        assertEquals(Map.of("submit", "提交"), OperationHelper.getOperationInfoMap(""));
        assertEquals(Map.of("submit", "提交"), OperationHelper.getOperationTypeInfoMap(null));
        RequestContext.get().setLang(RequestContext.Lang.en_US);
        try {
            // The same code now yields its en_US name.
            assertEquals("Save", OperationHelper.getOperationInfoMap("pur_order").get("save"));
        } finally {
            RequestContext.get().setLang(RequestContext.Lang.zh_CN);
        }
    }

    @Test
    void permissionResultFromOperationResult() {
        // A null operation result must count as a success that carries the message "opResult is
        // null".
        PermResult nullResult = OperationHelper.returnPermResultByOpResult(null);
        assertTrue(nullResult.isSuccess());
        assertEquals("opResult is null", nullResult.getMsg());
        assertTrue(OperationHelper.returnPermResultByOpResult(new OperationResult(true, "done", null, null)).isSuccess());

        // Expected message, traced: "failed " from the result message, then "e1 " and "null " from
        // the operation errors, where the null entry adds nothing and a null message adds the text
        // "null ". Then "v1 " from validation, where the null ValidateResult, the null info and
        // the ValidateResult with no list add nothing.
        List<OperateErrorInfo> opErrors = Arrays.asList(new OperateErrorInfo("e1"), null, new OperateErrorInfo(null));
        ValidateResultCollection validation = new ValidateResultCollection(Arrays.asList(null,
                new ValidateResult(Arrays.asList(new OperateErrorInfo("v1"), null)), new ValidateResult(null)));
        PermResult failed = OperationHelper.returnPermResultByOpResult(
                new OperationResult(false, "failed", opErrors, validation));
        assertFalse(failed.isSuccess());
        assertEquals("failed e1 null v1 ", failed.getMsg());

        // A null message with no errors must give "" and not "null".
        PermResult bare = OperationHelper.returnPermResultByOpResult(new OperationResult(false, null, null, null));
        assertFalse(bare.isSuccess());
        assertEquals("", bare.getMsg());
        // An empty message adds no leading space, so only the two error parts remain.
        assertEquals("e1 null ", OperationHelper.returnPermResultByOpResult(new OperationResult(false, "", opErrors,
                new ValidateResultCollection(List.of()))).getMsg());
    }
}
