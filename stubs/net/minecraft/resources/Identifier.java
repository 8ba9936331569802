// Stand-in for Minecraft's resource id.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	/**
	 * Unlike Minecraft, which throws on invalid characters, this stub checks neither part.
	 */
	public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

	public static Identifier tryParse(String text) {
		int colon = text.indexOf(':');
		String namespace = colon < 1 ? "minecraft" : text.substring(0, colon), path = text.substring(colon + 1);
		return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_.\\-/]+") ? new Identifier(namespace, path) : null;
	}

	public String toString() { return namespace + ":" + path; }
}
