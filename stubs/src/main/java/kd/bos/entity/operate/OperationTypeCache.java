// Stand-in for the host platform: knows which operation types act on stored data.
package kd.bos.entity.operate;

import java.util.Set;

public class OperationTypeCache {

    private static final Set<String> ENTITY_OPERATIONS = Set.of("save", "submit", "unsubmit", "audit", "unaudit",
            "delete", "enable", "disable");

    /** True for the types that act on stored data; false for view, modify, push, new and other form-only types. */
    public static boolean isEntityOperation(String operationType) {
        return ENTITY_OPERATIONS.contains(operationType);
    }
}
