/*
 * Keeps an abstract registry of named RtBinder services and hands out one shared implementation,
 * created by reflection at most once under a lock and reached through getServiceManager.
 */
package tiny.root.rt

import tiny.root.runtime.RtBinder

abstract class RtServiceManager {
    
    companion object {
        // The implementation is looked up reflectively on first use
        private val defaultImpl: RtServiceManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // getDefault is invoked statically with a null receiver. A missing class or a failed
            // cast makes the lazy initializer throw, and it runs again on the next access.
            Class.forName("tiny.root.rt.impl.RtServiceManagerImpl")
                .getMethod("getDefault")
                .also { it.isAccessible = true }
                .invoke(null) as RtServiceManager
        }
        
        @JvmStatic
        fun getServiceManager(): RtServiceManager = defaultImpl
    }
    
    abstract fun describe(binder: RtBinder?): String
    
    abstract val serviceNames: List<String>
    
    abstract fun lookup(name: String): RtBinder
    
    abstract fun register(name: String, binder: RtBinder)
    
    abstract fun unregister(binder: RtBinder)
    
    abstract fun remove(name: String): Boolean
}
