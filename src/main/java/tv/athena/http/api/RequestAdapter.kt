package tv.athena.http.api

import java.lang.reflect.Type

// Http 业务层可以有 自己的 RequestAdapter
interface RequestAdapter<R, T> {

    //拿到response type 的类型
    //  例如 IResponse<User> type即为  User
    fun responseType(): Type

    /**
     * Converts the built request into the declared return type T of the service method.
     */
    fun adapt(request: IRequest<R>): T


    abstract class Factory {

        /**
         * Returns null when this factory cannot handle the given return type and annotations.
         */
        abstract fun get(returnType:Type, annotations: Array<out Annotation>, httpService:IHttpService): RequestAdapter<*, *>?

    }
}
