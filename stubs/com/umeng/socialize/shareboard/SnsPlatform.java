// Stand-in for the UMeng share SDK: the board item handed to ShareBoardlistener; the app reads
// nothing from it, so it holds nothing.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
