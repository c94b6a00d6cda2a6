/*
 * Tests the engine classes alone, without the emulator: TileMap's packed tile entries and
 * ResourceLoader's search of /gfx.resource on the class path.
 */
package com.ixtenor.pixelmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineTest
{
	@Test
	public void nextDirtyEncodesEachTileAndStartsOverAfterTheLast()
	{
		final TileMap map = new TileMap(8, 8, 8, 8);
		assertEquals(128, map.pixelHeight);
		map.data[2 * 8 + 5] = 12;
		map.markDirty(5, 2);
		for (int round = 0; round < 2; round++)
		{
			int marked = 0;
			for (int tile = 0; tile < 64; tile++)
			{
				final int entry = map.nextDirty();
				assertEquals(tile / 8, (entry >> 18) & 4095);
				assertEquals(tile % 8, (entry >> 6) & 4095);
				// Only marked entries are negative, as bit 31 is the sign bit.
				if (entry < 0)
				{
					marked++;
					assertEquals((1 << 31) | (2 << 18) | (5 << 6) | 12, entry);
				}
			}
			assertEquals(1, marked);
			assertEquals(-1, map.nextDirty());
		}
		map.setAllDirty(true);
		assertTrue(map.nextDirty() < 0);
	}

	@Test
	public void readChunkFindsEntriesFromTheStartOrGoesOn()
	{
		// showProgress stays false, so the null canvas is never repainted.
		final ResourceLoader loader = new ResourceLoader(null);
		ResourceLoader.resourceFile = "/gfx.resource";
		// 33 = 8-byte signature + IHDR chunk (4 length, 4 type, 13 data, 4 CRC), so index 12 is
		// the 'I' of its type.
		assertEquals(33, loader.readChunk("blobs.ihdr", (byte)0, true));
		assertEquals((byte)0x89, ResourceLoader.chunkData[0]);
		assertEquals('I', ResourceLoader.chunkData[12]);
		assertTrue(loader.readChunk("blobs_20", (byte)2, false) > 0);
		assertEquals('T', ResourceLoader.chunkData[7]);
		// Going on from blobs_20 does not find what lies before it, nor an entry that is missing.
		assertEquals(-1, loader.readChunk("blobs_1", (byte)2, false));
		assertTrue(loader.readChunk("blobs_1", (byte)2, true) > 0);
		// A missing entry reaches the end of the pack and gives −1.
		assertEquals(-1, loader.readChunk("blobs.trns", (byte)3, true));
		loader.finish(15);
		assertEquals(0, ResourceLoader.loadedSize);
	}
}
