/*
 * Registers SampleService through ServiceRegister and hands each call to the SampleChooseActivity
 * starters for choosing or uploading samples.
 */
package sample

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.sample.api.SampleService
import com.pririvia.camera.sample.view.sampleChoose.SampleChooseActivity
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = SampleService::class)
class SampleServiceImpl : SampleService {

    override fun toChooseSample(activity: FragmentActivity, theme: String, type: Int) {
        // The overload without a uuid passes an empty one to the four-argument version.
        toChooseSample(activity, "", theme, type)
    }

    override fun toChooseSample(activity: FragmentActivity, uuid: String, theme: String, type: Int) {
        SampleChooseActivity.startChoose(activity, uuid, theme, type)
    }

    override fun toChooseUploadPhoto(activity: FragmentActivity, uuid: String, type: Int, uploadUrl: String) {
        SampleChooseActivity.startUpload(activity, uuid, type, uploadUrl)
    }
}
