/*
 * Runs camera frames through a two-pass GL pipeline. A pass-through program draws the external OES
 * camera texture into an offscreen texture, and the effect chain renders from that texture's id. A
 * vertical-flip filter then draws to the default framebuffer. Each pass keeps its program, size,
 * texture and framebuffer in its own RenderState, built lazily inside draw() and guarded by ready
 * flags so later frames reuse them. setSize() stores the new size, resizes the chain and tears
 * everything down, so the next draw() rebuilds at that size.
 */
package app.filter.render

import android.opengl.GLES20
import app.filter.state.OFFilterModel
import app.filter.state.RenderState
import com.otaliastudios.opengl.program.GlProgram
import com.otaliastudios.opengl.texture.GlFramebuffer
import com.otaliastudios.opengl.texture.GlTexture
import effect.render.FilterEffectRenderer
import com.otaliastudios.cameraview.filter.Filter
import com.otaliastudios.cameraview.filter.NoFilter
import com.otaliastudios.cameraview.size.Size
import com.otaliastudios.opengl.core.Egloo

class FilterRenderer(var models: List<OFFilterModel>) : Filter {
    companion object {
        val TAG: String = FilterRenderer::class.java.simpleName
    }
    // 尺寸
    var inputSize: Size? = null

    private val oesFilter = NoFilter()
    private val oesState = RenderState()

    private val flipFilter = VerticalFlipFilter()
    private val flipState = RenderState()

    private val chain = FilterEffectRenderer()

    override fun getVertexShader(): String {
        return "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n"
    }

    override fun getFragmentShader(): String {
        return "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n"
    }

