package com.appharbr.sdk.utils;

/**
 * How one step of a cached field path moves on from the value read from its field.
 */
public enum CachedFieldType {
    /** The field's value itself. */
    REGULAR,
    /** The invocation handler of the dynamic proxy held in the field. */
    PROXY,
    /** A child of the ViewGroup held in the field. */
    CHILD_VIEW,
    /** An element of the collection held in the field, or of a collection held as one of its map's values. */
    COLLECTION,
    /** A key of the map held in the field. */
    MAP_KEY,
    /** A value of the map held in the field. */
    MAP_VALUE,
    /** An element of the object array held in the field. */
    OBJECT_ARRAY,
    /** The referent of the weak reference held in the field. */
    WEAKREFERENCE,
    /** The value of the atomic reference held in the field. */
    ATOMICREFERENCE
}
