// Stand-in for DataFixerUpper's MapCodec: only the unit codec that the mod makes and the host decodes with.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }

    // A unit codec reads nothing from the entry and always yields its value.
    public A decode(JsonObject entry) {
        // NeoForge's MapCodec decodes through DynamicOps into a DataResult; this stub returns the
        // value bare.
        return value;
    }
}
