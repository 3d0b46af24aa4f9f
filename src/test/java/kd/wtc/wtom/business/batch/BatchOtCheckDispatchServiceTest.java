/*
 * Tests BatchOtCheckDispatchService on a batch overtime bill with a full apply check, a change
 * check of one row, and a check of an OT-info entry against the batch. seed() makes three people
 * under one plan and discards the second person's file. batch() builds four rows: one good, one on
 * the discarded file, and two that overlap. The results report entry row ids, not bill ids.
 * failMessages() gathers the messages of failed responses in their order.
 */
package kd.wtc.wtom.business.batch;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.model.BillResponse;

public class BatchOtCheckDispatchServiceTest {

    private long otTypeId;

    /**
     * Three people rostered on day shifts in March 2024 with one OT plan; the second one's
     * attendance file is discarded. Returns their files.
     */
    private long[] seed() {
        Date start = day("2024-01-01");
        Date end = day("2024-12-31");
        otTypeId = otType("OT1", "Workday OT");
        long planId = plan(start, end, rule(start, end, otTypeId, baseSet(start, end), 0L, 0L));
        long[] files = people(start, end, planId, day("2024-03-01"), 10, "Zhang San", "Li Si", "Wang Wu");
        // Only Li Si's file is discarded, so only row 1 fails on the file.
        discardAttFile(files[1]);
        return files;
    }

    /**
     * The batch bill: a good row of the first person, a row of the discarded file, and two
     * overlapping rows of the third person.
     */
    private DynamicObject batch(long[] files) {
        DynamicObject batch = batchBill("BOT-1");
        addBatchRow(batch, files[0], time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        addBatchRow(batch, files[1], time("2024-03-04 18:30"), time("2024-03-04 20:30"), otTypeId);
        addBatchRow(batch, files[2], time("2024-03-05 18:30"), time("2024-03-05 20:30"), otTypeId);
        // 19:30-21:00 overlaps the row above from 19:30 to 20:30.
        addBatchRow(batch, files[2], time("2024-03-05 19:30"), time("2024-03-05 21:00"), otTypeId);
        return batch;
    }

    private static BatchOtCheckDispatchService dispatch(String entity) {
        return new BatchOtCheckDispatchService("wtom", entity, 1L, 2L);
    }

    private static long rowId(DynamicObject batch, int row) {
        return batch.getDynamicObjectCollection("entryentity").get(row).getLong("id");
    }

    private static List<String> failMessages(BatchBillCheckResult result) {
        List<String> messages = new ArrayList<>();
        for (BillResponse response : result.getBillResponses()) {
            if (!response.isSuccess()) {
                // Only failed responses add messages, so a passing row adds nothing to the list.
                messages.addAll(response.getMessage());
            }
        }
        return messages;
    }

    @Test
    public void applyPassesTheGoodRowAndNamesTheDiscardedFileAndTheOverlappingRows() {
        DynamicObject batch = batch(seed());

        BatchBillCheckResult result = dispatch("wtom_batchotapply").checkBatchApply(batch, "submit");

        // Row 0 passes; row 1 fails on its file and rows 2 and 3 fail on their overlap.
        assertEquals(Arrays.asList(rowId(batch, 1), rowId(batch, 2), rowId(batch, 3)), result.getFailBillIds());
        List<String> messages = failMessages(result);
        assertEquals(3, messages.size());
        // The discarded-file message has no person prefix, unlike the overlap messages.
        assertEquals("考勤档案已废弃，不允许申请加班。", messages.get(0));
        // Each overlapping row is reported with the person and the span that starts at 19:30.
        assertTrue(messages.get(1), messages.get(1).startsWith("E3（Wang Wu）：第1行：与加班BOT-1的时段2024-03-05 19:30"));
        assertTrue(messages.get(2), messages.get(2).startsWith("E3（Wang Wu）：第1行：与加班BOT-1的时段2024-03-05 19:30"));
    }

    @Test
    public void changeChecksOnlyTheChangedRow() {
        DynamicObject batch = batch(seed());

        // checkChange checks only the row at the given index, so row 0 passes despite the failing
        // rows around it.
        BatchBillCheckResult good = dispatch("wtom_batchotupdate").checkChange(batch, 0, "submit");
        BatchBillCheckResult discarded = dispatch("wtom_batchotupdate").checkChange(batch, 1, "submit");

        assertEquals(Collections.emptyList(), good.getFailBillIds());
        assertEquals(Collections.singletonList(rowId(batch, 1)), discarded.getFailBillIds());
        assertEquals(Collections.singletonList("考勤档案已废弃，不允许申请加班。"), failMessages(discarded));
    }

    @Test
    public void infoRowOverlappingAnotherRowOfTheBatchFails() {
        long[] files = seed();
        DynamicObject batch = batch(files);
        // Adds an info entry for Zhang San and Wang Wu on 03-05, 20:00-22:00; only Wang Wu has
        // batch rows that day.
        DynamicObject info = batchOtInfo(time("2024-03-05 20:00"), time("2024-03-05 22:00"), otTypeId, files[0],
                files[2]);

        BatchBillCheckResult result = dispatch("wtom_batchotapply").checkBatchOtInfo(info, batch, -1);

        long wangWu = info.getDynamicObjectCollection("entryentity").get(1).getLong("id");
        // Zhang San's batch row is on 03-04, so only Wang Wu's entry fails.
        assertEquals(Collections.singletonList(wangWu), result.getFailBillIds());
        // The message names the batch's third row and the shared span, 20:00 to 20:30.
        assertEquals(Collections.singletonList("E3（Wang Wu）：第2行：与第3行加班信息的时段2024-03-05 20:00至2024-03-05 20:30重叠。"),
                failMessages(result));
    }
}
