package com.ixtenor.pixelmaster;

/**
 * A TileMap holds one tile id for each cell of a grid of 16-pixel tiles, and marks the tiles that
 * have to be drawn again.
 */
public final class TileMap
{
	static final int TILE_SIZE = 16;
	public int columns;
	public int rows;
	public int pixelWidth;
	public int pixelHeight;
	/**
	 * The tile ids, row by row
	 */
	public byte[] data;
	boolean[] dirty;
	int position;

	/**
	 * The map has columns × rows tiles, of which viewColumns × viewRows are shown, and that view
	 * gives its size in pixels.
	 */
	public TileMap(int mapColumns, int mapRows, int viewColumns, int viewRows)
	{
		columns = mapColumns;
		rows = mapRows;
		pixelWidth = viewColumns * TILE_SIZE;
		pixelHeight = viewRows * TILE_SIZE;
		data = new byte[columns * rows];
		dirty = new boolean[columns * rows];
	}

	public final void markDirty(int column, int row)
	{
		dirty[row * columns + column] = true;
	}

	public final void setAllDirty(boolean isDirty)
	{
		for (int i = 0; i < dirty.length; i++)
		{
			dirty[i] = isDirty;
		}
	}

	/**
	 * Returns the next tile, row by row: bit 31 is set when it is marked, bits 0..5 hold its id,
	 * bits 6..17 its column and bits 18..29 its row. After the last tile it returns −1, and the
	 * call after that starts again with the first.
	 */
	public final int nextDirty()
	{
		if (position == data.length)
		{
			position = 0;
			return -1;
		}
		final int entry = ((position / columns) << 18) | ((position % columns) << 6) | (data[position] & 63) | (dirty[position] ? 1 << 31 : 0);
		position++;
		return entry;
	}
}
