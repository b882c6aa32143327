package com.raltalin.lamusica.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP data source for radio streams that asks for ICY metadata ("Icy-MetaData: 1"), takes the
 * metadata blocks out of the audio (one every icy-metaint bytes) and hands each block's StreamTitle
 * (or its first tag) to the metadata listener, on the thread that made this source.
 */
public class IcyDataSource implements DataSource {

	/**
	 * 8 seconds each for connecting and for each read.
	 */
	private static final int CONNECT_TIMEOUT_MS = 8000;
	private static final int READ_TIMEOUT_MS = 8000;

	private final String mUserAgent;
	private final LaMusicaPlayerInterface mMetadataListener;
	private final Handler mHandler;

	private HttpURLConnection mConnection;
	private InputStream mStream;
	/** Audio bytes between metadata blocks; 0 when the stream sends none. */
	private int mMetaInterval;
	private int mBytesUntilMetadata;

	/** The player gives no transfer listener (null): none is told of the transfers. */
	public IcyDataSource(String userAgent, TransferListener listener, LaMusicaPlayerInterface metadataListener) {
		mUserAgent = userAgent;
		mMetadataListener = metadataListener;
		// A thread without a looper, such as a loader thread, posts metadata to the main thread.
		mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		mConnection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
		mConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		mConnection.setReadTimeout(READ_TIMEOUT_MS);
		mConnection.setRequestProperty("User-Agent", mUserAgent);
		mConnection.setRequestProperty("Icy-MetaData", "1");
		// Range is sent only to resume or bound. Position 1000 with length 500 gives
		// "bytes=1000-1499"; unbounded gives "bytes=1000-".
		if (dataSpec.absoluteStreamPosition > 0 || dataSpec.length != C.LENGTH_UNBOUNDED) {
			String range = "bytes=" + dataSpec.absoluteStreamPosition + "-";
			if (dataSpec.length != C.LENGTH_UNBOUNDED)
				range += dataSpec.absoluteStreamPosition + dataSpec.length - 1;
			mConnection.setRequestProperty("Range", range);
		}
		int code = mConnection.getResponseCode();
		// The connection is closed before throwing, so a failed open holds nothing.
		if (code < 200 || code > 299) {
			close();
			throw new IOException("HTTP " + code + " for " + dataSpec.uri);
		}
		String metaInt = mConnection.getHeaderField("icy-metaint");
		try {
			// A missing or unparseable icy-metaint gives 0, and the stream is read as plain audio.
			mMetaInterval = metaInt != null ? Integer.parseInt(metaInt.trim()) : 0;
		} catch (NumberFormatException e) {
			mMetaInterval = 0;
		}
		// The first block comes after a full interval of audio.
		mBytesUntilMetadata = mMetaInterval;
		mStream = mConnection.getInputStream();
		// The stream's length counts metadata bytes too, so it is left unbounded when there are any.
		long length = mConnection.getContentLength();
		return mMetaInterval > 0 || length < 0 ? C.LENGTH_UNBOUNDED : length;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		// A block is due, so it is read before any more audio.
		if (mMetaInterval > 0 && mBytesUntilMetadata == 0) {
			if (!readMetadata())
				return C.RESULT_END_OF_INPUT;
			mBytesUntilMetadata = mMetaInterval;
		}
		// Never reads past the next block, so metadata stays out of the buffer. E.g. interval
		// 16000 with 100 left and readLength 4096 reads 100.
		int toRead = mMetaInterval > 0 ? Math.min(readLength, mBytesUntilMetadata) : readLength;
		int read = mStream.read(buffer, offset, toRead);
		if (read == -1)
			return C.RESULT_END_OF_INPUT;
		if (mMetaInterval > 0)
			mBytesUntilMetadata -= read;
		return read;
	}

	/** Reads one metadata block (a length byte, then 16 × length bytes); false at the end of the stream. */
	private boolean readMetadata() throws IOException {
		// The length byte is 0..255, so a block is at most 4080 bytes.
		int blocks = mStream.read();
		if (blocks == -1)
			return false;
		int length = blocks * 16;
		// A zero-length block means no new metadata; the audio carries on.
		if (length == 0)
			return true;
		byte[] data = new byte[length];
		int done = 0;
		// read may return fewer bytes than asked, so loop until the block is full.
		while (done < length) {
			int read = mStream.read(data, done, length - done);
			if (read == -1)
				return false;
			done += read;
		}
		// trim also strips the zero-byte padding, since it removes every char up to ' '.
		handMetadata(new String(data, StandardCharsets.UTF_8).trim());
		return true;
	}

	/** A block reads StreamTitle='Artist - Title';StreamUrl='...'; padded with zero bytes. */
	private void handMetadata(String block) {
		String type = null;
		String value = null;
		for (String tag : block.split(";")) {
			int eq = tag.indexOf('=');
			// Skips pieces with no '=' or an empty key, such as the empty piece after the last
			// ';'.
			if (eq <= 0)
				continue;
			String key = tag.substring(0, eq).trim();
			String text = tag.substring(eq + 1).trim();
			if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'"))
				text = text.substring(1, text.length() - 1);
			// The first tag is kept as a fallback; StreamTitle replaces it and ends the search.
			if (type == null || key.equals("StreamTitle")) {
				type = key;
				value = text;
			}
			if (key.equals("StreamTitle"))
				break;
		}
		if (type == null || mMetadataListener == null)
			return;
		final String metadataType = type;
		final String metadata = value;
		// The listener runs on the handler's thread, never on the reading thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMetadataListener.playerMetadata(metadataType, metadata);
			}
		});
	}

	@Override
	public void close() throws IOException {
		// finally clears both fields even if closing the stream throws, so a second close does
		// nothing.
		try {
			if (mStream != null)
				mStream.close();
		} finally {
			mStream = null;
			if (mConnection != null) {
				mConnection.disconnect();
				mConnection = null;
			}
		}
	}
}
