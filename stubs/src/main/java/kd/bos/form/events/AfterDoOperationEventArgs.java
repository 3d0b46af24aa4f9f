// Stand-in for the platform's after-operation event: the operation that ran and its result.
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;

public class AfterDoOperationEventArgs {

    private final FormOperate source;

    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
        this.source = source;
        this.operationResult = operationResult;
    }

    public Object getSource() {
        return source;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
