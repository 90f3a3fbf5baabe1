// Stand-in for the host's EntityArgument: only what the mod uses. It keeps the selector text
// (@s, @a, @p or a player name) and resolves it when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only @s, @a and @p are read, without bracketed options, and the result is plain
            // text; Minecraft also takes @r and bracketed options, and parses to an entity
            // selector.
            if (reader.canRead() && "sap".indexOf(reader.peek()) >= 0) {
                reader.skip();
                return reader.getString().substring(start, reader.getCursor());
            }
            reader.setCursor(start);
            throw reader.error("Unknown selector type");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw reader.error("Expected a player name or selector");
        }
        return name;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String selector = context.getArgument(name, String.class);
        List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
        Vec3 origin = source.getEntity() != null ? source.getEntity().position() : source.getPosition();
        List<ServerPlayer> found = switch (selector) {
            case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            case "@a" -> List.copyOf(all);
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(origin))).stream().toList();
            default -> {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(selector);
                yield player == null ? List.of() : List.of(player);
            }
        };
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No player was found", 0);
        }
        return found;
    }
}
