/*
 * Mod entry point that registers one data-load condition codec per id in
 * EmptyModelConfig.EMPTY_MODELS. The static block queues the registrations. The constructor makes
 * sure the config file exists, then attaches the register to the mod event bus so they are
 * applied.
 */
package local.tensura_hnn_compat;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(TensuraHnnCompat.MOD_ID)
public final class TensuraHnnCompat {
    public static final String MOD_ID = "tensura_hnn_compat";

    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
        DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, MOD_ID);

    static {
        // One condition type per empty model, e.g. "empty_trnightmare_ogre".
        for (String entityId : EmptyModelConfig.EMPTY_MODELS) {
            // Each supplier builds a condition bound to its own entity id when the registry is
            // filled.
            CONDITION_CODECS.register(conditionName(entityId), () -> new EmptyModelCondition(entityId).codec());
        }
    }

    public TensuraHnnCompat(IEventBus bus) {
        // Creating the file at construction gives users a file to edit on first launch.
        EmptyModelConfig.ensureCreated();
        CONDITION_CODECS.register(bus);
    }

    private static String conditionName(String entityId) {
        return "empty_" + entityId.toLowerCase(Locale.ROOT).replace(':', '_');
    }
}
