/*
 * Kinds a Component is built with and reports through getComponent.
 */
package net.jallanor.lmm.androidagent.components;

public enum ComponentType {
	CPU, RAM, HDD, NETWORK
}
