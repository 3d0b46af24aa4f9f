// Stand-in for the platform type kd.bos.servicehelper.AttachmentServiceHelper (outside code, not in this repository).
package kd.bos.servicehelper;

public class AttachmentServiceHelper {
}
