/*
 * Turns java.lang.reflect Type values into the classes and type arguments that a service proxy
 * needs. getCallResponseType takes the first type argument off a return type. getSupertype walks
 * the declared supertypes of a type until it reaches the wanted class, carrying the type arguments
 * down at each step. findSupertype and substitute do that walk recursively and keep no state.
 */
package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection helpers for the HTTP service proxies: raw classes of generic types, type arguments,
 * and a generic supertype with the type arguments of the given type filled in.
 */
object ClazzTypeUtils {

    /**
     * A generic array maps to the array class of its component's raw class, so List<String>[]
     * gives List[]. A wildcard maps to its first upper bound, so ? super Foo gives Object, and a
     * type variable maps to Object.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        is TypeVariable<*> -> Any::class.java
        else -> throw IllegalArgumentException("Unexpected type $type of ${type.javaClass.name}")
    }

    /** The upper bound of type argument [index] of [type] (for List<out Foo>, Foo). */
    @JvmStatic
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        // An out-of-range index throws IllegalArgumentException; for Map<K, V>, only 0 and 1 pass.
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        // A wildcard argument is replaced by its first upper bound, and any other argument is
        // returned unchanged.
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /** The response type of a call's return type, e.g. Foo for IRequest<Foo>. */
    @JvmStatic
    fun getCallResponseType(returnType: Type): Type {
        require(returnType is ParameterizedType) { "Call return type must be parameterized as Call<Foo>: $returnType" }
        return getParameterUpperBound(0, returnType)
    }

    /** [toResolve] as a supertype of [context] (whose raw class is [rawType]), e.g. Map<String, String> for HashMap<String, String>. */
    @JvmStatic
    fun getSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        // Throws IllegalArgumentException when rawType is not a subtype of toResolve. If the walk
        // finds no path, the bare class toResolve is returned without type arguments.
        require(toResolve.isAssignableFrom(rawType)) { "$rawType is not a $toResolve" }
        return findSupertype(context, toResolve) ?: toResolve
    }

    private fun findSupertype(type: Type, toResolve: Class<*>): Type? {
        val raw = getRawType(type)
        if (raw == toResolve) return type
        val bindings = HashMap<TypeVariable<*>, Type>()
        if (type is ParameterizedType) {
            // Pairs each type parameter with its actual argument, so for HashMap<String, Integer>
            // K maps to String and V maps to Integer.
            raw.typeParameters.zip(type.actualTypeArguments).forEach { (variable, actual) -> bindings[variable] = actual }
        }
        // Interfaces are tried before the superclass, and the walk follows the first supertype
        // that is assignable to toResolve.
        val supertypes = raw.genericInterfaces.toMutableList()
        raw.genericSuperclass?.let { supertypes.add(it) }
        for (supertype in supertypes) {
            // For example, HashMap's interface Map<K, V> becomes Map<String, Integer>, whose raw
            // class equals toResolve on the next call.
            val resolved = substitute(supertype, bindings)
            if (toResolve.isAssignableFrom(getRawType(resolved))) {
                return findSupertype(resolved, toResolve)
            }
        }
        return null
    }

    /**
     * Replaces bound type variables at the top level and inside the arguments of parameterized
     * types. Wildcards, arrays and unbound variables are returned as they are.
     */
    private fun substitute(type: Type, bindings: Map<TypeVariable<*>, Type>): Type = when (type) {
        is TypeVariable<*> -> bindings[type] ?: type
        is ParameterizedType -> {
            val args = type.actualTypeArguments.map { substitute(it, bindings) }.toTypedArray()
            object : ParameterizedType {
                // Returns a copy, so a caller that changes the array cannot alter this type.
                override fun getActualTypeArguments(): Array<Type> = args.clone()
                override fun getRawType(): Type = type.rawType
                override fun getOwnerType(): Type? = type.ownerType
                override fun toString(): String = "${(type.rawType as Class<*>).name}<${args.joinToString()}>"
            }
        }
        else -> type
    }

    /** An HTTP API must be declared as an interface. */
    @JvmStatic
    fun <T> validateServiceInterface(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces." }
    }
}
