/*
 * Gathers optional traits through chained setters that each store a field and return the same
 * factory, then build spawns a person from the PERSON entity type and applies only the traits that
 * were given. In build, the UUID, position, gender, age and custom name are applied before
 * initialize(reason), so initialize already sees them. The name and profession are applied after
 * initialize, so they override whatever initialize set for those values.
 */
package com.calnovel.mca.entity;

import com.calnovel.mca.entity.ai.relationship.Gender;
import com.calnovel.mca.registry.EntitiesMCA;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.Vec3;

/** Builds a person with the given traits; what is not given is made up as for any new villager. */
public final class VillagerFactory {
    private final ServerLevel level;
    private UUID uuid;
    private String name;
    private Gender gender;
    /**
     * Boxed so that null means not given; withAge boxes its int argument, so an age of 0 still
     * counts as given.
     */
    private Integer age;
    private VillagerProfession profession;
    private Vec3 position;

    private VillagerFactory(ServerLevel level) {
        this.level = level;
    }

    public static VillagerFactory newVillager(ServerLevel level) {
        return new VillagerFactory(level);
    }

    public VillagerFactory withUUID(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public VillagerFactory withName(String name) {
        this.name = name;
        return this;
    }

    public VillagerFactory withGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public VillagerFactory withAge(int age) {
        this.age = age;
        return this;
    }

    public VillagerFactory withProfession(VillagerProfession profession) {
        this.profession = profession;
        return this;
    }

    /**
     * Takes the entity's position as it is at this call, so later moves of that entity do not
     * change where the person is placed.
     */
    public VillagerFactory withPosition(Entity entity) {
        return withPosition(entity.position());
    }

    public VillagerFactory withPosition(Vec3 position) {
        this.position = position;
        return this;
    }

    public VillagerEntityMCA build() {
        return build(EntitySpawnReason.NATURAL);
    }

    /**
     * Each trait left null is skipped. For example, a factory given only a name produces a person
     * whose gender, age, position and profession all come from creation and initialize.
     */
    public VillagerEntityMCA build(EntitySpawnReason reason) {
        VillagerEntityMCA villager = EntitiesMCA.PERSON.create(level, reason);
        if (uuid != null) villager.setUUID(uuid);
        if (position != null) villager.snapTo(position.x, position.y, position.z);
        if (gender != null) villager.getGenetics().setGender(gender);
        if (age != null) villager.setAge(age);
        if (name != null) villager.setCustomName(net.minecraft.network.chat.Component.literal(name));
        // Splits the traits in two: those set above are applied before initialize runs, and the
        // name and profession set below are applied after it, so they take precedence over
        // anything initialize sets.
        villager.initialize(reason);
        if (name != null) villager.setName(name);
        if (profession != null) villager.setProfession(profession);
        return villager;
    }
}
