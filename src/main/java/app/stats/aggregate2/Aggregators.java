/*
 * Supplies the stock Aggregator instances that fold a newly recorded Number into a MetricValue,
 * along with the null-tolerant number helpers they share. Each aggregator changes the same
 * MetricValue through setNumber and returns it, and setNumber also bumps its update count. The
 * helpers choose long arithmetic only when both operands are Long, Integer or null, and use double
 * arithmetic otherwise.
 */
package app.stats.aggregate2;

public final class Aggregators {

    /**
     * Null counts as integral, so an empty operand keeps the long path; Short, Byte, Float and
     * Double all force the double path.
     */
    public static boolean isIntegralType(Number v) {
        return v == null || v instanceof Long || v instanceof Integer;
    }

    public static boolean isIntegral(Number v) {
        return isIntegralType(v);
    }

    public static long toLongOrZero(Number v) {
        return v == null ? 0 : v.longValue();
    }

    public static long asLong(Number n) {
        return toLongOrZero(n);
    }

    public static double asDouble(Number n) {
        return toDoubleOrZero(n);
    }

    public static double toDoubleOrZero(Number v) {
        return v == null ? 0 : v.doubleValue();
    }


    public static final Aggregator SUM = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            // Adding Integer 3 to an empty value: both sides are integral and null reads as 0, so
            // the stored number becomes Long 3.
            if (isIntegral(value) && isIntegral(orgVal.number)) {
                return orgVal.setNumber(asLong(value) + asLong(orgVal.number));
            } else {
                return orgVal.setNumber(asDouble(value) + asDouble(orgVal.number));
            }
        }
    };

    public static final Aggregator AVERAGE = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            // Uses updateCount as the number of prior samples: with an average of 4 after one
            // update and a new value of 6, this gives (6 + 4*1) / 2 = 5.0. The result is always a
            // Double.
            double newAvg = (asDouble(value) + asDouble(orgVal.number) * orgVal.updateCount.get()) / (orgVal.updateCount.get() + 1);
            return orgVal.setNumber(newAvg);
        }
    };

    public static final Aggregator MAX = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            // The first value is stored as given, so an Integer stays an Integer until a later
            // comparison replaces it with a Long.
            if (orgVal.number == null) {
                return orgVal.setNumber(value);
            }
            if (isIntegral(value) && isIntegral(orgVal.number)) {
                return orgVal.setNumber(Math.max(asLong(value), asLong(orgVal.number)));
            } else {
                return orgVal.setNumber(Math.max(asDouble(value), asDouble(orgVal.number)));
            }
        }
    };

    public static final Aggregator MIN = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            if (orgVal.number == null) {
                return orgVal.setNumber(value);
            }
            if (isIntegral(value) && isIntegral(orgVal.number)) {
                return orgVal.setNumber(Math.min(asLong(value), asLong(orgVal.number)));
            } else {
                return orgVal.setNumber(Math.min(asDouble(value), asDouble(orgVal.number)));
            }
        }
    };

    public static final Aggregator LAST = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            return orgVal.setNumber(value);
        }
    };

    // adds the difference between the new value and the stored raw value
    public static final Aggregator DELTA = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            // Adds value minus rawValue to the running number but leaves rawValue as it is, so
            // every call measures against the same baseline; number 10, raw 4 and value 7 give 13.
            if (isIntegral(value) && isIntegral((Number) orgVal.rawValue)) {
                return orgVal.setNumber(asLong(orgVal.number) + asLong(value) - asLong((Number) orgVal.rawValue));
            } else {
                return orgVal.setNumber(asDouble(orgVal.number) + asDouble(value) - asDouble((Number) orgVal.rawValue));
            }
        }
    };

    public static final Aggregator DELTA_AND_STORE = new Aggregator() {
        @Override
        public MetricValue aggregate(Number value, MetricValue orgVal) {
            // Also stores value as the new baseline: from empty, 5 gives 5 with raw 5, and then 8
            // gives 5 + 8 - 5 = 8 with raw 8.
            if (isIntegral(value) && isIntegral((Number) orgVal.rawValue)) {
                return orgVal.setNumber(asLong(orgVal.number) + asLong(value) - asLong((Number) orgVal.rawValue)).setRawValue(value);
            } else {
                return orgVal.setNumber(asDouble(orgVal.number) + asDouble(value) - asDouble((Number) orgVal.rawValue)).setRawValue(value);
            }
        }
    };
}
