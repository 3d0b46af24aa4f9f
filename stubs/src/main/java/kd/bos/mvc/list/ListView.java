// Stand-in for the platform type kd.bos.mvc.list.ListView (outside code, not in this repository).
package kd.bos.mvc.list;

public class ListView {
}
