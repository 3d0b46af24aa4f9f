// Stand-in for the platform's id generator: ids come from one counter.
package kd.bos.id;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong NEXT = new AtomicLong(100000L);

    public static long genLongId() {
        // Per-process counter: ids restart each run, unlike platform ids.
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
