/*
 * Holds a filter's name and path, a mutable decorate flag and a second name/path pair.
 */
package app.camera.filter.model

data class FilterModel (
    val name:String? = null,
    val path :String? = null,
    var needDecorate:Boolean = false,
    val name2: String? = null,
    val path2: String? = null
){
    /**
     * Leaves out name2 and path2.
     */
    override fun toString(): String {
        return "OfFilterModel(name=$name, path=$path, isNeedDecorate=$needDecorate)"
    }
}
