// Stand-in for the base data's OtCompentEnum: preset OT compensation modes by the id they have in wtbd_otcompenmode.
package kd.wtc.wtbd.common.enums.ot;

public enum OtCompentEnum {

    /** The preset "no compensation" mode. */
    EMPTY(1010L);

    private final long pkId;

    OtCompentEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
