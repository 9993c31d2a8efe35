/*
 * Holds the film chosen for cropping and renders a cropped photo with it. init must run first,
 * because it looks up the data service and loads the film by its tip. doEffectAction then logs a
 * statistics event and, off the main thread, hands the crop listener the photo path, an angle
 * derived from the photo's shape and the extra params. The listener reports success through the
 * LiveData that doEffectAction returns.
 */
package com.pririvia.camera.gallery.crop.model

import android.graphics.BitmapFactory

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto

import crop.launch.CropLauncher

import app.stats.StatisticsDispatcher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tv.athena.core.axis.Axis

open class CropViewModel : ViewModel() {
    val resultLiveData = MutableLiveData<Boolean>()
    open var offsetX:Float = 0f
    open var offsetY:Float = 0f;

    var commonViewModel: ICommonViewModel? = null
    var params: HashMap<String, String>? =null
    var film:Film? = null
    /** Straightening angle from the ruler and the quarter-turn rotation, in degrees. */
    var lastAngle = 0f
    var rotation = 0f

    /**
     * 点击使用：上报事件并用当前胶卷渲染 photoPath 的图片，结果发送到返回的 LiveData
     */
    open fun doEffectAction(activity: FragmentActivity, photoPath: String, b: Boolean? = false): LiveData<Boolean>
    {
        val liveData = MutableLiveData<Boolean>()
        val currentFilm = film
        // Without a loaded film nothing is rendered and false is posted at once.
        if(currentFilm ==null) {
            LogUtils.d("胶卷已丢失");
            liveData.postValue(false);
            return liveData;
        }

        //数据上报
        val hashMap = HashMap<String?, String?>()
        hashMap.put("key1", film!!.tip)
        StatisticsDispatcher.getInstance().logEventWithParams("20002", "1002", hashMap)

        viewModelScope.launch(Dispatchers.Default) {
            val bitmapOption = BitmapFactory.Options();
            // Only the dimensions are read, so no pixel memory is allocated for the full image.
            bitmapOption.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoPath, bitmapOption);
            val bitmapWidth:Int = bitmapOption.outWidth
            val bitmapHeight:Int = bitmapOption.outHeight
            LogUtils.i("裁剪的图片尺寸 width: $bitmapWidth height: $bitmapHeight")

            var renderPhotoList: ArrayList<RenderOrgPhoto> = arrayListOf()
            var degree = 0
            // A square image also counts as landscape. For example, 4000x3000 gets 270 and
            // 3000x4000 gets 0.
            if(bitmapWidth>=bitmapHeight) {
                //宽大于高 图片横放
                degree = 270
            }
            renderPhotoList.add(RenderOrgPhoto(path = photoPath, angle = degree))
            // On this path liveData is filled by the listener; this method posts no result itself.
            CropLauncher.getInstance().getCropListener()?.renderPhotos(
                activity,
                currentFilm,
                renderPhotoList,
                liveData,
                params
            )
        }

        return liveData;
    }

    /**
     *  加载film数据
     */
    open suspend fun init(activity:FragmentActivity, tip: String) {
        // A missing service leaves commonViewModel and film null, so a later doEffectAction posts
        // false.
        val dataService = Axis.getService(DataService::class.java);
        commonViewModel = dataService?.getCommonViewModel(activity)
        film = commonViewModel?.queryFilmByTipAsync(tip = tip)?.await()
    }


}
