package com.pririvia.camera.gallery.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.core.gallery.picker.bean.PhotoInfo
import app.image.ImageLoaderFactory
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.bean.CropNumberOfSelect
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.picker.adapter.FolderAdapter
import com.pririvia.camera.gallery.picker.model.GalleryPickViewModel
import crop.launch.CropHelper
import crop.launch.CropLauncher
import gallery.picker.GalleryPicker
import java.io.File
import kotlinx.coroutines.launch

/**
 * Picks pictures from the device, all of them or one folder at a time. With a crop config the
 * picks go on to the crop screen chosen by the film tip (several at once are imported straight
 * into the film); otherwise the first pick's Uri is handed back as "ext_pick_photo_path".
 */
class GalleryPickActivity : FimoBaseActivity() {

    override fun getLayoutId(): Int = R.layout.gallery_activity_pick

    private var viewModel: GalleryPickViewModel? = null
    private val photos = ArrayList<PhotoInfo>()
    private val selected = ArrayList<PhotoInfo>()
    private var maxCount = 1
    private var tip = ""
    private var cropOutput: File? = null
    private val photoAdapter = PhotoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tip = intent.getStringExtra(GalleryPicker.EXTRA_TIP) ?: ""
        val model = ViewModelProvider(this).get(GalleryPickViewModel::class.java)
        viewModel = model

        findViewById<RecyclerView>(R.id.rv_gallery_photos)?.apply {
            layoutManager = GridLayoutManager(this@GalleryPickActivity, 3)
            adapter = photoAdapter
        }
        val folderAdapter = FolderAdapter(this)
        val folderList = findViewById<RecyclerView>(R.id.rv_gallery_folders)
        folderList?.layoutManager = GridLayoutManager(this, 2)
        folderList?.adapter = folderAdapter
        folderAdapter.setSelectListener { album ->
            model.setSelectedAlbum(album)
            showPhotos(model.getDisplayedPage(0, Int.MAX_VALUE))
            findViewById<TextView>(R.id.tv_gallery_folder)?.text = album?.name ?: getString(R.string.gallery_all_photo)
            folderList?.visibility = View.GONE
        }
        findViewById<View>(R.id.tv_gallery_folder)?.setOnClickListener {
            folderList?.visibility = if (folderList?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.btn_pick_close)?.setOnClickListener { finish() }
        findViewById<View>(R.id.btn_pick_done)?.setOnClickListener { onDone() }

        model.maxCountLiveData.observe(this) { maxCount = it ?: 1 }
        model.photosLiveData.observe(this) { showPhotos(it) }
        model.albumsLiveData.observe(this) { folderAdapter.updateFolders(ArrayList(it)) }
        model.onFilmTipSelected(this, tip)
        model.loadPhotos(this)
    }

    private fun showPhotos(list: List<PhotoInfo>) {
        photos.clear()
        photos.addAll(list)
        photoAdapter.notifyDataSetChanged()
    }

    private fun toggle(photo: PhotoInfo) {
        if (!selected.remove(photo)) {
            if (maxCount == 1) selected.clear()
            if (selected.size >= maxCount) return
            selected.add(photo)
        }
        findViewById<View>(R.id.btn_pick_done)?.isEnabled = selected.isNotEmpty()
        photoAdapter.notifyDataSetChanged()
    }

    private fun uriOf(photo: PhotoInfo): Uri? = photo.uri ?: photo.path?.let { Uri.fromFile(File(it)) }

    private fun onDone() {
        val uris = ArrayList(selected.mapNotNull { uriOf(it) })
        if (uris.isEmpty()) return
        val config = GalleryPicker.getInstance().getConfig()
        if (config == null || !config.isCrop2()) {
            setResult(Activity.RESULT_OK, Intent().putExtra(GalleryPicker.EXTRA_PICK_PHOTO_PATH, uris[0]))
            finish()
            return
        }
        val model = viewModel ?: return
        val cropMore = model.cropNumberLiveData.value == CropNumberOfSelect.CROP_MORE || tip == "fimoDE200"
        if (uris.size > 1 && !cropMore) {
            // Several pictures for one film: rendered and imported without a crop screen.
            lifecycleScope.launch {
                val ok = try {
                    model.importMultiImages(this@GalleryPickActivity, uris)
                } catch (e: Exception) {
                    LogUtils.d(e)
                    false
                }
                setResult(if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                finish()
            }
            return
        }
        val output = File(GalleryPicker.getInstance().getCropCacheDir(this), "crop_${System.currentTimeMillis()}.jpg")
        cropOutput = output
        CropHelper.startCrop(this, uris, output, tip, config.getCropCallback())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CropLauncher.REQUEST_CODE_CROP) return
        if (resultCode == Activity.RESULT_OK) {
            val result = Intent()
            cropOutput?.let { result.putExtra(GalleryPicker.EXTRA_PICK_PHOTO_PATH, Uri.fromFile(it)) }
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.VH>() {
        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.iv_pick_photo)
            val index: TextView = view.findViewById(R.id.tv_pick_index)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.gallery_item_pick_photo, parent, false))

        override fun getItemCount(): Int = photos.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val photo = photos[position]
            val loader = ImageLoaderFactory.forView(holder.image)
            val uri = photo.uri
            (if (uri != null) loader.load(uri) else loader.setUrl(photo.path)).centerCrop().into(holder.image)
            val i = selected.indexOf(photo)
            holder.index.visibility = if (i >= 0) View.VISIBLE else View.GONE
            holder.index.text = (i + 1).toString()
            holder.itemView.setOnClickListener { toggle(photo) }
        }
    }
}
