/* Stand-in mod loader (not part of the mod): tells Mixin which service this loader provides. */
package loader;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class LoaderServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandInLoader";
    }

    @Override
    public String getServiceClassName() {
        return LoaderMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
