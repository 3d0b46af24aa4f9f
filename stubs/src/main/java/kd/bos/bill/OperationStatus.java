// Stand-in for the platform's form status: how a form is shown (new, edit or view).
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
