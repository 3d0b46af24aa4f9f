// Stand-in for the platform type kd.bos.entity.datamodel.ListSelectedRowCollection (outside code, not in this repository).
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection {
}
