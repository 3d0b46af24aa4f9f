// Stand-in for the platform's attendance-file query parameter: auth check, current-version flag, status, file bo ids and fields.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileQueryParam {

    private Boolean authCheck;

    private Boolean beCurrent;

    private String attStatus;

    private Set<Long> setBoIds;

    private String properties;

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
