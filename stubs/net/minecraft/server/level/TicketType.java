// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.TicketType (SRG names).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long lifespan;

    private TicketType(String name, Comparator<T> comparator, long lifespan) {
        this.name = name;
        this.comparator = comparator;
        this.lifespan = lifespan;
    }

    /** create: lifespan in ticks. */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        // Unlike Minecraft, a nonzero lifespan never makes tickets expire here.
        return new TicketType<>(name, comparator, lifespan);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
