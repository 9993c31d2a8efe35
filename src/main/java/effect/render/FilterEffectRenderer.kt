/*
 * Chains filter models through OrangeFilter effects on GLES textures. Each effect's output feeds
 * the next, and the last one writes into an owned output texture. initialize builds, in order, a
 * context, one effect per model key, the output texture, mask layers and the intermediate
 * textures; render then runs applyFrame over effectMap in insertion order and pushes model params
 * afterwards. updateModels diffs a new model list against the old one by effectPath, queues
 * dropped effects and layers for later release, and clears initialized. Callers read the flags
 * pendingRemovals, pendingLayers, initialized and prepared through properties and reset them
 * through setters.
 */
package effect.render

import android.opengl.GLES20
import app.config.MaskLayer
import app.filter.state.OFFilterModel as FilterModel
import app.log.logSimpleName
import app.log.logSimpleNameInfo
import app.log.logSimpleNameWithError
import com.orangefilter.OrangeFilter
import com.otaliastudios.opengl.texture.GlTexture

class FilterEffectRenderer {
  private var models: List<FilterModel>? = null
  /**
   * NO_ID means no context exists; createContext only creates one while it holds NO_ID, and
   * releaseAll puts it back.
   */
  private var contextId = NO_ID
  /**
   * Keyed by effectKey in insertion order, which is the order render chains effects; only models
   * whose effect creation returned a positive id are stored.
   */
  private val effectMap = linkedMapOf<String, FilterModel>()
  /**
   * Mask layers queued by updateModels until releaseLayers releases them.
   */
  private val layers = mutableListOf<MaskLayer>()
  private var pendingRemovals = false
  private var pendingLayers = false
  /**
   * One texture per effect; render writes effect i into index i and reads it back in effect i+1,
   * so with n effects it uses indices 0 to n-2.
   */
  private var textureIds: IntArray? = null
  /**
   * Input slots per applyFrame call: 1 plus the largest mask-layer map found by prepareLayers.
   */
  private var textureCount = 1
  /**
   * Width or height at NO_ID makes render return early.
   */
  private var width = NO_ID
  private var height = NO_ID
  private var outputTexture: GlTexture? = null
  private val effectIdsToDestroy = mutableListOf<Int>()
  /**
   * Only setInitialized sets this to true; updateModels, releaseLayers and release clear it.
   */
  private var initialized = false
  /**
   * Set by prepareLayers, cleared by updateModels when mask layers are queued for release.
   */
  private var prepared = false

  companion object {
    private const val NO_ID = -1
  }

  /**
   * For each created effect, takes the first filter id from the effect info and writes every param
   * key into it, converting the string by the type the filter reports. A model missing from
   * effectMap, or a non-zero getEffectInfo result, ends the whole pass, because those returns
   * leave the function rather than the lambda.
   */
  private fun applyEffectParams() {
    if (effectMap.isEmpty()) {
      return
    }
    // One info object is reused across models; getEffectInfo refills it for each effect.
    val efftctInfo: OrangeFilter.OF_EffectInfo = OrangeFilter.OF_EffectInfo()
    models?.forEach { model ->
      val mode: FilterModel = effectMap[model.effectKey] ?: return
      val ret: Int = OrangeFilter.getEffectInfo(contextId, mode.effectId, efftctInfo)
      if (ret != 0) return
      // A model without params is skipped, but later models still run.
      val params = model.params ?: return@forEach
      val filterId: Int = efftctInfo.filterList[0]
      params.forEach { param ->
        val key = param.key
        val value = param.value
        try {
          val paramModel: OrangeFilter.OF_Param =
              OrangeFilter.getFilterParamData(contextId, filterId, key)
          // 0: float, 1: int, 7: string
          when (paramModel.type) {
            0 -> {
              if (value != null) {
                (paramModel as OrangeFilter.OF_Paramf).`val` = value.toFloat()
              }
            }
            1 -> {
              // Going through toFloat lets a value such as "2.7" become 2 instead of failing to
              // parse.
              if (value != null) {
                (paramModel as OrangeFilter.OF_Parami).`val` = value.toFloat().toInt()
              }
            }
            // String params are written even when the value is null.
            7 -> {
              (paramModel as OrangeFilter.OF_ParamString).`val` = value
            }
          }
          OrangeFilter.setFilterParamData(contextId, filterId, key, paramModel)
        } catch (e: Exception) {
          logSimpleNameWithError(this, "applyEffect 失效：$ret", e)
        }
      }
    }
  }

