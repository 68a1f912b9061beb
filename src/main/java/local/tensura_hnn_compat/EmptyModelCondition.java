/*
 * Data-load condition that passes when the config enables its one entity id, asking
 * EmptyModelConfig on every test so edits to the file take effect without rebuilding the
 * condition.
 */
package local.tensura_hnn_compat;

import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

public final class EmptyModelCondition implements ICondition {
    private final String entityId;
    private final MapCodec<EmptyModelCondition> codec;

    public EmptyModelCondition(String entityId) {
        this.entityId = entityId;
        // The condition carries no data, so it always decodes to this instance.
        this.codec = MapCodec.unit(this);
    }

    @Override
    public boolean test(IContext context) {
        // True when the global switch is on or this id is set to true; ids missing from the file
        // count as false.
        return EmptyModelConfig.isEnabled(entityId);
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return codec;
    }
}
