// Stand-in for the base services' ArchiveControlSupport: the maker's archive-control rules cannot be known and no archive store is read yet, so every item passes (no fail results).
package kd.wtc.wtbs.business.archctrl;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;

public class ArchiveControlSupport {

    private static final ArchiveControlSupport INSTANCE = new ArchiveControlSupport();

    public static ArchiveControlSupport getInstance() {
        return INSTANCE;
    }

    public ValidateResponse validateDateRange(ArchiveControlValidateRequest request) {
        return new ValidateResponse(new ArrayList<>());
    }

    /** The answer to one validation request: the items that failed. */
    public static class ValidateResponse {

        private final List<ArchiveControlValidateResult> failResults;

        public ValidateResponse(List<ArchiveControlValidateResult> failResults) {
            this.failResults = failResults;
        }

        public List<ArchiveControlValidateResult> getFailArchiveControlValidateResults() {
            return failResults;
        }
    }
}
