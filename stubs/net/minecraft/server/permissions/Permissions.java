// Stand-in for Minecraft's permissions.
package net.minecraft.server.permissions;

public interface Permissions {
	LevelBasedPermissionSet COMMANDS_GAMEMASTER = LevelBasedPermissionSet.GAMEMASTER;
}