  /**
   * Creates an effect only for models whose key has no entry yet, so repeated calls keep existing
   * effects. On success the model itself becomes the map entry and carries the id. A result of
   * zero or less, or a null key, leaves the model out of effectMap, so render and
   * applyEffectParams skip it.
   */
  private fun createEffects() {
    models?.forEach { model ->
      val currentEffectId: Int = (effectMap[model.effectKey])?.effectId ?: NO_ID
      if (currentEffectId == NO_ID) {
        val effectId: Int =
            OrangeFilter.createEffectFromPackage(
                contextId,
                model.packagePath,
                model.effectPath,
                "1"
            )
        if (effectId > 0) {
          model.effectId = effectId
          model.effectKey?.let { effectMap[it] = model }
        } else {
          logSimpleName(this, "create Effect From Package fail，effectId：${effectId}")
        }
      }
    }
  }

  private fun createContext() {
    if (contextId == NO_ID) {
      contextId = OrangeFilter.createContext()
    }
  }

  /**
   * Releases the old output texture before making a new one at the given size, so repeated calls
   * don't keep two.
   */
  private fun initTexture(width: Int, height: Int) {
    this.width = width
    this.height = height
    outputTexture?.release()
    outputTexture = GlTexture(GLES20.GL_TEXTURE0, GLES20.GL_TEXTURE_2D, width, height)
  }

  /**
   * Must run after createEffects and initTexture, since the count comes from effectMap and the
   * size from width and height. With an empty map, textureIds becomes an empty array rather than
   * null, and no GL call is made.
   */
  private fun createTextures() {
    deleteTextures()
    textureIds = IntArray(effectMap.size) { 0 }
    if (effectMap.isEmpty()) return
    GLES20.glGenTextures(effectMap.size, textureIds, 0)
    textureIds?.forEach { textureId ->
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
      GLES20.glTexParameteri(
          GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_MAG_FILTER,
          GLES20.GL_LINEAR
      )
      GLES20.glTexParameteri(
          GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_MIN_FILTER,
          GLES20.GL_LINEAR
      )
      GLES20.glTexParameteri(
          GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_WRAP_S,
          GLES20.GL_CLAMP_TO_EDGE
      )
      GLES20.glTexParameteri(
          GLES20.GL_TEXTURE_2D,
          GLES20.GL_TEXTURE_WRAP_T,
          GLES20.GL_CLAMP_TO_EDGE
      )
      // Allocates RGBA storage with no pixel data so the texture can serve as an applyFrame
      // output.
      GLES20.glTexImage2D(
          GLES20.GL_TEXTURE_2D,
          0,
          GLES20.GL_RGBA,
          width,
          height,
          0,
          GLES20.GL_RGBA,
          GLES20.GL_UNSIGNED_BYTE,
          null
      )
    }
    // Unbinds so the last generated texture isn't left bound for later GL code.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
  }

  private fun destroyEffects(effectIds: Collection<Int>) {
    if (effectIds.isNotEmpty()) {
      effectIds.forEach { effectId -> OrangeFilter.destroyEffect(contextId, effectId) }
    }
  }

  /**
   * Destroys every mapped effect before its context; the contextId check skips destroyContext when
   * no context exists.
   */
  private fun releaseAll() {
    destroyEffects(effectMap.values.map { it.effectId })
    effectMap.clear()
    if (contextId > -1) {
      OrangeFilter.destroyContext(contextId)
      contextId = NO_ID
    }
  }

