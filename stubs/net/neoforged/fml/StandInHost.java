// Stand-in for the NeoForge game host: starts the mod, then loads datapack entries through their conditions.
package net.neoforged.fml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import local.tensura_hnn_compat.TensuraHnnCompat;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    private StandInHost() {
    }

    public static void main(String[] folders) throws Exception {
        byte[] toml = StandInHost.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes();
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"").matcher(new String(toml, StandardCharsets.UTF_8));
        String annotated = TensuraHnnCompat.class.getAnnotation(Mod.class).value();
        if (!modId.find() || !modId.group(1).equals(annotated)) {
            System.err.println("@Mod(\"" + annotated + "\") names no modId of META-INF/neoforge.mods.toml");
            return;
        }
        IEventBus bus = BusBuilder.builder().build();
        new TensuraHnnCompat(bus);
        bus.post(new RegisterEvent());

        load(folders);
        Scanner input = new Scanner(System.in, StandardCharsets.UTF_8);
        while (input.hasNextLine()) {
            // Only a line that reads /reload after trimming triggers a reload here, whereas the
            // game takes /reload as a command rather than reading it from standard input.
            if (input.nextLine().trim().equals("/reload")) {
                load(folders);
            }
        }
    }

    private static void load(String[] folders) throws Exception {
        for (String folder : folders) {
            try (Stream<Path> walk = Files.walk(Path.of(folder))) {
                for (Path file : walk.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                    System.out.println((conditionsHold(file) ? "loaded " : "skipped ") + file);
                }
            }
        }
    }

    private static boolean conditionsHold(Path file) throws Exception {
        JsonArray conditions = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
            .getAsJsonArray("neoforge:conditions");
        for (JsonElement condition : conditions == null ? new JsonArray() : conditions) {
            String type = condition.getAsJsonObject().get("type").getAsString();
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.Keys.CONDITION_CODECS.get(type);
            if (codec == null) {
                System.out.println("unknown condition type " + type + " in " + file);
                return false;
            }
            if (!codec.decode(condition.getAsJsonObject()).test(new ICondition.IContext() { })) {
                return false;
            }
        }
        return true;
    }
}
