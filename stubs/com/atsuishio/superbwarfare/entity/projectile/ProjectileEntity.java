// Stand-in for Superb Warfare's ProjectileEntity: an empty projectile, enough to fire one here.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.projectile.Projectile;

public class ProjectileEntity extends Projectile {
}
