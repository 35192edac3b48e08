package org.cocos2dx.lib;

/**
 * The activity class of the Cocos2d-x engine, by name only: its presence on the class path tells
 * the library that it runs under that engine.
 */
public class Cocos2dxActivity {
}
