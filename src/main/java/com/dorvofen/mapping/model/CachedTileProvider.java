package com.dorvofen.mapping.model;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * An implementation of {@link TileProvider} that caches tiles using a {@link DiskLruCache}.
 * Allows caching of tiles between provider instances as long as they have the same parent
 * {@link Building} and {@link Floor}.
 */
public class CachedTileProvider implements TileProvider, Recyclable
{
	public static final int BUF_SIZE = 2048;

	public static final int INDEX_DATA = 0;

	public static final int INDEX_HEIGHT = 1;

	public static final int INDEX_WIDTH = 2;

	/**
	 * Example: x=3, y=5, zoom=17 with tag "12_4" gives the key "3_5_17_12_4".
	 */
	public static final String KEY_FORMAT = "%d_%d_%d_%s"; // x, y, zoom, key tag

	public static final String TAG = CachedTileProvider.class.getSimpleName();

	public final DiskLruCache mCache;

	/**
	 * Key used after each tile's coordinates in the cache, to differentiate tiles of different floors and buildings
	 */
	public final String mKeyTag;

	public final TileProvider mTileProvider;
	public boolean isRecycled = false;

	/**
	 * Constructor for the class.
	 *
	 * @param floorId      ID of the floor you are caching tiles from
	 * @param tileProvider tiles are fetched from this provider if they are not in the cache
	 * @param cache        cache to be used for this provider
	 * @throws IllegalArgumentException if floorId is 0/negative or if tileProvider or cache is null
	 */
	public CachedTileProvider(long floorId, TileProvider tileProvider, DiskLruCache cache)
	{
		validateParams(floorId, tileProvider, cache);

		mKeyTag = String.valueOf(floorId);
		mTileProvider = tileProvider;
		mCache = cache;
	}

	/**
	 * Constructor for the class.
	 *
	 * @param buildingId   the ID of the building you are caching tiles from
	 * @param floorId      ID of the floor you are caching tiles from
	 * @param tileProvider tiles are fetched from this provider if they are not in the cache
	 * @param cache        cache to be used for this provider
	 * @throws IllegalArgumentException if floorId or buildingId is 0/negative or if tileProvider or cache is null
	 */
	public CachedTileProvider(long buildingId, long floorId, TileProvider tileProvider, DiskLruCache cache)
	{
		if (buildingId <= 0)
		{
			throw new IllegalArgumentException("buildingId can't be less than or equal to 0");
		}
		validateParams(floorId, tileProvider, cache);

		// Joining building and floor ids lets one shared disk cache hold tiles for many floors
		// without keys colliding.
		mKeyTag = String.valueOf(buildingId) + "_" + String.valueOf(floorId);
		mTileProvider = tileProvider;
		mCache = cache;
	}

	private boolean cacheTile(String key, Tile tile)
	{
		try
		{
			// edit returns null while another edit on the same key is in progress; the tile is
			// then simply not cached this time.
			DiskLruCache.Editor editor = mCache.edit(key);
			if (editor == null)
			{
				return false;
			}

			// The null-data check comes after edit() has opened an editor, so on this path the
			// editor is neither committed nor aborted.
			if (tile.data == null)
			{
				return false;
			}
			// Each entry keeps three values at fixed indexes, and getCachedTile reads them back
			// from the same INDEX_* slots. The cache must be opened with at least three values per
			// entry.
			writeByteArrayToStream(tile.data, editor.newOutputStream(INDEX_DATA));
			writeIntToStream(tile.height, editor.newOutputStream(INDEX_HEIGHT));
			writeIntToStream(tile.width, editor.newOutputStream(INDEX_WIDTH));
			editor.commit();
			return true;
		} catch (IOException ioe)
		{
			return false;
		}
	}

	public static String generateKey(int x, int y, int zoom, String keyTag)
	{
		// Locale.US keeps the digits ASCII, so the same tile always maps to the same key whatever
		// the device locale.
		return String.format(Locale.US, KEY_FORMAT, x, y, zoom, keyTag);
	}

