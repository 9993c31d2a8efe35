package app.start

import android.content.Context
import com.pririvia.camera.app.StartActivity
import com.pririvia.camera.init.api.StartService
import tv.athena.annotation.ServiceRegister

/**
 * 启动服务实现类
 *
 * Start service implementation class
 *
 * 实现 StartService 接口，提供应用启动相关功能。
 * 使用 @ServiceRegister 注解自动注册为服务实现。
 *
 * Implements the StartService interface, providing application launch related functionality.
 * Automatically registered as service implementation using @ServiceRegister annotation.
 *
 * @see StartService
 */
@ServiceRegister(serviceInterface = StartService::class)
class StartServiceImpl : StartService {

    /**
     * 直接启动应用
     *
     * Launch application directly
     *
     * @param context 上下文 / Context
     */
    override fun justLaunch(context: Context) {
        // Each method only forwards to StartActivity; the class exists so the service registry can
        // resolve StartService.
        StartActivity.launch(context)
    }

    /**
     * 启动应用（带胶卷提示）
     *
     * Launch application with film tip
     *
     * @param context 上下文 / Context
     * @param filmTip 胶卷提示 / Film tip
     */
    override fun toStart(context: Context, filmTip: String) {
        StartActivity.launchWithFilmTip(context, filmTip)
    }

    /**
     * 从推送启动应用
     *
     * Launch application from push notification
     *
     * @param context 上下文 / Context
     * @param action 动作标识 / Action identifier
     */
    override fun toStartFromPush(context: Context, action: String) {
        StartActivity.launchFromPush(context, action)
    }
}
