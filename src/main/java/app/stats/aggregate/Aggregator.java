/*
 * Folds one new metric value into an accumulator, returning the result.
 */
package app.stats.aggregate;

/**
 * 将某一个metric点汇总
 *
 */
public interface Aggregator {

    Accumulator combine(Number value, Accumulator accumulator);
}
