package com.example.addon;

import net.minecraft.world.entity.projectile.Projectile;

/** An addon's projectile, known to the mod only through the extra class and prefix settings. */
public class AddonBullet extends Projectile {
}
