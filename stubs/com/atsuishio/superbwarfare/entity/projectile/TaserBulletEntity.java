// Stand-in for Superb Warfare's TaserBulletEntity: an empty projectile, enough to fire one here.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.projectile.Projectile;

public class TaserBulletEntity extends Projectile {
}
