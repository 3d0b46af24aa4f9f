// Stand-in for the platform type kd.bos.servicehelper.basedata.BaseDataServiceHelper (outside code, not in this repository).
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {
}
