/* Minecraft stand-in (not part of the mod): only what the mod and its mixins use. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 pos) {
        wanted = pos;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getEyePosition());
    }

    /**
     * The turn limits are ignored, unlike Minecraft, which caps each tick's turn by them.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(new Vec3(x, y, z));
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        setLookAt(x, y, z);
    }

    public boolean isLookingAtTarget() {
        return wanted != null;
    }

    public void tick() {
        if (wanted != null) {
            mob.setYHeadRot((float) (Math.atan2(wanted.z - mob.getZ(), wanted.x - mob.getX()) * 180.0 / Math.PI) - 90.0f);
            wanted = null;
        }
    }
}
