// Stand-in for the platform type kd.bos.list.ListShowParameter (outside code, not in this repository).
package kd.bos.list;

public class ListShowParameter {
}
