package app.file;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局唯一 ID 生成器
 */
public class IdGenerator {
    public static final AtomicInteger counter = new AtomicInteger(1);

    /**
     * 生成下一个唯一 ID（16M 循环，从 1 重新开始）
     *
     * @return 整数 ID（1 到 16777215）
     */
    public static int nextId() {
        // This is a CAS retry loop. It returns the value before the increment, so the first id is
        // 1.
        while (true) {
            int current = counter.get();
            int next = current + 1;

            // 判断是否达到 16M 上限
            if (next > 16_777_215) {
                next = 1; // 重置为 1，继续递增
            }

            // 使用 CAS 确保原子性（线程安全）
            if (counter.compareAndSet(current, next)) {
                return current;
            }
        }
    }
}
