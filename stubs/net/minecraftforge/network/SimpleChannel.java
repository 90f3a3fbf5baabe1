// Stand-in for the host's SimpleChannel: only what the mod uses.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

// Both sides run in this process, joined as a connection would join them: send encodes the packet, and the receiving
// side decodes it by id and runs its handler on its own next tick, in the order sent. A packet to the server comes
// from the client's player; a packet to a player reaches the client only when that player is the client's own.
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> MessageBuilder<MSG> messageBuilder(Class<MSG> type, int id, NetworkDirection direction) {
        // The direction is ignored, so a message is handled whichever way it is sent, while Forge
        // does not handle a packet that arrives in a direction other than the one it was
        // registered for.
        return new MessageBuilder<>(this, type, id);
    }

    public SimpleChannel build() {
        return this;
    }

    public void send(Object message, PacketDistributor.PacketTarget target) {
        MessageBuilder<?> out = byClass.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not on channel " + name);
        }
        Minecraft client = Minecraft.getInstance();
        UUID own = client.getGameProfile().getId();
        if (target.toServer()) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            FriendlyByteBuf buf = encode(out, message);
            server.execute(() -> receive(buf, server.getPlayerList().getPlayer(own)));
            return;
        }
        for (ServerPlayer player : target.players()) {
            if (player.getUUID().equals(own)) {
                FriendlyByteBuf buf = encode(out, message);
                client.execute(() -> receive(buf, null));
            }
        }
    }

    private static FriendlyByteBuf encode(MessageBuilder<?> out, Object message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(out.id);
        out.encode(message, buf);
        return buf;
    }

    private void receive(FriendlyByteBuf buf, ServerPlayer sender) {
        byId.get(buf.readVarInt()).receive(buf, new CustomPayloadEvent.Context(sender));
        buf.release();
    }

    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, CustomPayloadEvent.Context> consumer;

        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<MSG> consumerMainThread(BiConsumer<MSG, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            channel.byClass.put(type, this);
            channel.byId.put(id, this);
            return channel;
        }

        private void encode(Object message, FriendlyByteBuf buf) {
            encoder.accept(type.cast(message), buf);
        }

        private void receive(FriendlyByteBuf buf, CustomPayloadEvent.Context context) {
            consumer.accept(decoder.apply(buf), context);
        }
    }
}
