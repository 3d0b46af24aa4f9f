// Stand-in for the platform's form metadata cache: the form operations are not known here, so an operation is named by its key.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operate.FormOperate;

public class FormMetadataCache {

    public static FormOperate getFormOperation(String entityNumber, String operateKey) {
        return new FormOperate(operateKey, new LocaleString(operateKey));
    }
}
