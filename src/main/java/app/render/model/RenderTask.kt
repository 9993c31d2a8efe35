/*
 * Groups filter tasks with optional frame results and a listener that can be cleared.
 */
package app.render.model

import app.render.callback.ResultListener

class RenderTask(val filterTasks: List<FilterTask>, val frameResults: List<FrameResult?>?, var callback: ResultListener?)
