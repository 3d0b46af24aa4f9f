// Stand-in for the platform type kd.bos.form.FormMetadataCache (outside code, not in this repository).
package kd.bos.form;

public class FormMetadataCache {
}
