// Stand-in for NeoForge's ICondition: a datapack load condition and the codec it is read with.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /**
     * This is empty here; NeoForge's IContext offers tag lookups.
     */
    interface IContext {
    }
}
