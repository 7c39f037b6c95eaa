// Stand-in for Minecraft's Resource: one found resource file, from a pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String packId;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(String packId, IoSupplier<InputStream> streamSupplier) {
        this.packId = packId;
        this.streamSupplier = streamSupplier;
    }

    public String m_215506_() { return packId; }
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); }
}
