// Stand-in for the platform's BizValidateContext: a context of named values shared by one validation run.
package kd.hr.hbp.business.bizrule.validate.validator;

import java.util.HashMap;
import java.util.Map;

public class BizValidateContext {

    private final Map<String, Object> values = new HashMap<>(16);

    public Object getValue(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