	private Tile getCachedTile(String key)
	{
		try
		{
			DiskLruCache.Snapshot snapshot = mCache.get(key);
			if (snapshot == null)
			{
				return null;
			}
			// An entry with empty data still yields a zero-length array here, not null, so it is
			// returned as a tile.
			byte[] tileBytes = readStreamAsByteArray(snapshot.getInputStream(INDEX_DATA));

			if (tileBytes != null)
			{
				int height = readStreamAsInt(snapshot.getInputStream(INDEX_HEIGHT));
				int width = readStreamAsInt(snapshot.getInputStream(INDEX_WIDTH));
				Log.d(TAG, "Cache hit for tile " + key);
				return new Tile(width, height, tileBytes);
			}
		} catch (IOException ioe)
		{
			Log.e(TAG, "Error in getCachedTile: " + key, ioe);
		}
		return null;
	}

	public static byte[] readStreamAsByteArray(InputStream is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUF_SIZE];
		try
		{

			int bytesRead;
			while ((bytesRead = is.read(buffer, 0, BUF_SIZE)) != -1)
			{
				baos.write(buffer, 0, bytesRead);
			}
		} finally
		{
			is.close();
		}
		return baos.toByteArray();
	}

	/**
	 * Reads exactly four big-endian bytes, matching writeIntToStream; a shorter stream throws
	 * EOFException.
	 */
	public static int readStreamAsInt(InputStream is) throws IOException
	{
		DataInputStream dis = new DataInputStream(is);
		try
		{
			return dis.readInt();
		} finally
		{
			is.close();
		}
	}

	private void validateParams(long floorId, TileProvider tileProvider, DiskLruCache cache)
	{
		if (floorId == 0)
		{
			throw new IllegalArgumentException("floorId can't be 0");
		}
		if (floorId < 0)
		{
			throw new IllegalArgumentException("floorId can't be negative");
		}
		if (tileProvider == null)
		{
			throw new IllegalArgumentException("tileProvider can't be null");
		}
		if (cache == null)
		{
			throw new IllegalArgumentException("cache can't be null");
		}
	}

	public static void writeByteArrayToStream(byte[] data, OutputStream os) throws IOException
	{
		BufferedOutputStream bos = null;
		try
		{
			bos = new BufferedOutputStream(os);
			bos.write(data);
		} finally
		{
			// the buffered stream is closed first so its buffer is flushed while the target is still open
			if (bos != null)
			{
				bos.close();
			}
			os.close();
		}
	}

	public static void writeIntToStream(int i, OutputStream os) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(os);
		try
		{
			dos.writeInt(i);
		} finally
		{
			// The nested finally closes the underlying stream even when closing the wrapper
			// throws.
			try
			{
				dos.close();
			} finally
			{
				os.close();
			}
		}
	}

	@Override
	public @Nullable
	Tile getTile(int x, int y, int z)
	{
		try
		{
			String key = generateKey(x, y, z, mKeyTag);
			Tile tile = getCachedTile(key);
			if (tile == null)
			{
				Log.d(TAG, "No tile found in cache: x=" + x + ", y=" + y + ", zoom=" + z);
				tile = mTileProvider.getTile(x, y, z);
				// NO_TILE and null results are never cached, so a later call asks the wrapped
				// provider for them again.
				if (tile != null && tile != TileProvider.NO_TILE)
				{
					if (cacheTile(key, tile))
					{
						Log.d(TAG, "Added tile to cache " + key);
					}
				}
			}
			return tile;
		} catch (Exception e)
		{
			Log.e(TAG, "Error in getTile", e);
		}

		// Any exception, including a runtime one from the wrapped provider, ends up as NO_TILE
		// instead of propagating to the map.
		return TileProvider.NO_TILE;
	}

	@Override
	public boolean isRecycled()
	{
		return isRecycled;
	}

	@Override
	public void onRecycle()
	{

		// Recycling is passed on to the wrapped provider only when that provider implements
		// Recyclable itself.
		if (mTileProvider != null && mTileProvider instanceof Recyclable)
		{
			((Recyclable) mTileProvider).onRecycle();
		}
		isRecycled = true;
	}
}
