/*
 * Supplies the stock Aggregator strategies and the null-tolerant number helpers they share.
 * Arithmetic stays in long only when both operands are Long, Integer or null; otherwise doubles
 * are used, with null read as zero.
 */
package app.stats.aggregate;

public final class Aggregators {

    //每次计算值累加
    public static final Aggregator SUM = new Aggregator() {
        @Override
        public Accumulator combine(Number candidate, Accumulator accumulator) {
            // The first call sees a null value, taken as integral zero: 3 then 4 gives 7L, while 3
            // then 2.5 gives 5.5.
            if (isIntegralValue(candidate) && isIntegralValue(accumulator.value)) {
                return accumulator.update(asLong(candidate) + asLong(accumulator.value));
            } else {
                return accumulator.update(asDouble(candidate) + asDouble(accumulator.value));
            }
        }
    };

    //平均值
    public static final Aggregator AVERAGE = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            // New mean from the old mean times count; update then raises count. E.g. 4 then 6:
            // (4+0*0)/1 = 4.0, then (6+4.0*1)/2 = 5.0, always a Double.
            return accumulator.update((asDouble(value) + asDouble(accumulator.value) * accumulator.count.get()) / (accumulator.count.get() + 1));
        }
    };

    //取最大值
    public static final Aggregator MAX = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            // The first value is stored as is, so the null start never takes part in the
            // comparison.
            if (accumulator.value == null) {
                return accumulator.update(value);
            }
            // Mixed Long and Double operands compare as doubles and store a Double.
            if (isIntegralValue(value) && isIntegralValue(accumulator.value)) {
                return accumulator.update(Math.max(asLong(value), asLong(accumulator.value)));
            } else {
                return accumulator.update(Math.max(asDouble(value), asDouble(accumulator.value)));
            }
        }
    };

    //取最小值
    public static final Aggregator MIN = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            if (accumulator.value == null) {
                return accumulator.update(value);
            }
            if (isIntegralValue(value) && isIntegralValue(accumulator.value)) {
                return accumulator.update(Math.min(asLong(value), asLong(accumulator.value)));
            } else {
                return accumulator.update(Math.min(asDouble(value), asDouble(accumulator.value)));
            }
        }
    };

    //取最后一次的值
    public static final Aggregator LAST = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            return accumulator.update(value);
        }
    };

    //取两次的差值
    public static final Aggregator DELTA = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            // Adds the new value minus extra to the running value; DELTA reads extra but never
            // sets it, and a null extra counts as zero.
            if (isIntegralValue(value) && isIntegralValue((Number) accumulator.extra)) {
                return accumulator.update(asLong(accumulator.value)  + asLong(value) - asLong((Number) accumulator.extra));
            } else {
                return accumulator.update(asDouble(accumulator.value)  + asDouble(value) - asDouble((Number) accumulator.extra));
            }
        }
    };

    //求取差值, 并记录本次的值
    public static final Aggregator RATE = new Aggregator() {
        @Override
        public Accumulator combine(Number value, Accumulator accumulator) {
            // Same sum as DELTA, then extra becomes this reading for the next call; e.g. value 10,
            // extra 10, reading 15 gives 15 with extra 15.
            if (isIntegralValue(value) && isIntegralValue((Number) accumulator.extra)) {
                return accumulator.update(asLong(accumulator.value) + asLong(value) - asLong((Number) accumulator.extra)).setExtra(value);
            } else {
                return accumulator.update(asDouble(accumulator.value)  + asDouble(value) - asDouble((Number) accumulator.extra)).setExtra(value);
            }
        }
    };

    public static boolean isIntegralValue(Number candidate) {
        return isIntegral(candidate);
    }

    public static long asLong(Number n) {
        return toLongOrZero(n);
    }

    public static double asDouble(Number n) {
        return toDoubleOrZero(n);
    }

    /**
     * Null counts as integral so a fresh accumulator does not force the double path; Short, Byte
     * and any other non-Long, non-Integer type do.
     */
    public static boolean isIntegral(Number maybeIntegral) {
        return (maybeIntegral == null || maybeIntegral instanceof Long || maybeIntegral instanceof Integer);
    }

    /**
     * Null maps to zero, which is what the first combine sees as the accumulator value.
     */
    public static double toDoubleOrZero(Number maybeNumber) {
        return (maybeNumber == null) ? 0 : maybeNumber.doubleValue();
    }

    public static long toLongOrZero(Number maybeNumber) {
        return (maybeNumber == null) ? 0L : maybeNumber.longValue();
    }
}
