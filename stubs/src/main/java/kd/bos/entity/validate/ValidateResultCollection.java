// Stand-in for the host platform: the validators' results of an operation.
package kd.bos.entity.validate;

import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors;

    public ValidateResultCollection(List<ValidateResult> validateErrors) {
        this.validateErrors = validateErrors;
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
