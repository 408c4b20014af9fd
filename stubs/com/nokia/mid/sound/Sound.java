// Stand-in for the phone maker's tone player, a device that no registry serves: it keeps the
// tune's data and whether it plays, and makes no sound. Not packed into the game's JAR.
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;

	public byte[] data;
	public boolean playing = false;

	public Sound(byte[] data, int type)
	{
		this.data = data;
	}

	public void play(int loop)
	{
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}
}
