/*
 * Delivers posted SlyMessage objects to handlers registered per message class. subscribe builds
 * one generated "$$SlyBinder" handler for each class that declares a MessageBinding method and
 * records it under the observer. It then registers every message that handler lists under its
 * event class. sendMessage finds handlers by the message's runtime class and runs each one inline,
 * on the main looper, or on a private background thread, with an optional delay. A fair read-write
 * lock keeps registration and dispatch from overlapping.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import tv.athena.annotation.MessageBinding

object SlyBridge : Handler.Callback {

    private const val TAG = "SlyBridge"

    private val mIoThread = HandlerThread("SlyBridgeIOThread")

    private lateinit var mIoHandler: Handler

    private val mMainHandler = Handler(Looper.getMainLooper(), this)

    /**
     * Maps each event class to a handler-to-options map; if a handler lists the same event twice,
     * only the last options are kept.
     */
    private val mMessageCenter = ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>>()

    /**
     * Maps each observer to the handlers built for it, which unSubscribe uses to undo
     * registration.
     */
    private val mSlyCenter = ConcurrentHashMap<Any, ArrayList<IMessageHandler>>()

    private val mLock = ReentrantReadWriteLock(true)


    /**
     * The thread must be started before its looper is read for the background handler.
     */
    init {
        mIoThread.start()
        mIoHandler = Handler(mIoThread.looper, this)
    }

    class IMessage(
        var event: Class<*>,
        var mainThread: Boolean = true,
        var sync: Boolean = false,
        var delay: Long = 0
    )

    interface IMessageHandler {
        fun messages(): ArrayList<IMessage>

        fun handlerMessage(message: Message)
    }

    private fun existMessageBinding(observer: Any): Boolean = observer.javaClass.methods
        .any { it.getAnnotation(MessageBinding::class.java) != null }

    private fun register(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        messageHandler.messages().forEach { message ->
            var handlers = mMessageCenter[message.event]
            if (handlers == null) {
                handlers = hashMapOf()
            }

            // The inner map is a plain HashMap, so it is changed only under the write lock; the
            // put that follows stores maps that were just created.
            handlers[messageHandler] = message
            mMessageCenter[message.event] = handlers
        }
        mLock.writeLock().unlock()
    }

    private fun unregister(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        messageHandler.messages().forEach { message ->
            val set = mMessageCenter[message.event]
            set?.remove(messageHandler)
        }
        mLock.writeLock().unlock()
    }

    fun sendMessage(message: SlyMessage) {
        mLock.readLock().lock()
        try {
        // The lookup uses the exact runtime class, so handlers bound to a supertype of the message
        // are not reached.
        val set = mMessageCenter[message.javaClass]

        set?.forEach {
            val sync = it.value.sync
            val mainThread = it.value.mainThread
            val delay = it.value.delay
            val realMessage = Message()
            realMessage.obj = message
            // A sync handler runs on the caller's thread before sendMessage returns, and its delay
            // and mainThread settings are ignored.
            if (sync) {
                it.key.handlerMessage(realMessage)
            } else if (mainThread) {
                // The Runnable becomes the message callback, so the Handler runs it directly
                // instead of calling handleMessage.
                val threadMessage = Message.obtain(mMainHandler, Runnable { it.key.handlerMessage(realMessage) })
                if (delay > 0) {
                    mMainHandler.sendMessageDelayed(threadMessage, delay)
                } else {
                    mMainHandler.sendMessage(threadMessage)
                }
            } else {
                val threadMessage = Message.obtain(mIoHandler, Runnable { it.key.handlerMessage(realMessage) })
                if (delay > 0) {
                    mIoHandler.sendMessageDelayed(threadMessage, delay)
                } else {
                    mIoHandler.sendMessage(threadMessage)
                }
            }
        }
        } finally {
            mLock.readLock().unlock()
        }
    }

    fun subscribe(observer: Any): Boolean {
        // Returns false for an observer that is already subscribed or has no public MessageBinding
        // method; methods lists public methods, including inherited ones.
        if (mSlyCenter[observer] != null || !existMessageBinding(observer)) {
            return false
        }

        val allMethods = observer.javaClass.methods

        // Names are reduced to declaring classes, so an observer whose hierarchy has bindings in
        // several classes gets one binder per class.
        val messageMethods = allMethods
            .filter { it.getAnnotation(MessageBinding::class.java) != null }
            .map { it.declaringClass.name }
            .toSet()


        messageMethods.forEach { bingdingName ->
            try {
                val bindingClazz = Class.forName("$bingdingName\$\$SlyBinder")
                val bindingConstructor =
                    bindingClazz.getDeclaredConstructor(Class.forName(bingdingName), SlyBridge::class.java)
                bindingConstructor.isAccessible = true
                val messageHandler =
                    bindingConstructor.newInstance(observer, SlyBridge)
                if (messageHandler is IMessageHandler) {
                    synchronized(observer) {
                        val list = mSlyCenter[observer] ?: arrayListOf()
                        list.add(messageHandler)
                        mSlyCenter[observer] = list
                    }
                    register(messageHandler)
                } else {
                    return false
                }
            } catch (e: Exception) {
                // If the binder for one class fails, the method returns false, but handlers
                // already registered for earlier classes remain in place.
                return false
            }
        }

        return true
    }


    fun unSubscribe(observer: Any): Boolean {
        // Returns false when the observer was never subscribed or has already been removed.
        if (mSlyCenter[observer] == null) {
            return false
        }

        mSlyCenter.remove(observer)?.let {
            synchronized(observer) {
                it.forEach { unregister(it) }
                it.clear()
            }
        }

        return true
    }

    /**
     * Messages posted here carry their own Runnable callback, so this hook only has to report the
     * message as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
}
