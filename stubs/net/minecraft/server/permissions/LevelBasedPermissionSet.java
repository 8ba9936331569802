// Stand-in for Minecraft's permission levels, lowest first.
package net.minecraft.server.permissions;

public enum LevelBasedPermissionSet {
	ALL, MODERATOR, GAMEMASTER, ADMIN, OWNER;

	public boolean hasPermission(LevelBasedPermissionSet permission) { return compareTo(permission) >= 0; }
}
