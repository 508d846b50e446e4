package com.appharbr.sdk.utils;

import java.lang.reflect.Field;

/**
 * One step of a cached field path: the field read and how the walk moved on from its value.
 */
public class CachedField {

    /**
     * Both fields are final, so a step stored in a cached path never changes afterwards.
     */
    private final Field field;
    private final CachedFieldType type;

    public CachedField(Field field, CachedFieldType type) {
        this.field = field;
        this.type = type;
    }

    public Field getField() {
        return field;
    }

    public CachedFieldType getType() {
        return type;
    }
}
