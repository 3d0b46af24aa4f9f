// Stand-in for the platform's tuples: Tuple2 and Tuple3 with public items and value equality.
package kd.wtc.wtbs.common.util;

import java.util.Objects;

public class Tuples {

    public static class Tuple2<T1, T2> {

        public T1 item1;

        public T2 item2;

        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tuple2)) {
                return false;
            }
            Tuple2<?, ?> other = (Tuple2<?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ")";
        }
    }

    public static class Tuple3<T1, T2, T3> {

        public T1 item1;

        public T2 item2;

        public T3 item3;

        public Tuple3(T1 item1, T2 item2, T3 item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> other = (Tuple3<?, ?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2)
                    && Objects.equals(item3, other.item3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2, item3);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ", " + item3 + ")";
        }
    }
}
