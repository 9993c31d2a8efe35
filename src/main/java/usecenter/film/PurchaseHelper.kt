/*
 * Answers purchase-page questions for the current user: whether a valid user owns any films, the
 * channel code derived from that, and the price label of a film's WX good. Each service is fetched
 * from Axis, and any missing service or data falls back to "no films" or an unpriced label.
 */
package usecenter.film

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.usecenter.api.UserCenterService
import tv.athena.core.axis.Axis

object PurchaseHelper {


    /**
     * 渠道 bp=无记录   ff=有记录
     */
    fun channelTypeOf(fragmentActivity: FragmentActivity): String {
        // A valid user with 3 films gives "ff"; no user, an invalid user or an empty list gives
        // "bp".
        return if (hasUserFilms(fragmentActivity)) "ff" else "bp"
    }

    /**
     * 显示商品价格
     */
    fun showGoodPrice(v: TextView, film: Film): Good? {
        // The dash stays as the label whenever a lookup below returns null.
        v.text = "-"
        val myService = Axis.getService(GoodService::class.java) ?: return null
        val wxGoods = myService.getWXGoods() ?: return null
        // film.tip is the key into the goods map.
        val wxGood = wxGoods.get(film.tip) ?: return null
        v.text = wxGood.priceText
        // Hides the view only when amount is exactly 0.0 and never shows it again, so a reused
        // view hidden earlier stays hidden.
        if (wxGood.amount == 0.0) {
            v.visibility = View.GONE  //金额为0时隐藏
        }
        return wxGood
    }

    fun hasUserFilms(fragmentActivity: FragmentActivity): Boolean {
        val userCenterService = Axis.getService(UserCenterService::class.java)
        //是否有用户信息
        val userLiveData = userCenterService?.user
        val user = userLiveData?.value
        if (user?.checkValid() == true) {
            val myService = Axis.getService(DataService::class.java)
            val commonViewModel = myService?.getCommonViewModel(fragmentActivity)
            val filmListOfUser = commonViewModel?.filmListOfUser()
            // Any null along the chain counts as size 0, which gives false.
            val size = filmListOfUser?.size ?: 0
            if (size > 0) {
                return true
            }
        }
        return false
    }




}
