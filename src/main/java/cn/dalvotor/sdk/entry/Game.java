/*
 * Mutable holder for a game's numeric id and name.
 */
package cn.dalvotor.sdk.entry;

/**
 * 游戏(安装包下载保存时使用)
 */
public class Game {
	public int id;
	public String name;
}
