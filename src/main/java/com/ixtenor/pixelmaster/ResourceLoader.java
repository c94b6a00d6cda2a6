package com.ixtenor.pixelmaster;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * The ResourceLoader reads the entries of a resource pack, a class path file that holds the
 * chunks of the PNG sprite sheets. A pack is a list of entries kept in name order, and each entry
 * is its name as written by DataOutputStream.writeUTF, its length as a 4-byte int, then that many
 * bytes: one whole PNG chunk (length, type, data and CRC). The sheet "x" has the entries "x.ihdr"
 * (the 8-byte PNG signature, then the IHDR chunk), "x.plte", an optional "x.trns", and one entry
 * "x_n" for the image data of each sprite n.
 */
public final class ResourceLoader
{
	public static String resourceFile;
	public static boolean showProgress;
	public static int totalSize;
	public static int loadedSize;
	/**
	 * readingIndex is set once a load goes through the pack's entry names, readingData once it has
	 * read an entry's bytes. finish turns both off.
	 */
	public static boolean readingIndex;
	public static boolean readingData;
	public static byte[] chunkData;
	public static int chunkLength;
	/**
	 * One buffer for each chunk type: 0 ihdr, 1 plte, 2 sprite data, 3 trns
	 */
	static byte[][] buffers = new byte[4][];
	static DataInputStream in;
	Canvas canvas;

	/**
	 * The canvas is repainted after each entry while showProgress is set, so that the progress
	 * bar is drawn while the game thread is busy loading.
	 */
	public ResourceLoader(Canvas progressCanvas)
	{
		canvas = progressCanvas;
	}

	/**
	 * Reads the named entry of resourceFile into chunkData and chunkLength and returns its length,
	 * or −1 when the pack has no such entry. fromStart searches the pack from its first entry.
	 * Otherwise the search goes on after the last entry found, which finds the next names of a
	 * sheet in a single pass.
	 */
	public final int readChunk(String name, byte type, boolean fromStart)
	{
		try
		{
			if (fromStart || in == null)
			{
				close();
				in = new DataInputStream(getClass().getResourceAsStream(resourceFile));
			}
			readingIndex = true;
			while (true)
			{
				// The end of the pack throws EOFException, so a missing entry gives −1.
				final String entry = in.readUTF();
				final int length = in.readInt();
				if (!entry.equals(name))
				{
					in.skipBytes(length);
					continue;
				}
				readingData = true;
				if (buffers[type] == null || buffers[type].length < length)
				{
					buffers[type] = new byte[length];
				}
				chunkData = buffers[type];
				in.readFully(chunkData, 0, length);
				chunkLength = length;
				loadedSize += length;
				if (showProgress)
				{
					canvas.repaint();
					canvas.serviceRepaints();
				}
				return length;
			}
		}
		catch (IOException ioexception)
		{
			close();
			return -1;
		}
	}

	/**
	 * Ends a load: closes the pack, turns the reading flags off and starts loadedSize again at 0.
	 * Each bit (1 << type) set in release also frees the buffer of that chunk type, so 15 frees
	 * them all and 0 keeps them for the next load.
	 */
	public final void finish(int release)
	{
		close();
		for (int type = 0; type < 4; type++)
		{
			if ((release & (1 << type)) != 0)
			{
				buffers[type] = null;
			}
		}
		chunkData = null;
		readingIndex = false;
		readingData = false;
		loadedSize = 0;
	}

	static final void close()
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
		}
		catch (IOException ioexception)
		{
		}
		in = null;
	}
}
