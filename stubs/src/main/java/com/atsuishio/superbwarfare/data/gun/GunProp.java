// Stand-in for SuperbWarfare's GunProp: the numeric properties of a vehicle weapon.
package com.atsuishio.superbwarfare.data.gun;

public enum GunProp { VELOCITY, GRAVITY, DAMAGE, EXPLOSION_RADIUS, MAGAZINE, RELOAD_TIME }
