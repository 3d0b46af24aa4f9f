// Stand-in for the platform SDK's ShiftDto: the shift of one roster day as handed to extension plug-ins.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class ShiftDto {

    private Long id;

    private String name;

    private String shiftType;

    private boolean off;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }
}
