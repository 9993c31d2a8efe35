package app.stat.core;

/**
 * 配置转换接口
 */
public interface ConfigConverter<T> {
    /**
     * 由模块配置得到目标对象
     *
     * @param config 模块配置对象
     * @return 转换后的目标对象
     */
    T convert(ModuleConfig config);
}
