/*
 * Posts every stored photo from the repository to the given LiveData.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Photo

internal fun queryAllPhotoTask(data: MutableLiveData<List<Photo>>) {
    data.postValue(filmPhotoRepository.queryPhotoAll())
}
