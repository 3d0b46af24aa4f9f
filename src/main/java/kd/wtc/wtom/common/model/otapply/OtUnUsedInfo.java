/*
 * What later validation stages may skip for one overtime bill: needCheck false skips the whole
 * bill, and getUnCheckIndex lists the entry rows that already failed and are left out. A new info
 * checks everything.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.ArrayList;
import java.util.List;

/**
 * 加班单后续不再校验的信息
 */
public class OtUnUsedInfo {

    /**
     * 整单是否仍需校验，默认需要
     */
    private boolean needCheck = true;

    /**
     * 不再校验的明细下标；调用方直接向该列表追加
     */
    private final List<Integer> unCheckIndex = new ArrayList<>(10);

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public List<Integer> getUnCheckIndex() {
        return unCheckIndex;
    }
}
