package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * A sound the user chose (new message, tracker or report sound). The host keeps the sound
 * file as Base64 text; the clip holds the decoded bytes and plays them on demand.
 */
public class EclipseAudioClip
{
	private final byte[] audio;

	private EclipseAudioClip(byte[] audio)
	{
		this.audio = audio;
	}

	/**
	 * @param data the sound file (WAV, AU or AIFF) as Base64 text
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static EclipseAudioClip createClip(String data)
	{
		return new EclipseAudioClip(Base64.getMimeDecoder().decode(data));
	}

	/**
	 * Plays the sound once without waiting for it to end. A sound the system cannot play is
	 * logged and skipped.
	 */
	public void play()
	{
		try
		{
			AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(audio));
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(event -> {
				if(event.getType() == LineEvent.Type.STOP)
				{
					clip.close();
				}
			});
			clip.open(stream);
			clip.start();
		}
		catch(Exception | LinkageError ex)
		{
			LOGGER.warn("Could not play the sound", ex);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseAudioClip.class);
}
