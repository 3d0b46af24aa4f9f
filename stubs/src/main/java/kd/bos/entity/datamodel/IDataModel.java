// Stand-in for the platform type kd.bos.entity.datamodel.IDataModel (outside code, not in this repository).
package kd.bos.entity.datamodel;

public interface IDataModel {
}
