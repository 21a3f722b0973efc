/*
 * Stand-in for the cocos2d-x game's handler interface (not the game's code): one Lua-to-Java call.
 */
package org.cocos2dx.lua;

interface IHandler {
    String handle(AppInterface p, String action, String arg, String callback) throws Exception;
}
