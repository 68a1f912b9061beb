// Stand-in for NeoForge's registries: the condition-codec registry, a plain map from id to codec.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {
    }

    public static final class Keys {
        // The key stands for the registry itself.
        public static final Map<String, MapCodec<? extends ICondition>> CONDITION_CODECS = new HashMap<>();

        private Keys() {
        }
    }
}
