/*
 * setProgressListener returns IUpLoadRequest, while the inherited setters return plain IRequest,
 * so it belongs first in a chain.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

/**
 * A request that sends a body and reports how much of it has been written.
 */
interface IUpLoadRequest<T> : IRequest<T> {
    fun setProgressListener(progressListener: IProgressListener): IUpLoadRequest<T>
}
