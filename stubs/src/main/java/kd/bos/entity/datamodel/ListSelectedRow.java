// Stand-in for the platform type kd.bos.entity.datamodel.ListSelectedRow (outside code, not in this repository).
package kd.bos.entity.datamodel;

public class ListSelectedRow {
}
