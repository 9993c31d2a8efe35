package app.widget

import android.content.Context
import app.camera.util.RxBus
import com.pririvia.camera.appwidget.AppWidgetController
import com.pririvia.camera.appwidget.api.AppWidgetService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import io.reactivex.rxjava3.disposables.Disposable
import tv.athena.annotation.ServiceRegister

/**
 * 应用小部件服务实现类
 *
 * App widget service implementation class
 *
 * 实现 AppWidgetService 接口，提供应用小部件相关功能。
 * 监听胶卷更新事件，更新桌面小部件显示。
 * 使用 @ServiceRegister 注解自动注册为服务实现。
 *
 * Implements the AppWidgetService interface, providing app widget related functionality.
 * Listens to film update events and updates desktop widget display.
 * Automatically registered as service implementation using @ServiceRegister annotation.
 *
 * @see AppWidgetService
 */
@ServiceRegister(serviceInterface = AppWidgetService::class)
class AppWidgetServiceImpl : AppWidgetService {

    /**
     * 事件订阅
     *
     * Event subscription
     */
    var subscription: Disposable? = null

    /**
     * 初始化
     *
     * Initialize
     *
     * @param context 上下文 / Context
     */
    override fun init(context: Context) {
        // The context captured here is kept by the subscription until release() disposes it.
        subscription = RxBus.getInstance()
            .getObservable("K_APP_WIDGET_FILM_UPDATE")
            .subscribe { any ->
                onFilmsUpdated(context, any)
            }
    }

    /**
     * 胶卷更新回调
     *
     * Film update callback
     *
     * 正在使用的胶卷排在首位（未找到时取第一个），其余按原顺序。
     *
     * @param context 上下文 / Context
     * @param t 更新的胶卷数据 / Updated film data
     */
    private fun onFilmsUpdated(context: Context, t: Any?) {
        var filmList: ArrayList<Film> = ArrayList()
        // Defaults to 0, so the first entry takes the lead slot when no film is marked in use.
        var inUseIndex = 0

        if (t is ArrayList<*>) {
            // The labelled run lets the return leave the whole forEachIndexed at the first film in
            // use, so later matches are ignored.
            run loop@ {
                t.forEachIndexed { index, it ->
                    if (it is FilmPhotoBean && it.film?.isUse == true) {
                        inUseIndex = index
                        return@loop
                    }
                }
            }

            // Guards against an empty list, where index 0 does not exist.
            if (inUseIndex < t.size) {
                val renewable: Film? = (t[inUseIndex] as? FilmPhotoBean)?.film
                renewable?.let { filmList.add(it) }
            }
            // All other entries follow in their original order; entries that are not
            // FilmPhotoBean, or have no film, are skipped.
            t.forEachIndexed { index, it ->
                if (index != inUseIndex) {
                    (it as? FilmPhotoBean)?.film?.let { film -> filmList.add(film) }
                }
            }
        } else {
            // A payload that is not an ArrayList leaves the widget unchanged.
            return
        }

        AppWidgetController.saveAndUpdate(context, filmList)
    }

    /**
     * 释放资源
     *
     * Release resources
     */
    override fun release() {
        RxBus.getInstance().unregister("K_APP_WIDGET_FILM_UPDATE")
        // Only disposes a subscription that exists and is still live; the subscription is not
        // cleared afterwards.
        if (subscription != null && !subscription!!.isDisposed) {
            subscription?.dispose()
        }
    }
}
