/*
 * Declares an empty class that holds no constants, fields or methods.
 */
package net.jallanor.lmm.androidagent.protocol;

public class ProtocolSession {

}
