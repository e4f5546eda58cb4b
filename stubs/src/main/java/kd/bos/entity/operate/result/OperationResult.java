// Stand-in for the host platform: the outcome of an operation, filled by the host.
package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final boolean success;
    private final String message;
    private final List<OperateErrorInfo> allErrorInfo;
    private final ValidateResultCollection validateResult;

    public OperationResult(boolean success, String message, List<OperateErrorInfo> allErrorInfo,
                           ValidateResultCollection validateResult) {
        this.success = success;
        this.message = message;
        this.allErrorInfo = allErrorInfo;
        this.validateResult = validateResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
