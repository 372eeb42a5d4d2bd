// Stand-in for SuperbWarfare's VehicleType: the kind of a vehicle, read from its data file ("Type").
package com.atsuishio.superbwarfare.data.vehicle.subdata;

public enum VehicleType { LAND, BOAT, AIRPLANE, HELICOPTER, DRONE, AIRSHIP }
