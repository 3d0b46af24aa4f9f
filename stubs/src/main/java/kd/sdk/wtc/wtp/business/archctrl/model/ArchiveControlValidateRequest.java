// Stand-in for the platform SDK's ArchiveControlValidateRequest: the rows to check against archive control and how.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveControlValidateRequest {

    private List<ArchiveControlItem> archiveControlItems;

    private String bizType;

    private Date operateTime;

    private boolean onlyCheckStorage;

    private final Map<String, Object> paramMap = new HashMap<>(16);

    public void setArchiveControlItems(List<ArchiveControlItem> archiveControlItems) {
        this.archiveControlItems = archiveControlItems;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

    public void setOnlyCheckStorage(boolean onlyCheckStorage) {
        this.onlyCheckStorage = onlyCheckStorage;
    }

    /** Further parameters of the check; live and mutable. */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }
}
