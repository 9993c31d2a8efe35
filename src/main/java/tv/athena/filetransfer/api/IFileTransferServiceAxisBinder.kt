package tv.athena.filetransfer.api

import tv.athena.core.axis.AxisProvider
import tv.athena.filetransfer.impl.FileTransferService

// Axis resolves the provider by the "$$AxisBinder" class name suffix
class `IFileTransferService$$AxisBinder` : AxisProvider<IFileTransferService> {

    /**
     * Each call builds a new FileTransferService; no instance is cached here.
     */
    override fun buildAxisPoint(clazz: Class<IFileTransferService>): IFileTransferService {
        return FileTransferService()
    }
}
