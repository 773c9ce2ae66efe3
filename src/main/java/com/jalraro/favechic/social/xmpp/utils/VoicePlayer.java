package com.jalraro.favechic.social.xmpp.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jalraro.favechic.util.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays the raw recordings of VoiceRecoderDialogFragment: PCM 8000 Hz, mono, 16-bit little-endian.
 */
public class VoicePlayer {

	private static final int SAMPLE_RATE = 8000;

	public static void playAudioFileViaAudioTrack(String path)
			throws IOException {
		File file = new File(path);
		final byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}

		// Playback runs on its own thread so the caller is not blocked until the clip ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
							SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSize,
							AudioTrack.MODE_STREAM);
					track.play();
					track.write(data, 0, data.length);
					track.stop();
					track.release();
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}).start();
	}

}
