// Stand-in for the platform's before-operation event: the list rows selected and a cancel flag.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoOperationEventArgs {

    private final ListSelectedRowCollection listSelectedData;

    private boolean cancel;

    public BeforeDoOperationEventArgs(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
