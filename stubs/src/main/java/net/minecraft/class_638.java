// Stand-in for Minecraft's ClientWorld (intermediary class_638): only its presence (non-null while joined) matters.
package net.minecraft;

public class class_638 {
}
