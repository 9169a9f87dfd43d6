// Stand-in for Forge's FMLJavaModLoadingContext: the mod bus group of the mod being constructed.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final BusGroup modBusGroup = new BusGroup();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }

    /**
     * Constructs the mod class inside a new context and returns that context's mod bus group.
     */
    public static BusGroup construct(Class<?> modClass) throws ReflectiveOperationException {
        current = new FMLJavaModLoadingContext();
        modClass.getConstructor().newInstance();
        return current.modBusGroup;
    }
}