    /**
     * Called every frame from draw() before initChain(); returns false, after printing the stack
     * trace, if either release call throws.
     */
    private fun createChain(): Boolean {
        return try {
            chain.releaseRemovedEffects()
            chain.releaseLayers()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads state.size, which updateSize() fills in, so it must run after updateSize(). With no
     * size it returns false and leaves bufferReady unset, so the next call retries. On success the
     * GL_TEXTURE0 2D texture is attached to a new framebuffer, and bufferReady skips this work
     * until releaseFramebuffer() clears it.
     */
    private fun setupFramebuffer(state: RenderState): Boolean {
        if (state.bufferReady) {
            return true
        }
        try {
            val w = state.size?.width ?: return false
            val h = state.size?.height ?: return false
            state.texture = GlTexture(
                GLES20.GL_TEXTURE0,
                GLES20.GL_TEXTURE_2D,
                w,
                h
            )
            state.framebuffer = GlFramebuffer()
            state.framebuffer?.let { framebuffer ->
                val texture = state.texture ?: return false
                framebuffer.attach(texture)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        state.bufferReady = true
        return true
    }

    /**
     * Initializes the chain once, guarded by its isInitialized flag, at the OES pass size and with
     * the current models; returns false without initializing while that size is still null.
     */
    private fun setupChain(state: RenderState): Boolean {
        if (chain.isInitialized) {
            return true
        }
        try {
            val w = state.size?.width ?: return false
            val h = state.size?.height ?: return false
            chain.initialize(w, h, models)
            chain.setInitialized(true)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Prepares the chain's layers unless the chain reports itself prepared; draw() calls it after
     * setupChain() and createChain().
     */
    private fun initChain(): Boolean {
        if (chain.isPrepared) {
            return true
        }
        return try {
            chain.prepareLayers()

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 设置并生成渲染program
    private fun setupProgram(
        state: RenderState,
        filter: Filter
    ): Boolean {
        // The flag makes this run once per pass until releaseProgram() clears it; on failure the
        // flag stays false and the next draw() tries again.
        if(state.programReady) {
            return true
        }
        try {
            val programFactory = GlProgram
            val vertexShader = filter.vertexShader
            val fragmentShader = filter.fragmentShader
            state.program = programFactory.create(vertexShader, fragmentShader)
            filter.onCreate(state.program)

        } catch (e: Exception) {
            return false
        }
        state.programReady = true
        return true
    }

    // 销毁数据
    private fun releaseFramebuffer(state: RenderState): Boolean {
        if (!state.bufferReady) {
            return true
        }
        try {
            state.framebuffer?.release()
            state.framebuffer = null

            state.texture?.release()
            state.texture = null

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        state.bufferReady = false
        return true
    }

    // 销毁program
    private fun releaseProgram(
        state: RenderState,
        filter: Filter
    ): Boolean {
        // Mirrors setupProgram(): lets the filter drop its handles, deletes the GL program, then
        // resets program to -1 and clears the flag so setupProgram() builds a new one.
        if (!state.programReady) {
            return true
        }
        // 释放 program
        try {
            filter.onDestroy()
            GLES20.glDeleteProgram(state.program)
            state.program = -1
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        state.programReady = false
        return true
    }

    // 更新尺寸
    private fun updateSize(
        state: RenderState,
        filter: Filter
    ): Boolean {
        // Example: with inputSize 1280x720 and state.size null, the state and filter take
        // 1280x720; the next draw() finds them equal and returns at once. A null inputSize also
        // returns true and leaves state.size null.
        val newSize = inputSize
        // An unchanged size does nothing here; the framebuffer is rebuilt at a new size only
        // because setSize() released it first.
        if (newSize == null || newSize == state.size) {
            return true
        }
        try {
            state.size = inputSize
            val w = inputSize?.width ?: return false
            val h = inputSize?.height ?: return false
            filter.setSize(w, h)

            "maybeSetSize: $inputSize"
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * The copy shares this models list and gets the same size through setSize(); its own
     * RenderStates start empty, so its GL resources are built on its first draw().
     */
    override fun copy(): Filter {
        val filterCopy = FilterRenderer(models)
        inputSize?.let { size ->
            val w = size.width ?: return filterCopy
            val h = size.height ?: return filterCopy
            filterCopy.setSize(w, h)
        }
        return filterCopy
    }

    /**
     * Left empty: each pass creates its own program in setupProgram() instead of using the one
     * passed in.
     */
    override fun onCreate(program: Int) {
    }

    // 渲染绘制
    override fun draw(timestamp: Long, transformMatrix: FloatArray) {

        // Order matters: updateSize() must precede setupFramebuffer() and setupChain(), which read
        // state.size. The helpers' results are not checked; if the offscreen texture was never
        // created, the return below ends the frame before anything reaches the screen.
        try {
            // Step 1: 渲染 OES 纹理并应用滤镜
            updateSize(oesState, oesFilter)
            setupProgram(oesState, oesFilter)
            setupFramebuffer(oesState)
            setupChain(oesState)
            createChain()
            initChain()
            GLES20.glUseProgram(oesState.program)

            // Binding the OES framebuffer makes oesFilter's draw land in the offscreen texture
            // whose id then feeds the chain.
            oesState.framebuffer?.bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            oesFilter.draw(timestamp, transformMatrix)
            // 获取离屏纹理并渲染滤镜链
            val textureId = oesState.texture?.id ?: return
            chain.render(textureId)
            chain.clearTexture()
            // Step 2: 渲染到屏幕
            updateSize(flipState, flipFilter)
            setupProgram(flipState, flipFilter)
            GLES20.glUseProgram(flipState.program)
            // Framebuffer 0 is the current EGL surface, so this pass draws there; the identity
            // matrix leaves the flip filter's own inversion as the only texture transform.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            flipFilter.draw(timestamp, Egloo.IDENTITY_MATRIX)
            chain.unbindTexture()
            // Resets unit 0 as active and unbinds the program, leaving GL state neutral for
            // whatever draws next.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glUseProgram(0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 设置渲染尺寸
    override fun setSize(width: Int, height: Int) {
        inputSize = Size(width, height)
        chain.resize(width, height)
        // Releases everything so the next draw() rebuilds programs and framebuffers at the new size.
        onDestroy()
    }
    /**
     * Replaces the list used by later copies and chain initialization, and hands it to the chain.
     */
    fun updateModels(list: List<OFFilterModel>) {
        models = list
        chain.updateModels(list)
    }
    // 资源释放
    override fun onDestroy() {
        // Each pass releases its framebuffer, then its program, and the chain goes last. Each
        // helper returns early when its flag is already clear, so a second call skips both passes.
        releaseFramebuffer(oesState)
        releaseProgram(oesState, oesFilter)

        releaseFramebuffer(flipState)
        releaseProgram(flipState, flipFilter)
        chain.release()
    }

    // 公共销毁释放方法
    fun release() {
        onDestroy()
    }


}
