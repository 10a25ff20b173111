// Stand-in for TaCZ's EntityKineticBullet: an empty projectile, so that the TaCZ branches can run here.
package com.tacz.guns.entity;

import net.minecraft.world.entity.projectile.Projectile;

public class EntityKineticBullet extends Projectile {
}
