// Stand-in for NeoForge's RegisterKeyMappingsEvent (mod bus): collects the registered key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public final List<KeyMapping> mappings = new ArrayList<>();
    public void register(KeyMapping key) { mappings.add(key); }
}