  /**
   * The null check and reset make repeated calls a no-op.
   */
  private fun deleteTextures() {
    if (textureIds != null) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
      GLES20.glDeleteTextures(textureIds!!.size, textureIds, 0)
      textureIds = null
    }
  }

  fun unbindTexture() {
    outputTexture?.unbind()
  }

  /**
   * Only the output texture is rebuilt at the new size; intermediate textures keep the old size
   * until createTextures runs again.
   */
  fun resize(width: Int, height: Int) {
    this.width = NO_ID
    this.height = NO_ID
    outputTexture?.release()
    outputTexture = null
    initTexture(width, height)
  }

  /**
   * With two effects, the first reads textureID and writes textureIds[0], and the second reads
   * textureIds[0] and writes the output texture. Slots after the first carry that model's
   * mask-layer textures.
   */
  fun render(textureID: Int) {
    if (width == NO_ID || height == NO_ID || outputTexture == null) {
      return
    }
    // Every input slot starts at the source texture; slot 0 is replaced for later effects and mask
    // slots are replaced per model.
    val diTextures: Array<OrangeFilter.OF_Texture?> =
        arrayOfNulls(textureCount)
    diTextures.forEachIndexed { idx, _ ->
      diTextures[idx] = OrangeFilter.OF_Texture()
      diTextures[idx]!!.width = width
      diTextures[idx]!!.height = height
      diTextures[idx]!!.format = GLES20.GL_RGBA
      diTextures[idx]!!.target = GLES20.GL_TEXTURE_2D
      diTextures[idx]!!.textureID = textureID
    }
    val doTextures: Array<OrangeFilter.OF_Texture?> = arrayOfNulls(1)
    doTextures[0] = OrangeFilter.OF_Texture()
    doTextures[0]!!.width = width
    doTextures[0]!!.height = height
    doTextures[0]!!.format = GLES20.GL_RGBA
    doTextures[0]!!.target = GLES20.GL_TEXTURE_2D
    effectMap.values.forEachIndexed { effectIdx, mode: FilterModel ->
      // bindTextures
      val diTextureList: MutableList<OrangeFilter.OF_Texture> = ArrayList()
      // Takes 1 plus the model's mask count, capped by textureCount; for example, textureCount 3
      // and one mask give two slots.
      for (i in diTextures.indices) {
        if (i < (mode.maskLayers?.size ?: 0) + 1) {
          diTextureList.add(diTextures[i]!!)
        }
      }
      val diTexturesNew: Array<OrangeFilter.OF_Texture> = diTextureList.toTypedArray()
      if (diTexturesNew.size > 1) {
        // Mask textures fill slots from index 1 in the map's value order.
        val maskLayers = (mode.maskLayers?.values?.toTypedArray() ?: return)
        diTexturesNew.forEachIndexed { i, _ ->
          if (i != 0) {
            diTexturesNew[i].textureID = maskLayers[i - 1].textureId
          }
        }
      }
      val effectId = mode.effectId
      if (effectIdx > 0) {
        diTexturesNew[0].textureID = textureIds!![effectIdx - 1]
      }
      if (effectIdx + 1 == effectMap.size) {
        // last
        doTextures[0]!!.textureID = outputTexture!!.id
      } else {
        doTextures[0]!!.textureID = textureIds!![effectIdx]
      }
      val ret = OrangeFilter.applyFrame(contextId, effectId, diTexturesNew, doTextures)
      if (ret != 0) {
        // todo 这里很有可能是出错了
        logSimpleName(this, "applyEffect 失效：$ret")
      }
    }
    // Params are pushed only after every effect has been applied for this frame.
    applyEffectParams()
  }

  /**
   * Both lists must be ArrayList instances or the casts throw. Old models with no new model of the
   * same effectPath lose their effect, which is queued for releaseRemovedEffects, along with their
   * mask layers. Matching new models inherit the old effectId and maskLayers.
   */
  fun updateModels(newModes: List<FilterModel>) {
    if (models != null) {
      // Clones so the removeAll below changes neither the stored nor the caller's list.
      val oldEffectModels = (models as ArrayList<FilterModel>).clone() as ArrayList<FilterModel>
      val newEffectModels = (newModes as ArrayList<FilterModel>).clone() as ArrayList<FilterModel>
      val sames: MutableList<FilterModel> = mutableListOf()
      oldEffectModels.forEach { oldModel: FilterModel ->
        val sameModel =
            newEffectModels.find { newModel: FilterModel -> newModel.effectPath == oldModel.effectPath }
        if (sameModel == null) return@forEach
        sames.add(oldModel)
      }
      var release = mutableListOf<MaskLayer>()
      oldEffectModels.removeAll(sames)
      if (oldEffectModels.isEmpty() == false) {
        val temp = mutableListOf<Int>()
        oldEffectModels.forEach { model ->
          model.maskLayers?.values?.let { release.addAll(it) }
          val effectId: Int = (effectMap.remove(model.effectKey))?.effectId ?: return@forEach
          temp.add(effectId)
        }
        effectIdsToDestroy.addAll(temp)
        pendingRemovals = true
      }
      val newModels: MutableList<FilterModel> = ArrayList(newModes.size)
      newEffectModels.forEach { newMode: FilterModel ->
        sames.forEach { oldMode: FilterModel ->
          if (oldMode.effectPath == newMode.effectPath) {
            newMode.effectId = oldMode.effectId
            newMode.maskLayers = oldMode.maskLayers
          }
        }
        newModels.add((newMode))
      }
      models = newModels
      // Keeps only layers whose key matches the hashCode of a current mask, the key prepareLayers
      // stores, and queues the rest; no masks queues them all.
      newModels.forEach { model ->
        val oldMaskLayers = (model.maskLayers as? HashMap<Int, MaskLayer>) ?: return@forEach
        val newMaskLayers = model.masks
        if (newMaskLayers.isNullOrEmpty()) {
          release.addAll(oldMaskLayers.values)
          model.maskLayers = null
        } else {
          val idsToRemove = mutableListOf<Int>()
          oldMaskLayers.keys.forEach { key ->
            newMaskLayers.find { mask -> key == mask.hashCode() }
                ?.let { if (key != NO_ID) idsToRemove.add(key) }
          }
          release.addAll(
              oldMaskLayers.keys
                  .filter { key -> !idsToRemove.contains(key) }
                  .mapNotNull { key -> oldMaskLayers.remove(key) }
          )
        }
      }
      // 以上是需要销毁或删除的图层
      layers.addAll(release)
      // Queued layers mean prepareLayers must run again.
      if (release.isNotEmpty()) setPrepared(false)
      pendingLayers = layers.isNotEmpty()
      // Old [A,B] and new [A,B,C] give two sames against three new models, so initialized is
      // cleared and effects must be created again.
      if (oldEffectModels.isEmpty() == false || sames.size != newEffectModels.size) {
        initialized = false
      }
    } else {
      models = newModes
      initialized = false
    }
    // When nothing structural changed, new params take effect at once.
    if (initialized) {
      applyEffectParams()
    }
  }

  fun prepareFrame(width: Int, height: Int, params: OrangeFilter.OF_FrameData? = null) {
    // No-op until a context exists; null params send empty frame data.
    if (contextId == NO_ID) return
    OrangeFilter.prepareFrameData(
        contextId,
        width,
        height,
        params ?: OrangeFilter.OF_FrameData()
    )
  }

  fun clearTexture() {
    outputTexture?.bind()
  }

  /**
   * Destroys a copy of the queued ids, then clears the queue and the flag.
   */
  fun releaseRemovedEffects() {
    if (pendingRemovals) {
      destroyEffects(ArrayList(effectIdsToDestroy))
      effectIdsToDestroy.clear()
      pendingRemovals = false
    }
  }

  /**
   * Also deletes the intermediate textures and clears initialized, so initialize must run before
   * rendering again.
   */
  fun releaseLayers() {
    if (pendingLayers) {
      ArrayList(layers).forEach { layer: MaskLayer -> layer.release() }
      layers.clear()
      deleteTextures()
      initialized = false
      pendingLayers = false
    }
  }

  /**
   * Adds a MaskLayer for each mask with a bitmap whose hashCode key is new, keeping existing keys.
   * textureCount ends as 1 plus the largest map; maps of sizes 1 and 3 give 4.
   */
  fun prepareLayers() {
    textureCount = 1
    models?.forEach { model ->
      val currentEffect = effectMap[model.effectKey] ?: return@forEach
      val maskLayers = model.masks
      if (maskLayers.isNullOrEmpty()) return@forEach
      val maskLayerMap =
          (currentEffect.maskLayers as? HashMap<Int, MaskLayer>) ?: hashMapOf<Int, MaskLayer>()
      maskLayers.forEach { newLayer ->
        val key = newLayer.hashCode()
        val layer = maskLayerMap[key]
        if (layer == null) {
          if (newLayer.bitmap != null) {
            maskLayerMap[key] = MaskLayer().apply { this.setBitmap(newLayer.bitmap) }
          }
        }
      }
      currentEffect.maskLayers = maskLayerMap
      if (textureCount < 0 + 1 + maskLayerMap.size) {
        textureCount = 0 + 1 + maskLayerMap.size
      }
    }
    prepared = true
  }

  val hasPendingRemovals: Boolean
    get() = pendingRemovals

  val hasPendingLayers: Boolean
    get() = pendingLayers

  /**
   * Order matters: queued releases run first, the context precedes effects, and size and layers
   * precede createTextures. It does not set initialized.
   */
  fun initialize(width: Int, height: Int, models: List<FilterModel>) {
    this.models = models
    releaseRemovedEffects()
    releaseLayers()
    createContext()
    createEffects()
    initTexture(width, height)
    prepareLayers()
    createTextures()
    prepareFrame(width, height)
  }

  val isInitialized: Boolean
    get() = initialized

  val isPrepared: Boolean
    get() = prepared

  /**
   * Tears down effects, the context, the output and intermediate textures, and the models; queued
   * layers and ids are left as they are.
   */
  fun release() {
    releaseAll()
    width = NO_ID
    height = NO_ID
    initialized = false
    outputTexture?.release()
    outputTexture = null
    models = null
    deleteTextures()
    logSimpleNameInfo(this, "release isInit:$initialized")
  }

  fun setPendingRemovals(pendingRemovals: Boolean) {
    this.pendingRemovals = pendingRemovals
  }

  fun setPendingLayers(pendingLayers: Boolean) {
    this.pendingLayers = pendingLayers
  }

  fun setInitialized(initialized: Boolean) {
    this.initialized = initialized
  }

  fun setPrepared(prepared: Boolean) {
    this.prepared = prepared
  }
}
