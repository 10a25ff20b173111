// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (SRG names): who runs a command,
// where, with which permission level, and where its messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<String> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Entity entity;
    private final MinecraftServer server;

    public CommandSourceStack(Consumer<String> output, Vec3 position, ServerLevel level, int permissionLevel,
                              Entity entity, MinecraftServer server) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
        this.server = server;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return this.server;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return this.level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return this.position;
    }

    /** getEntity: null for the console. */
    public Entity m_81373_() {
        return this.entity;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here; in Minecraft a true value also relays the message to
        // other operators.
        this.output.accept(message.get().getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Plain text only, while Minecraft shows failure messages in red.
        this.output.accept(message.getString());
    }
}
