// Stand-in for Point Blank's ProjectileLike: an empty entity that is not a Minecraft Projectile, so that the
// Point Blank branches can run here.
package com.vicmatskiv.pointblank.entity;

import net.minecraft.world.entity.Entity;

public class ProjectileLike extends Entity {
}
